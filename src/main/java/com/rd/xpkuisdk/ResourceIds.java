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
        // music and dubbing
        public static final int complete = R.string.complete;
        public static final int downloading = R.string.downloading;
        public static final int noNetwork = R.string.noNetwork;
        public static final int music_add = R.string.music_add;
        public static final int music_label = R.string.music_label;
        public static final int music_selected = R.string.music_selected;
        public static final int music_selected_hint = R.string.music_selected_hint;
        public static final int music_title = R.string.music_title;
        public static final int record_not_enough_time = R.string.record_not_enough_time;
        public static final int record_start_failed = R.string.record_start_failed;
        public static final int record_status_delete = R.string.record_status_delete;
        public static final int record_status_hold = R.string.record_status_hold;
        public static final int record_tips_delete = R.string.record_tips_delete;
        public static final int record_tips_hold = R.string.record_tips_hold;
        public static final int record_title = R.string.record_title;
        public static final int record_too_early = R.string.record_too_early;
        public static final int record_too_late = R.string.record_too_late;
        public static final int record_too_short = R.string.record_too_short;
    }

    public static final class IdRes {
        // music and dubbing
        public static final int addMusic = R.id.addMusic;
        public static final int albumThumbnail = R.id.albumThumbnail;
        public static final int albumTitle = R.id.albumTitle;
        public static final int checkBox = R.id.checkBox;
        public static final int controls = R.id.controls;
        public static final int deleteButton = R.id.deleteButton;
        public static final int divider = R.id.divider;
        public static final int downloadContainer = R.id.downloadContainer;
        public static final int downloadIcon = R.id.downloadIcon;
        public static final int downloadProgress = R.id.downloadProgress;
        public static final int itemContent = R.id.itemContent;
        public static final int itemLayout = R.id.itemLayout;
        public static final int musicDuration = R.id.musicDuration;
        public static final int musicTitle = R.id.musicTitle;
        public static final int music_web_view = R.id.music_web_view;
        public static final int playState = R.id.playState;
        public static final int play_button = R.id.play_button;
        public static final int rangeSeekBar = R.id.rangeSeekBar;
        public static final int record_button = R.id.record_button;
        public static final int record_clear = R.id.record_clear;
        public static final int record_confirm = R.id.record_confirm;
        public static final int record_status = R.id.record_status;
        public static final int record_time = R.id.record_time;
        public static final int record_tips = R.id.record_tips;
        public static final int sectionLayout = R.id.sectionLayout;
        public static final int sectionTitle = R.id.sectionTitle;
        public static final int seekBarContainer = R.id.seekBarContainer;
        public static final int singer_web_view = R.id.singer_web_view;
        public static final int subtitle = R.id.subtitle;
        public static final int thumb_container = R.id.thumb_container;
        public static final int thumb_line = R.id.thumb_line;
        public static final int timeline_scroll = R.id.timeline_scroll;
        public static final int volume_seek_bar = R.id.volume_seek_bar;
    }

    public static final class DrawableRes {
        public static final int numBadge = R.drawable.num_badge;
        // music and dubbing
        public static final int btn_pause = R.drawable.btn_pause;
        public static final int btn_play = R.drawable.btn_play;
        public static final int btn_record = R.drawable.btn_record;
        public static final int btn_record_delete = R.drawable.btn_record_delete;
        public static final int music_add_icon = R.drawable.music_add_icon;
        public static final int music_icon = R.drawable.music_icon;
        public static final int music_selected_icon = R.drawable.music_selected_icon;
        public static final int paused = R.drawable.paused;
        public static final int playing = R.drawable.playing;
        public static final int thumbnailLoading = R.drawable.thumbnail_loading;
    }

    public static final class ColorRes {
        public static final int numBadgeColor = R.color.numBadgeColor;
        // music and dubbing
        public static final int deletableBackground = R.color.deletableBackground;
        public static final int normalBackground = R.color.normalBackground;
        public static final int normalText = R.color.normalText;
        public static final int sectionBackground = R.color.sectionBackground;
        public static final int selectedText = R.color.selectedText;
    }

    public static final class LayoutRes {
        // music and dubbing
        public static final int albumListItem = R.layout.album_list_item;
        public static final int fragment_record = R.layout.fragment_record;
        public static final int fragment_web_music = R.layout.fragment_web_music;
        public static final int musicListItem = R.layout.music_list_item;
    }

    public static final class DimenRes {
        // music and dubbing
        public static final int thumbnailWidth = R.dimen.thumbnailWidth;
        public static final int thumbnailHeight = R.dimen.thumbnailHeight;
    }

    public static final class AnimRes {
        // music and dubbing
        public static final int web_view_enter = R.anim.web_view_enter;
    }

    public static final class id {
        // music and dubbing
        public static final int icon = R.id.icon;
        public static final int left_button = R.id.left_button;
        public static final int placeholder = R.id.placeholder;
        public static final int right_button = R.id.right_button;
        public static final int thumbnail_line = R.id.thumbnail_line;
        public static final int timeline = R.id.timeline;
        public static final int timeline_container = R.id.timeline_container;
        public static final int title = R.id.title;
    }

    public static final class layout {
        public static final int fragment_blank = R.layout.fragment_blank;
        // music and dubbing
        public static final int fragment_music = R.layout.fragment_music;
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
