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
        // camera screen
        public static final int appName = R.string.appName;
        public static final int audioPermissionDenied = R.string.audioPermissionDenied;
        public static final int cameraOpenFailed = R.string.cameraOpenFailed;
        public static final int cameraPermissionDenied = R.string.cameraPermissionDenied;
        public static final int cameraPermissionTip = R.string.cameraPermissionTip;
        public static final int dialogTitle = R.string.dialogTitle;
        public static final int durationSeconds = R.string.durationSeconds;
        public static final int durationSecondsLandscape = R.string.durationSecondsLandscape;
        public static final int exit = R.string.exit;
        public static final int noStorage = R.string.noStorage;
        public static final int pageCamera = R.string.pageCamera;
        public static final int photoSaveFailed = R.string.photoSaveFailed;
        public static final int photoSaved = R.string.photoSaved;
        public static final int recordFailedCode = R.string.recordFailedCode;
        public static final int recordStartFailed = R.string.recordStartFailed;
        public static final int recordTooShort = R.string.recordTooShort;
        public static final int recordUnavailable = R.string.recordUnavailable;
        public static final int recordingHint = R.string.recordingHint;
        public static final int saveError = R.string.saveError;
        public static final int saveSuccess = R.string.saveSuccess;
        public static final int settings = R.string.settings;
        public static final int videoTitle = R.string.videoTitle;
    }

    public static final class IdRes {
        // camera screen
        public static final int audioBarLeft = R.id.audioBarLeft;
        public static final int audioBarRight = R.id.audioBarRight;
        public static final int audioPanel = R.id.audioPanel;
        public static final int audioRadioGroup = R.id.audioRadioGroup;
        public static final int bottomCurtain = R.id.bottomCurtain;
        public static final int bottomPanel = R.id.bottomPanel;
        public static final int cameraToggleButton = R.id.cameraToggleButton;
        public static final int countdownText = R.id.countdownText;
        public static final int deleteButtonPortrait = R.id.deleteButtonPortrait;
        public static final int durationTextPortrait = R.id.durationTextPortrait;
        public static final int durationTextSquare = R.id.durationTextSquare;
        public static final int effectButton = R.id.effectButton;
        public static final int effectList = R.id.effectList;
        public static final int effectToggleButton = R.id.effectToggleButton;
        public static final int filterButton = R.id.filterButton;
        public static final int filterButtonSecondary = R.id.filterButtonSecondary;
        public static final int filterToggleButton = R.id.filterToggleButton;
        public static final int flashButton = R.id.flashButton;
        public static final int flashToggleButton = R.id.flashToggleButton;
        public static final int itemCheck = R.id.itemCheck;
        public static final int itemContainer = R.id.itemContainer;
        public static final int itemIcon = R.id.itemIcon;
        public static final int itemText = R.id.itemText;
        public static final int landscapeLeftBar = R.id.landscapeLeftBar;
        public static final int landscapeRightBar = R.id.landscapeRightBar;
        public static final int leftControlPanel = R.id.leftControlPanel;
        public static final int leftIndicator = R.id.leftIndicator;
        public static final int lightButton = R.id.lightButton;
        public static final int lockButton = R.id.lockButton;
        public static final int modeBar = R.id.modeBar;
        public static final int modeButtonCenter = R.id.modeButtonCenter;
        public static final int modeButtonCenterAlt = R.id.modeButtonCenterAlt;
        public static final int modeButtonLeft = R.id.modeButtonLeft;
        public static final int modeButtonLeftAlt = R.id.modeButtonLeftAlt;
        public static final int modeButtonRight = R.id.modeButtonRight;
        public static final int modeButtonRightAlt = R.id.modeButtonRightAlt;
        public static final int modeIndicatorCenter = R.id.modeIndicatorCenter;
        public static final int modeIndicatorCenterAlt = R.id.modeIndicatorCenterAlt;
        public static final int modeIndicatorLeft = R.id.modeIndicatorLeft;
        public static final int modeIndicatorLeftAlt = R.id.modeIndicatorLeftAlt;
        public static final int modeIndicatorRight = R.id.modeIndicatorRight;
        public static final int modeIndicatorRightAlt = R.id.modeIndicatorRightAlt;
        public static final int modeLabelCenter = R.id.modeLabelCenter;
        public static final int modeLabelCenterAlt = R.id.modeLabelCenterAlt;
        public static final int modeLabelLeft = R.id.modeLabelLeft;
        public static final int modeLabelLeftAlt = R.id.modeLabelLeftAlt;
        public static final int modeLabelRight = R.id.modeLabelRight;
        public static final int modeLabelRightAlt = R.id.modeLabelRightAlt;
        public static final int moreButton = R.id.moreButton;
        public static final int muteButton = R.id.muteButton;
        public static final int overlayLayout = R.id.overlayLayout;
        public static final int photoButtonSecondary = R.id.photoButtonSecondary;
        public static final int portraitFlashButton = R.id.portraitFlashButton;
        public static final int portraitModeButton = R.id.portraitModeButton;
        public static final int portraitPanel = R.id.portraitPanel;
        public static final int portraitPreviewContainer = R.id.portraitPreviewContainer;
        public static final int portraitTouchView = R.id.portraitTouchView;
        public static final int previewFrame = R.id.previewFrame;
        public static final int progressBar = R.id.progressBar;
        public static final int progressBarPortrait = R.id.progressBarPortrait;
        public static final int progressBarSquare = R.id.progressBarSquare;
        public static final int progressIcon = R.id.progressIcon;
        public static final int progressLayout = R.id.progressLayout;
        public static final int recordButton = R.id.recordButton;
        public static final int recordButtonAlt = R.id.recordButtonAlt;
        public static final int recordButtonPortrait = R.id.recordButtonPortrait;
        public static final int recordButtonSquareMain = R.id.recordButtonSquareMain;
        public static final int recordIndicatorPortrait = R.id.recordIndicatorPortrait;
        public static final int recordIndicatorSquare = R.id.recordIndicatorSquare;
        public static final int recordOptions = R.id.recordOptions;
        public static final int rightControlLayout = R.id.rightControlLayout;
        public static final int rightIndicator = R.id.rightIndicator;
        public static final int rightPanel = R.id.rightPanel;
        public static final int settingsButton = R.id.settingsButton;
        public static final int shutterBarLeft = R.id.shutterBarLeft;
        public static final int shutterBarRight = R.id.shutterBarRight;
        public static final int shutterButton = R.id.shutterButton;
        public static final int sideNav = R.id.sideNav;
        public static final int squareFlashButton = R.id.squareFlashButton;
        public static final int squareFlashToggleButton = R.id.squareFlashToggleButton;
        public static final int squareModeButton = R.id.squareModeButton;
        public static final int squarePanel = R.id.squarePanel;
        public static final int squarePreviewContainer = R.id.squarePreviewContainer;
        public static final int squareTouchView = R.id.squareTouchView;
        public static final int stopButtonPortrait = R.id.stopButtonPortrait;
        public static final int stopButtonSquare = R.id.stopButtonSquare;
        public static final int switchButton = R.id.switchButton;
        public static final int thumbnailButton = R.id.thumbnailButton;
        public static final int thumbnailImage = R.id.thumbnailImage;
        public static final int topBar = R.id.topBar;
        public static final int topCurtain = R.id.topCurtain;
        public static final int zoomButton = R.id.zoomButton;
        public static final int zoomButtonSecondary = R.id.zoomButtonSecondary;
    }

    public static final class DrawableRes {
        // camera screen
        public static final int btnClipDelete = R.drawable.btn_clip_delete;
        public static final int btnDone = R.drawable.btn_done;
        public static final int btnDoneRecording = R.drawable.btn_done_recording;
        public static final int btnRecordIdle = R.drawable.btn_record_idle;
        public static final int btnRecording = R.drawable.btn_recording;
        public static final int btnTakePhoto = R.drawable.btn_take_photo;
        public static final int cameraEffectIcon = R.drawable.camera_effect_icon;
        public static final int cameraSwitchIcon = R.drawable.camera_switch_icon;
        public static final int checkMark = R.drawable.check_mark;
        public static final int checkMarkAlt = R.drawable.check_mark_alt;
        public static final int clipsPresentBg = R.drawable.clips_present_bg;
        public static final int emptyBg = R.drawable.empty_bg;
        public static final int filterActive = R.drawable.filter_active;
        public static final int filterInactive = R.drawable.filter_inactive;
        public static final int flashDisabled = R.drawable.flash_disabled;
        public static final int flashModeOff = R.drawable.flash_mode_off;
        public static final int flashModeOn = R.drawable.flash_mode_on;
        public static final int flashSelector = R.drawable.flash_selector;
        public static final int stopActiveBg = R.drawable.stop_active_bg;
        public static final int stopIdleBg = R.drawable.stop_idle_bg;
        public static final int numBadge = R.drawable.num_badge;
    }

    public static final class ColorRes {
        // camera screen
        public static final int clipRecording = R.color.clipRecording;
        public static final int clipSelected = R.color.clipSelected;
        public static final int modeNormal = R.color.modeNormal;
        public static final int modeSelected = R.color.modeSelected;
        public static final int numBadgeColor = R.color.numBadgeColor;
    }

    public static final class LayoutRes {
        // camera screen
        public static final int cameraListItem = R.layout.camera_list_item;
        public static final int cameraListItemAlt = R.layout.camera_list_item_alt;
        public static final int liveCamera = R.layout.live_camera;
    }

    public static final class DimenRes {
    }

    public static final class AnimRes {
        // camera screen
        public static final int curtainOpenBottom = R.anim.curtain_open_bottom;
        public static final int curtainOpenTop = R.anim.curtain_open_top;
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
