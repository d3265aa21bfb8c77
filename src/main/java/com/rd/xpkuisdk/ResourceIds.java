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
        // picker
        public static final int page_media = R.string.page_media;
        public static final int page_select_video = R.string.page_select_video;
        public static final int title_default = R.string.title_default;
        public static final int title_all = R.string.title_all;
        public static final int select_video = R.string.select_video;
        public static final int all_videos = R.string.all_videos;
        public static final int option_header_first = R.string.option_header_first;
        public static final int option_header_second = R.string.option_header_second;
        public static final int option_simple_header = R.string.option_simple_header;
        public static final int loading = R.string.loading;
    }

    public static final class IdRes {
        // picker
        public static final int tv_title = R.id.tv_title;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int ll_title = R.id.ll_title;
        public static final int grid_media = R.id.grid_media;
        public static final int rl_hint = R.id.rl_hint;
        public static final int title = R.id.title;
        public static final int arrow = R.id.arrow;
        public static final int title_layout = R.id.title_layout;
        public static final int grid_view = R.id.grid_view;
        public static final int empty_layout = R.id.empty_layout;
        public static final int lv_buckets = R.id.lv_buckets;
        public static final int bucket_list = R.id.bucket_list;
        public static final int option_text = R.id.option_text;
        public static final int thumbnail = R.id.thumbnail;
        public static final int durationText = R.id.durationText;
        public static final int numItem = R.id.numItem;
    }

    public static final class DrawableRes {
        public static final int numBadge = R.drawable.num_badge;
        // picker
        public static final int arrow_up = R.drawable.arrow_up;
        public static final int arrow_down = R.drawable.arrow_down;
        public static final int arrow_expanded = R.drawable.arrow_up;
        public static final int arrow_collapsed = R.drawable.arrow_down;
        public static final int videoPlaceholder = R.drawable.video_placeholder;
        public static final int mediaPlaceholder = R.drawable.media_placeholder;
        public static final int addItemIcon = R.drawable.add_item_icon;
    }

    public static final class ColorRes {
        public static final int numBadgeColor = R.color.numBadgeColor;
        // picker
        public static final int popup_bg = R.color.popup_background;
        public static final int popup_background = R.color.popup_background;
    }

    public static final class LayoutRes {
        // picker
        public static final int fragment_media_picker = R.layout.fragment_media_picker;
        public static final int fragment_select_video = R.layout.fragment_select_video;
        public static final int popup_buckets = R.layout.popup_buckets;
        public static final int popup_bucket = R.layout.popup_bucket;
        public static final int option_list_item = R.layout.option_list_item;
        public static final int mediaGridItem = R.layout.picker_grid_item;
    }

    public static final class DimenRes {
        // picker
        public static final int thumb_width = R.dimen.thumb_width;
        public static final int thumb_height = R.dimen.thumb_height;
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
