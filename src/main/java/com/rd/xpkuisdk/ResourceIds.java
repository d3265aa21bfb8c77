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
        // editor (VideoEditActivity)
        public static final int cancel = R.string.vedit_cancel;
        public static final int caption = R.string.vedit_caption;
        public static final int captionTitle = R.string.vedit_caption_title;
        public static final int confirm = R.string.vedit_confirm;
        public static final int dialogTitle = R.string.vedit_dialog_title;
        public static final int discardChanges = R.string.vedit_discard_changes;
        public static final int doodle = R.string.vedit_doodle;
        public static final int dubbing = R.string.vedit_dubbing;
        public static final int edit = R.string.vedit_clips;
        public static final int editPageName = R.string.vedit_page_name;
        public static final int editTitle = R.string.vedit_title;
        public static final int exceedDuration = R.string.vedit_exceed_duration;
        public static final int exitEditConfirm = R.string.vedit_exit_confirm;
        public static final int exportAnyway = R.string.vedit_export_anyway;
        public static final int filter = R.string.vedit_filter;
        public static final int loading = R.string.vedit_loading;
        public static final int music = R.string.vedit_music;
        public static final int mv = R.string.vedit_mv;
        public static final int notNow = R.string.vedit_not_now;
        public static final int permissionDenied = R.string.vedit_permission_denied;
        public static final int playbackError = R.string.vedit_playback_error;
        public static final int recordTitle = R.string.vedit_record_title;
        public static final int save = R.string.vedit_save;
        public static final int soundtrackTitle1 = R.string.vedit_soundtrack_1;
        public static final int soundtrackTitle10 = R.string.vedit_soundtrack_10;
        public static final int soundtrackTitle11 = R.string.vedit_soundtrack_11;
        public static final int soundtrackTitle2 = R.string.vedit_soundtrack_2;
        public static final int soundtrackTitle3 = R.string.vedit_soundtrack_3;
        public static final int soundtrackTitle4 = R.string.vedit_soundtrack_4;
        public static final int soundtrackTitle5 = R.string.vedit_soundtrack_5;
        public static final int soundtrackTitle6 = R.string.vedit_soundtrack_6;
        public static final int soundtrackTitle7 = R.string.vedit_soundtrack_7;
        public static final int soundtrackTitle8 = R.string.vedit_soundtrack_8;
        public static final int soundtrackTitle9 = R.string.vedit_soundtrack_9;
        public static final int specialEffect = R.string.vedit_special_effect;
        public static final int specialEffectTitle = R.string.vedit_special_effect_title;
        public static final int theme = R.string.vedit_theme;
        public static final int transition = R.string.vedit_transition;
        public static final int transitionNeedTwo = R.string.vedit_transition_need_two;
    }

    public static final class IdRes {
        // editor (VideoEditActivity)
        public static final int bottomLayout = R.id.bottomLayout;
        public static final int btnCaptionLand = R.id.btnCaptionLand;
        public static final int btnDubbingLand = R.id.btnDubbingLand;
        public static final int btnEditLand = R.id.btnEditLand;
        public static final int btnEffectLand = R.id.btnEffectLand;
        public static final int btnFilterLand = R.id.btnFilterLand;
        public static final int btnFullScreen = R.id.btnFullScreen;
        public static final int btnLeft = R.id.btnLeft;
        public static final int btnMusicLand = R.id.btnMusicLand;
        public static final int btnMvLand = R.id.btnMvLand;
        public static final int btnRight = R.id.btnRight;
        public static final int currentTimeText = R.id.currentTimeText;
        public static final int defaultToolsLayout = R.id.defaultToolsLayout;
        public static final int drawingView = R.id.drawingView;
        public static final int dubbingActionBar = R.id.dubbingActionBar;
        public static final int dubbingEntry = R.id.dubbingEntry;
        public static final int dubbingEntryAlt = R.id.dubbingEntryAlt;
        public static final int dubbingLayout = R.id.dubbingLayout;
        public static final int durationText = R.id.durationText;
        public static final int editContainer = R.id.editContainer;
        public static final int editorOverlay = R.id.editorOverlay;
        public static final int effectActionBar = R.id.effectActionBar;
        public static final int effectLayout = R.id.effectLayout;
        public static final int filterActionBar = R.id.filterActionBar;
        public static final int filterGrid = R.id.filterGrid;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int headerBar = R.id.headerBar;
        public static final int ivBackLand = R.id.ivBackLand;
        public static final int ivCancelLand = R.id.ivCancelLand;
        public static final int ivConfirmLand = R.id.ivConfirmLand;
        public static final int musicEditLayout = R.id.musicEditLayout;
        public static final int musicWaveLayout = R.id.musicWaveLayout;
        public static final int panelContainer = R.id.panelContainer;
        public static final int playControls = R.id.playControls;
        public static final int playState = R.id.playState;
        public static final int playbackView = R.id.playbackView;
        public static final int positionTextLand = R.id.positionTextLand;
        public static final int previewFrame = R.id.previewFrame;
        public static final int previewLayout = R.id.previewLayout;
        public static final int progressView = R.id.progressView;
        public static final int proportionBar = R.id.proportionBar;
        public static final int rbCaption = R.id.rbCaption;
        public static final int rbDoodle = R.id.rbDoodle;
        public static final int rbDubbing = R.id.rbDubbing;
        public static final int rbEditClips = R.id.rbEditClips;
        public static final int rbEffectFilter = R.id.rbEffectFilter;
        public static final int rbFilter = R.id.rbFilter;
        public static final int rbMusic = R.id.rbMusic;
        public static final int rbMv = R.id.rbMv;
        public static final int rbRecordFirst = R.id.rbRecordFirst;
        public static final int rbRecordFourth = R.id.rbRecordFourth;
        public static final int rbRecordSecond = R.id.rbRecordSecond;
        public static final int rbRecordThird = R.id.rbRecordThird;
        public static final int rbSpecialEffect = R.id.rbSpecialEffect;
        public static final int rbTheme = R.id.rbTheme;
        public static final int rbTransition = R.id.rbTransition;
        public static final int recordMusicLayout = R.id.recordMusicLayout;
        public static final int rgRecordTools = R.id.rgRecordTools;
        public static final int rgTools = R.id.rgTools;
        public static final int saveTextLand = R.id.saveTextLand;
        public static final int seekBar = R.id.seekBar;
        public static final int subtitleActionBar = R.id.subtitleActionBar;
        public static final int subtitleLayout = R.id.subtitleLayout;
        public static final int titleText = R.id.titleText;
        public static final int toolBarLayout = R.id.toolBarLayout;
        public static final int totalTimeText = R.id.totalTimeText;
    }

    public static final class DrawableRes {
        public static final int numBadge = R.drawable.num_badge;

        // editor (VideoEditActivity)
        public static final int icBack = R.drawable.pub_btn_return_d;
        public static final int icClose = R.drawable.loading_close;
        public static final int icConfirm = R.drawable.pub_but_finish_d;
        public static final int icExitFullScreen = R.drawable.edit_exit_full_screen;
        public static final int icFullScreen = R.drawable.edit_full_screen;
        public static final int icPanelPause = R.drawable.pub_btn_pause;
        public static final int icPanelPlay = R.drawable.pub_btn_play;
        public static final int icPause = R.drawable.pub_btn_pause;
        public static final int icPlay = R.drawable.pub_btn_play;
    }

    public static final class ColorRes {
        public static final int numBadgeColor = R.color.numBadgeColor;

        // editor (VideoEditActivity)
        public static final int saveText = R.color.vedit_save_text;
    }

    public static final class LayoutRes {
        // editor (VideoEditActivity)
        public static final int activityVideoEdit = R.layout.activity_video_edit;
    }

    public static final class DimenRes {
    }

    public static final class AnimRes {
        // editor (VideoEditActivity)
        public static final int fadeIn = android.R.anim.fade_in;
        public static final int fadeOut = android.R.anim.fade_out;
        public static final int slideOut = R.anim.edit_slide_out;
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
