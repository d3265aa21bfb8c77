package com.rd.xpkuisdk;

/**
 * Hand-written aliases over the generated R, under the names the code uses. File resources
 * (layouts, drawables, anims) need snake_case file names, so a camelCase alias points at its
 * snake_case file. Each area adds the aliases its own files use to the nested class they are
 * read from.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StringRes {
        // sdk: XpkSdk
        public static final int media_list_empty = R.string.media_list_empty;
        public static final int enter_media_count = R.string.enter_media_count;
        public static final int only_video_supported = R.string.only_video_supported;
    }

    public static final class IdRes {
        // sdk: clip grid item
        public static final int media_thumbnail = R.id.media_thumbnail;
        public static final int media_index = R.id.media_index;
        public static final int media_type_icon = R.id.media_type_icon;
        public static final int media_duration = R.id.media_duration;
        public static final int media_click_area = R.id.media_click_area;
    }

    public static final class DrawableRes {
        // sdk: clip grid item
        public static final int video_icon = R.drawable.video_icon;
        public static final int video_icon_alternate = R.drawable.video_icon_alternate;
        public static final int image_icon = R.drawable.image_icon;
        public static final int image_icon_alternate = R.drawable.image_icon_alternate;
        public static final int image_overlay_icon = R.drawable.image_overlay_icon;
        public static final int media_empty_background = R.drawable.media_empty_background;
        public static final int numBadge = R.drawable.num_badge;
    }

    public static final class ColorRes {
        public static final int numBadgeColor = R.color.numBadgeColor;
    }

    public static final class LayoutRes {
        // sdk: clip grid item
        public static final int media_grid_item = R.layout.media_grid_item;
    }

    public static final class DimenRes {
    }

    public static final class AnimRes {
    }

    public static final class id {
    }

    public static final class layout {
        public static final int fragment_blank = R.layout.fragment_blank;
    }

    public static final class Strings {
        public static final int alertTitle = R.string.alertTitle;
        public static final int loadFailed = R.string.loadFailed;
        public static final int noNetwork = R.string.noNetwork;
        public static final int retry = R.string.retry;
        public static final int scriptTimeout = R.string.scriptTimeout;
    }

    public static final class Drawable {
        public static final int errorIcon = R.drawable.error_icon;
        public static final int retryBackground = R.drawable.retry_background;
        /** Read with getColor, so it is a colour. */
        public static final int retryTextColor = R.color.retryTextColor;
    }

    public static final class Color {
        public static final int refreshScheme = R.color.refreshScheme;
    }

    public static final class Id {
        public static final int loadingMessage = R.id.loadingMessage;
        public static final int loadingProgress = R.id.loadingProgress;
        public static final int loadingPercent = R.id.loadingPercent;
        public static final int loadingClose = R.id.loadingClose;
        public static final int autoView = R.id.autoView;
    }

    public static final class Layout {
        public static final int loadingDialog = R.layout.loading_dialog;
        public static final int popupAutoView = R.layout.popup_auto_view;
    }

    public static final class Style {
        public static final int loadingDialog = R.style.loadingDialog;
    }
}
