/*
 * Maps the names used across the program onto generated R identifiers, with one public static
 * final int per alias, grouped by resource type into nested holder classes. Nothing is computed:
 * each field copies an R field when its nested class initializes. Renaming a resource therefore
 * means changing only the right-hand side here, and callers keep the alias. Two naming schemes sit
 * side by side, the *Res classes and the plain or lowercase ones (Strings, Id, id, Layout,
 * layout). One resource can be reached through several aliases, and one alias name can appear in
 * several classes with different resource types.
 */
package com.rd.xpkuisdk;

/**
 * Hand-written aliases over the generated R, under the names the code uses. File resources
 * (layouts, drawables, anims) need snake_case file names, so a camelCase alias points at its
 * snake_case file. Each area adds the aliases its own files use to the nested class they are
 * read from.
 */
public final class ResourceIds {

    /**
     * The private constructor stops ResourceIds itself from being instantiated; it serves only as
     * the outer name for the nested holders.
     */
    private ResourceIds() {
    }

    /**
     * String resource ids, for any call that takes a string id rather than text. Several areas add
     * entries here, so one R.string can end up with more than one alias; no_network and noNetwork
     * are such a pair, and Strings.noNetwork is a third.
     */
    public static final class StringRes {
        // themes: themes, MV, filters, doodle, transition picker
        public static final int downloadUnavailable = R.string.downloadUnavailable;
        /**
         * A separate resource from effect_name_none further down; the drawables follow the same
         * split with edit_effect_none and effect_none.
         */
        public static final int edit_effect_name_none = R.string.edit_effect_name_none;
        /**
         * The numbered effect names run from 5 through 47 with nothing for 1 to 4. They are sorted
         * as text, so 10 through 47 come before 5 through 9. DrawableRes declares effect_5 through
         * effect_47 with the same numbers, so adding an effect means adding to both lists.
         */
        public static final int effect_name_10 = R.string.effect_name_10;
        public static final int effect_name_11 = R.string.effect_name_11;
        public static final int effect_name_12 = R.string.effect_name_12;
        public static final int effect_name_13 = R.string.effect_name_13;
        public static final int effect_name_14 = R.string.effect_name_14;
        public static final int effect_name_15 = R.string.effect_name_15;
        public static final int effect_name_16 = R.string.effect_name_16;
        public static final int effect_name_17 = R.string.effect_name_17;
        public static final int effect_name_18 = R.string.effect_name_18;
        public static final int effect_name_19 = R.string.effect_name_19;
        /**
         * Part of the unbroken run from effect_name_10 to effect_name_47; each one copies the
         * R.string of the same name.
         */
        public static final int effect_name_20 = R.string.effect_name_20;
        public static final int effect_name_21 = R.string.effect_name_21;
        public static final int effect_name_22 = R.string.effect_name_22;
        public static final int effect_name_23 = R.string.effect_name_23;
        public static final int effect_name_24 = R.string.effect_name_24;
        public static final int effect_name_25 = R.string.effect_name_25;
        public static final int effect_name_26 = R.string.effect_name_26;
        public static final int effect_name_27 = R.string.effect_name_27;
        public static final int effect_name_28 = R.string.effect_name_28;
        public static final int effect_name_29 = R.string.effect_name_29;
        /**
         * Each entry here is an alias of the same spelling as its resource; only the enclosing
         * class tells it apart from DrawableRes.effect_30.
         */
        public static final int effect_name_30 = R.string.effect_name_30;
        public static final int effect_name_31 = R.string.effect_name_31;
        public static final int effect_name_32 = R.string.effect_name_32;
        public static final int effect_name_33 = R.string.effect_name_33;
        public static final int effect_name_34 = R.string.effect_name_34;
        public static final int effect_name_35 = R.string.effect_name_35;
        public static final int effect_name_36 = R.string.effect_name_36;
        public static final int effect_name_37 = R.string.effect_name_37;
        public static final int effect_name_38 = R.string.effect_name_38;
        public static final int effect_name_39 = R.string.effect_name_39;
        /**
         * The run continues to effect_name_47, which is the highest number declared in both
         * StringRes and DrawableRes.
         */
        public static final int effect_name_40 = R.string.effect_name_40;
        public static final int effect_name_41 = R.string.effect_name_41;
        public static final int effect_name_42 = R.string.effect_name_42;
        public static final int effect_name_43 = R.string.effect_name_43;
        public static final int effect_name_44 = R.string.effect_name_44;
        public static final int effect_name_45 = R.string.effect_name_45;
        public static final int effect_name_46 = R.string.effect_name_46;
        public static final int effect_name_47 = R.string.effect_name_47;
        /**
         * The single-digit names follow 47 only because of text sorting; where they sit in the
         * list has no effect on their values.
         */
        public static final int effect_name_5 = R.string.effect_name_5;
        public static final int effect_name_6 = R.string.effect_name_6;
        public static final int effect_name_7 = R.string.effect_name_7;
        public static final int effect_name_8 = R.string.effect_name_8;
        public static final int effect_name_9 = R.string.effect_name_9;
        /**
         * Paired by name with DrawableRes.effect_none, which is a different file from
         * edit_effect_none.
         */
        public static final int effect_name_none = R.string.effect_name_none;
        public static final int filter_title = R.string.filter_title;
        public static final int mv_none = R.string.mv_none;
        public static final int mv_title = R.string.mv_title;
        /**
         * A different string from no_network and noNetwork, although the names are close.
         */
        public static final int network_error = R.string.network_error;
        /**
         * The alias is snake_case but the resource is noNetwork, the same one that noNetwork in
         * the music section and Strings.noNetwork read; changing that text changes all three uses.
         */
        public static final int no_network = R.string.noNetwork;
        /**
         * A different resource from theme, which reads vedit_theme.
         */
        public static final int page_theme = R.string.page_theme;
        public static final int theme_default_name = R.string.theme_default_name;
        /**
         * theme_more_label and theme_none_label share their stems with the drawables theme_more
         * and theme_none.
         */
        public static final int theme_more_label = R.string.theme_more_label;
        public static final int theme_none_label = R.string.theme_none_label;
        /**
         * Nine transition strings (black, down, left, more, none, overlap, right, up, white) have
         * drawables of the same name in DrawableRes; count, count_marker, guide and title are
         * strings only.
         */
        public static final int transition_black = R.string.transition_black;
        /**
         * transition_count and transition_count_marker stand beside the colours
         * transition_count_number and transition_count_text in ColorRes.
         */
        public static final int transition_count = R.string.transition_count;
        public static final int transition_count_marker = R.string.transition_count_marker;
        public static final int transition_down = R.string.transition_down;
        public static final int transition_guide = R.string.transition_guide;
        public static final int transition_left = R.string.transition_left;
        /**
         * transition_more has a drawable twin, as does theme_more_label by stem, so each "more"
         * entry has both a label and an image.
         */
        public static final int transition_more = R.string.transition_more;
        public static final int transition_none = R.string.transition_none;
        public static final int transition_overlap = R.string.transition_overlap;
        public static final int transition_right = R.string.transition_right;
        /**
         * transition_title has no drawable of the same name, unlike most transition strings.
         */
        public static final int transition_title = R.string.transition_title;
        public static final int transition_up = R.string.transition_up;
        public static final int transition_white = R.string.transition_white;
        // sdk: XpkSdk
        public static final int media_list_empty = R.string.media_list_empty;
        /**
         * enter_media_count and only_video_supported are separate strings from media_list_empty
         * above.
         */
        public static final int enter_media_count = R.string.enter_media_count;
        public static final int only_video_supported = R.string.only_video_supported;
        // camera screen
        public static final int appName = R.string.appName;
        /**
         * String names are not file names, so the camera strings keep camelCase in R too, and each
         * alias matches its resource name.
         */
        public static final int audioPermissionDenied = R.string.audioPermissionDenied;
        public static final int cameraOpenFailed = R.string.cameraOpenFailed;
        public static final int cameraPermissionDenied = R.string.cameraPermissionDenied;
        public static final int cameraPermissionTip = R.string.cameraPermissionTip;
        public static final int dialogTitle = R.string.dialogTitle;
        /**
         * durationSeconds and durationSecondsLandscape are two distinct strings.
         */
        public static final int durationSeconds = R.string.durationSeconds;
        public static final int durationSecondsLandscape = R.string.durationSecondsLandscape;
        /**
         * Same alias name as AnimRes.exit, which is an animation; the enclosing class picks the
         * type, so write StringRes.exit or AnimRes.exit in full.
         */
        public static final int exit = R.string.exit;
        public static final int noStorage = R.string.noStorage;
        public static final int pageCamera = R.string.pageCamera;
        public static final int photoSaveFailed = R.string.photoSaveFailed;
        public static final int photoSaved = R.string.photoSaved;
        /**
         * recordFailedCode, recordStartFailed and recordTooShort are camera strings, separate from
         * the music section's record_start_failed and record_too_short.
         */
        public static final int recordFailedCode = R.string.recordFailedCode;
        public static final int recordStartFailed = R.string.recordStartFailed;
        public static final int recordTooShort = R.string.recordTooShort;
        public static final int recordUnavailable = R.string.recordUnavailable;
        public static final int recordingHint = R.string.recordingHint;
        /**
         * saveError and saveSuccess are separate from the picker's save, which reads vedit_save.
         */
        public static final int saveError = R.string.saveError;
        public static final int saveSuccess = R.string.saveSuccess;
        public static final int settings = R.string.settings;
        /**
         * videoTitle is a separate resource from the editor's editTitle and recordTitle.
         */
        public static final int videoTitle = R.string.videoTitle;
        // music and dubbing
        public static final int complete = R.string.complete;
        /**
         * downloading and download_failed are separate resources from downloadUnavailable at the
         * top.
         */
        public static final int downloading = R.string.downloading;
        public static final int download_failed = R.string.download_failed;
        /**
         * Same R.string.noNetwork as no_network, so two aliases in this class return identical
         * ids.
         */
        public static final int noNetwork = R.string.noNetwork;
        public static final int music_add = R.string.music_add;
        public static final int music_label = R.string.music_label;
        public static final int music_selected = R.string.music_selected;
        public static final int music_selected_hint = R.string.music_selected_hint;
        public static final int music_title = R.string.music_title;
        /**
         * The record_* strings come in groups: status_delete and status_hold, tips_delete and
         * tips_hold, and too_early, too_late and too_short.
         */
        public static final int record_not_enough_time = R.string.record_not_enough_time;
        public static final int record_start_failed = R.string.record_start_failed;
        public static final int record_status_delete = R.string.record_status_delete;
        public static final int record_status_hold = R.string.record_status_hold;
        public static final int record_tips_delete = R.string.record_tips_delete;
        public static final int record_tips_hold = R.string.record_tips_hold;
        /**
         * record_title is not vedit_record_title; the latter is reached through recordTitle.
         */
        public static final int record_title = R.string.record_title;
        public static final int record_too_early = R.string.record_too_early;
        public static final int record_too_late = R.string.record_too_late;
        public static final int record_too_short = R.string.record_too_short;
        // picker
        public static final int page_media = R.string.page_media;
        /**
         * page_select_video and page_media are distinct strings, as are title_default and
         * title_all.
         */
        public static final int page_select_video = R.string.page_select_video;
        public static final int title_default = R.string.title_default;
        public static final int title_all = R.string.title_all;
        /**
         * select_video and all_videos are separate from page_select_video.
         */
        public static final int select_video = R.string.select_video;
        public static final int all_videos = R.string.all_videos;
        /**
         * option_header_first, option_header_second and option_simple_header are three separate
         * strings.
         */
        public static final int option_header_first = R.string.option_header_first;
        public static final int option_header_second = R.string.option_header_second;
        public static final int option_simple_header = R.string.option_simple_header;
        public static final int loading = R.string.loading;
        /**
         * From cancel on, each alias drops the vedit_ prefix of its string, so the right-hand side
         * is where the full resource name appears.
         */
        public static final int cancel = R.string.vedit_cancel;
        public static final int caption = R.string.vedit_caption;
        public static final int captionTitle = R.string.vedit_caption_title;
        public static final int confirm = R.string.vedit_confirm;
        public static final int discardChanges = R.string.vedit_discard_changes;
        public static final int doodle = R.string.vedit_doodle;
        public static final int dubbing = R.string.vedit_dubbing;
        /**
         * The alias edit reads vedit_clips; no vedit_edit string is referenced here.
         */
        public static final int edit = R.string.vedit_clips;
        /**
         * editPageName and editTitle are two different strings, vedit_page_name and vedit_title.
         */
        public static final int editPageName = R.string.vedit_page_name;
        public static final int editTitle = R.string.vedit_title;
        /**
         * exceedDuration, exitEditConfirm and exportAnyway each read a vedit_ string whose suffix
         * is snake_case.
         */
        public static final int exceedDuration = R.string.vedit_exceed_duration;
        public static final int exitEditConfirm = R.string.vedit_exit_confirm;
        public static final int exportAnyway = R.string.vedit_export_anyway;
        public static final int filter = R.string.vedit_filter;
        public static final int music = R.string.vedit_music;
        public static final int mv = R.string.vedit_mv;
        public static final int notNow = R.string.vedit_not_now;
        public static final int permissionDenied = R.string.vedit_permission_denied;
        public static final int playbackError = R.string.vedit_playback_error;
        /**
         * recordTitle reads vedit_record_title, which is not the record_title used by the music
         * section.
         */
        public static final int recordTitle = R.string.vedit_record_title;
        public static final int save = R.string.vedit_save;
        /**
         * Eleven soundtrack titles map soundtrackTitleN to vedit_soundtrack_N for N from 1 to 11.
         * They are listed as text, so 10 and 11 follow 1.
         */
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
        /**
         * specialEffect and specialEffectTitle read two separate strings.
         */
        public static final int specialEffect = R.string.vedit_special_effect;
        public static final int specialEffectTitle = R.string.vedit_special_effect_title;
        public static final int theme = R.string.vedit_theme;
        public static final int transition = R.string.vedit_transition;
        /**
         * The last string alias; the picker section ends here.
         */
        public static final int transitionNeedTwo = R.string.vedit_transition_need_two;
    }

    /**
     * View ids for findViewById and similar calls. Several aliases share a stem but name different
     * views (itemIcon and item_icon; thumbNailLine, thumb_line and id.thumbnail_line), so pick by
     * exact spelling. timeline and title also appear in the lowercase id class with the same R.id
     * values.
     */
    public static final class IdRes {
        // themes: themes, MV, filters, doodle, transition picker
        public static final int addButton = R.id.addButton;
        public static final int brushGroup = R.id.brushGroup;
        /**
         * Thirteen view ids brushOption1 to brushOption13. DrawableRes declares thirteen drawables
         * under the same alias names, so within one file the class prefix decides whether a view
         * or a picture is meant.
         */
        public static final int brushOption1 = R.id.brushOption1;
        public static final int brushOption10 = R.id.brushOption10;
        public static final int brushOption11 = R.id.brushOption11;
        public static final int brushOption12 = R.id.brushOption12;
        public static final int brushOption13 = R.id.brushOption13;
        public static final int brushOption2 = R.id.brushOption2;
        public static final int brushOption3 = R.id.brushOption3;
        public static final int brushOption4 = R.id.brushOption4;
        public static final int brushOption5 = R.id.brushOption5;
        public static final int brushOption6 = R.id.brushOption6;
        public static final int brushOption7 = R.id.brushOption7;
        public static final int brushOption8 = R.id.brushOption8;
        public static final int brushOption9 = R.id.brushOption9;
        public static final int brushPreview = R.id.brushPreview;
        public static final int brushSizeBar = R.id.brushSizeBar;
        /**
         * cancelButton and confirmButton are separate from the editor ids ivCancelLand and
         * ivConfirmLand.
         */
        public static final int cancelButton = R.id.cancelButton;
        /**
         * Seven tabs numbered 1 to 7, plus the two container ids category_tabs and
         * category_tabs_frame.
         */
        public static final int category_tab_1 = R.id.category_tab_1;
        public static final int category_tab_2 = R.id.category_tab_2;
        public static final int category_tab_3 = R.id.category_tab_3;
        public static final int category_tab_4 = R.id.category_tab_4;
        public static final int category_tab_5 = R.id.category_tab_5;
        public static final int category_tab_6 = R.id.category_tab_6;
        public static final int category_tab_7 = R.id.category_tab_7;
        public static final int category_tabs = R.id.category_tabs;
        public static final int category_tabs_frame = R.id.category_tabs_frame;
        public static final int confirmButton = R.id.confirmButton;
        /**
         * count_text is a view id; the transition count strings and colours are declared under
         * their own names elsewhere.
         */
        public static final int count_text = R.id.count_text;
        public static final int deleteButton = R.id.deleteButton;
        public static final int downloadIcon = R.id.downloadIcon;
        public static final int drawMode = R.id.drawMode;
        public static final int editPanel = R.id.editPanel;
        /**
         * effect_grid and effect_grid_container are distinct from the editor's filterGrid and the
         * camera's effectList.
         */
        public static final int effect_grid = R.id.effect_grid;
        public static final int effect_grid_container = R.id.effect_grid_container;
        public static final int eraseMode = R.id.eraseMode;
        public static final int et_title = R.id.et_title;
        /**
         * Distinct from fragmentContainer in the editor section, although the names differ only in
         * case and underscore.
         */
        public static final int fragment_container = R.id.fragment_container;
        public static final int itemContainer = R.id.itemContainer;
        /**
         * itemIcon and item_icon are two different ids, and itemText and item_label differ as
         * well.
         */
        public static final int itemIcon = R.id.itemIcon;
        public static final int itemImage = R.id.itemImage;
        public static final int itemText = R.id.itemText;
        public static final int item_icon = R.id.item_icon;
        public static final int item_label = R.id.item_label;
        public static final int listPanel = R.id.listPanel;
        /**
         * ll_theme_container and lv_themes are two separate ids.
         */
        public static final int ll_theme_container = R.id.ll_theme_container;
        public static final int lv_themes = R.id.lv_themes;
        /**
         * media_list and media_list_container are distinct from the picker's grid_media and
         * grid_view.
         */
        public static final int media_list = R.id.media_list;
        public static final int media_list_container = R.id.media_list_container;
        public static final int modeGroup = R.id.modeGroup;
        /**
         * Ten options numbered 1 to 10, each with an option_icon_N and an option_label_N, for
         * thirty ids in all. Text sorting puts option_10 right after option_1.
         */
        public static final int option_1 = R.id.option_1;
        public static final int option_10 = R.id.option_10;
        public static final int option_2 = R.id.option_2;
        public static final int option_3 = R.id.option_3;
        public static final int option_4 = R.id.option_4;
        public static final int option_5 = R.id.option_5;
        public static final int option_6 = R.id.option_6;
        public static final int option_7 = R.id.option_7;
        public static final int option_8 = R.id.option_8;
        public static final int option_9 = R.id.option_9;
        /**
         * The icon ids follow the same 1 to 10 numbering as option_N.
         */
        public static final int option_icon_1 = R.id.option_icon_1;
        public static final int option_icon_10 = R.id.option_icon_10;
        public static final int option_icon_2 = R.id.option_icon_2;
        public static final int option_icon_3 = R.id.option_icon_3;
        public static final int option_icon_4 = R.id.option_icon_4;
        public static final int option_icon_5 = R.id.option_icon_5;
        public static final int option_icon_6 = R.id.option_icon_6;
        public static final int option_icon_7 = R.id.option_icon_7;
        public static final int option_icon_8 = R.id.option_icon_8;
        public static final int option_icon_9 = R.id.option_icon_9;
        /**
         * The label ids complete the option triples; option_text in the picker is a separate id.
         */
        public static final int option_label_1 = R.id.option_label_1;
        public static final int option_label_10 = R.id.option_label_10;
        public static final int option_label_2 = R.id.option_label_2;
        public static final int option_label_3 = R.id.option_label_3;
        public static final int option_label_4 = R.id.option_label_4;
        public static final int option_label_5 = R.id.option_label_5;
        public static final int option_label_6 = R.id.option_label_6;
        public static final int option_label_7 = R.id.option_label_7;
        public static final int option_label_8 = R.id.option_label_8;
        public static final int option_label_9 = R.id.option_label_9;
        public static final int playButton = R.id.playButton;
        /**
         * progressBar is separate from progressBarPortrait, progressBarSquare and progressView.
         */
        public static final int progressBar = R.id.progressBar;
        public static final int progressLayer = R.id.progressLayer;
        /**
         * random_transition is separate from transition_list and transition_list_container.
         */
        public static final int random_transition = R.id.random_transition;
        public static final int redoButton = R.id.redoButton;
        public static final int selectedIcon = R.id.selectedIcon;
        /**
         * The resource name has a capital N. It is a different id from thumb_line and from
         * id.thumbnail_line.
         */
        public static final int thumbNailLine = R.id.thumbNailLine;
        public static final int timeText = R.id.timeText;
        /**
         * The same R.id.timeline as id.timeline, so either class yields the same id.
         * timelineContainer, however, is not id.timeline_container.
         */
        public static final int timeline = R.id.timeline;
        public static final int timelineContainer = R.id.timelineContainer;
        /**
         * title_editor_bg is a view id; the layout that shares its stem is
         * LayoutRes.fragment_title_editor.
         */
        public static final int title_editor_bg = R.id.title_editor_bg;
        public static final int transition_list = R.id.transition_list;
        public static final int transition_list_container = R.id.transition_list_container;
        public static final int undoButton = R.id.undoButton;
        // editor (VideoEditActivity)
        public static final int bottomLayout = R.id.bottomLayout;
        /**
         * The *Land ids form one set: btnCaptionLand to btnMvLand, ivBackLand, ivCancelLand,
         * ivConfirmLand, positionTextLand and saveTextLand.
         */
        public static final int btnCaptionLand = R.id.btnCaptionLand;
        public static final int btnDubbingLand = R.id.btnDubbingLand;
        public static final int btnEditLand = R.id.btnEditLand;
        public static final int btnEffectLand = R.id.btnEffectLand;
        public static final int btnFilterLand = R.id.btnFilterLand;
        public static final int btnFullScreen = R.id.btnFullScreen;
        /**
         * btnLeft and btnRight are distinct from id.left_button and id.right_button.
         */
        public static final int btnLeft = R.id.btnLeft;
        public static final int btnMusicLand = R.id.btnMusicLand;
        public static final int btnMvLand = R.id.btnMvLand;
        public static final int btnRight = R.id.btnRight;
        /**
         * currentTimeText, durationText and totalTimeText are three separate time ids, and
         * timeText in the themes section is a fourth.
         */
        public static final int currentTimeText = R.id.currentTimeText;
        public static final int defaultToolsLayout = R.id.defaultToolsLayout;
        public static final int drawingView = R.id.drawingView;
        public static final int dubbingActionBar = R.id.dubbingActionBar;
        /**
         * dubbingEntry and dubbingEntryAlt are two separate ids.
         */
        public static final int dubbingEntry = R.id.dubbingEntry;
        public static final int dubbingEntryAlt = R.id.dubbingEntryAlt;
        /**
         * dubbingLayout, effectLayout, musicEditLayout, musicWaveLayout, recordMusicLayout and
         * subtitleLayout are each separate containers.
         */
        public static final int dubbingLayout = R.id.dubbingLayout;
        public static final int durationText = R.id.durationText;
        public static final int editContainer = R.id.editContainer;
        public static final int editorOverlay = R.id.editorOverlay;
        public static final int effectActionBar = R.id.effectActionBar;
        public static final int effectLayout = R.id.effectLayout;
        public static final int filterActionBar = R.id.filterActionBar;
        public static final int filterGrid = R.id.filterGrid;
        /**
         * Not the same as fragment_container above.
         */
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
        /**
         * playbackView, previewFrame and previewLayout are three distinct ids.
         */
        public static final int playbackView = R.id.playbackView;
        public static final int positionTextLand = R.id.positionTextLand;
        public static final int previewFrame = R.id.previewFrame;
        public static final int previewLayout = R.id.previewLayout;
        public static final int progressView = R.id.progressView;
        public static final int proportionBar = R.id.proportionBar;
        /**
         * The rb ids are listed here together with their groups rgTools and rgRecordTools.
         */
        public static final int rbCaption = R.id.rbCaption;
        public static final int rbDoodle = R.id.rbDoodle;
        public static final int rbDubbing = R.id.rbDubbing;
        public static final int rbEditClips = R.id.rbEditClips;
        public static final int rbEffectFilter = R.id.rbEffectFilter;
        public static final int rbFilter = R.id.rbFilter;
        public static final int rbMusic = R.id.rbMusic;
        public static final int rbMv = R.id.rbMv;
        /**
         * Four numbered entries: First, Second, Third and Fourth.
         */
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
        /**
         * seekBar is distinct from rangeSeekBar and volume_seek_bar in the music section.
         */
        public static final int seekBar = R.id.seekBar;
        public static final int subtitleActionBar = R.id.subtitleActionBar;
        public static final int subtitleLayout = R.id.subtitleLayout;
        /**
         * titleText is distinct from the picker's title and tv_title.
         */
        public static final int titleText = R.id.titleText;
        public static final int toolBarLayout = R.id.toolBarLayout;
        public static final int totalTimeText = R.id.totalTimeText;
        // sdk: XpkSdk
        // sdk: clip grid item
        public static final int media_thumbnail = R.id.media_thumbnail;
        /**
         * media_index, media_type_icon, media_duration and media_click_area all share the media_
         * stem with media_thumbnail.
         */
        public static final int media_index = R.id.media_index;
        public static final int media_type_icon = R.id.media_type_icon;
        public static final int media_duration = R.id.media_duration;
        public static final int media_click_area = R.id.media_click_area;
        // camera screen
        public static final int audioBarLeft = R.id.audioBarLeft;
        /**
         * audioBarLeft and audioBarRight are separate from shutterBarLeft and shutterBarRight.
         */
        public static final int audioBarRight = R.id.audioBarRight;
        public static final int audioPanel = R.id.audioPanel;
        public static final int audioRadioGroup = R.id.audioRadioGroup;
        /**
         * bottomCurtain and topCurtain share their names with the anims curtainOpenBottom and
         * curtainOpenTop.
         */
        public static final int bottomCurtain = R.id.bottomCurtain;
        public static final int bottomPanel = R.id.bottomPanel;
        /**
         * cameraToggleButton and switchButton are two separate ids.
         */
        public static final int cameraToggleButton = R.id.cameraToggleButton;
        public static final int countdownText = R.id.countdownText;
        /**
         * deleteButtonPortrait is separate from deleteButton in the themes section.
         */
        public static final int deleteButtonPortrait = R.id.deleteButtonPortrait;
        /**
         * The portrait and square sets mirror each other: duration text, progress bar, record
         * indicator, stop button, flash button, mode button, panel, preview container and touch
         * view.
         */
        public static final int durationTextPortrait = R.id.durationTextPortrait;
        public static final int durationTextSquare = R.id.durationTextSquare;
        public static final int effectButton = R.id.effectButton;
        public static final int effectList = R.id.effectList;
        public static final int effectToggleButton = R.id.effectToggleButton;
        /**
         * Three filter ids: filterButton, filterButtonSecondary and filterToggleButton.
         */
        public static final int filterButton = R.id.filterButton;
        public static final int filterButtonSecondary = R.id.filterButtonSecondary;
        public static final int filterToggleButton = R.id.filterToggleButton;
        /**
         * Five flash ids: flashButton, flashToggleButton, portraitFlashButton, squareFlashButton
         * and squareFlashToggleButton.
         */
        public static final int flashButton = R.id.flashButton;
        public static final int flashToggleButton = R.id.flashToggleButton;
        /**
         * itemCheck is distinct from checkBox in the music section.
         */
        public static final int itemCheck = R.id.itemCheck;
        public static final int landscapeLeftBar = R.id.landscapeLeftBar;
        public static final int landscapeRightBar = R.id.landscapeRightBar;
        public static final int leftControlPanel = R.id.leftControlPanel;
        public static final int leftIndicator = R.id.leftIndicator;
        public static final int lightButton = R.id.lightButton;
        public static final int lockButton = R.id.lockButton;
        public static final int modeBar = R.id.modeBar;
        /**
         * The mode bar has Left, Center and Right buttons, indicators and labels, each with an Alt
         * twin, for eighteen ids.
         */
        public static final int modeButtonCenter = R.id.modeButtonCenter;
        public static final int modeButtonCenterAlt = R.id.modeButtonCenterAlt;
        public static final int modeButtonLeft = R.id.modeButtonLeft;
        public static final int modeButtonLeftAlt = R.id.modeButtonLeftAlt;
        public static final int modeButtonRight = R.id.modeButtonRight;
        public static final int modeButtonRightAlt = R.id.modeButtonRightAlt;
        /**
         * The indicators follow the same six-way naming as the buttons.
         */
        public static final int modeIndicatorCenter = R.id.modeIndicatorCenter;
        public static final int modeIndicatorCenterAlt = R.id.modeIndicatorCenterAlt;
        public static final int modeIndicatorLeft = R.id.modeIndicatorLeft;
        public static final int modeIndicatorLeftAlt = R.id.modeIndicatorLeftAlt;
        public static final int modeIndicatorRight = R.id.modeIndicatorRight;
        public static final int modeIndicatorRightAlt = R.id.modeIndicatorRightAlt;
        /**
         * The labels complete the six-by-three set.
         */
        public static final int modeLabelCenter = R.id.modeLabelCenter;
        public static final int modeLabelCenterAlt = R.id.modeLabelCenterAlt;
        public static final int modeLabelLeft = R.id.modeLabelLeft;
        public static final int modeLabelLeftAlt = R.id.modeLabelLeftAlt;
        public static final int modeLabelRight = R.id.modeLabelRight;
        public static final int modeLabelRightAlt = R.id.modeLabelRightAlt;
        public static final int moreButton = R.id.moreButton;
        public static final int muteButton = R.id.muteButton;
        public static final int overlayLayout = R.id.overlayLayout;
        /**
         * photoButtonSecondary and zoomButtonSecondary pair with photo-less zoomButton; no plain
         * photoButton id is declared.
         */
        public static final int photoButtonSecondary = R.id.photoButtonSecondary;
        public static final int portraitFlashButton = R.id.portraitFlashButton;
        public static final int portraitModeButton = R.id.portraitModeButton;
        /**
         * portraitPanel and squarePanel head the mirrored portrait and square sets.
         */
        public static final int portraitPanel = R.id.portraitPanel;
        public static final int portraitPreviewContainer = R.id.portraitPreviewContainer;
        public static final int portraitTouchView = R.id.portraitTouchView;
        public static final int progressBarPortrait = R.id.progressBarPortrait;
        public static final int progressBarSquare = R.id.progressBarSquare;
        public static final int progressIcon = R.id.progressIcon;
        public static final int progressLayout = R.id.progressLayout;
        /**
         * Four camera record buttons: recordButton, recordButtonAlt, recordButtonPortrait and
         * recordButtonSquareMain. The music section's record_button is a fifth, separate id.
         */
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
        /**
         * shutterBarLeft and shutterBarRight are distinct from audioBarLeft and audioBarRight.
         */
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
        /**
         * thumbnailButton and thumbnailImage are separate from the picker's thumbnail.
         */
        public static final int thumbnailButton = R.id.thumbnailButton;
        public static final int thumbnailImage = R.id.thumbnailImage;
        public static final int topBar = R.id.topBar;
        public static final int topCurtain = R.id.topCurtain;
        /**
         * zoomButton and zoomButtonSecondary close the camera section.
         */
        public static final int zoomButton = R.id.zoomButton;
        public static final int zoomButtonSecondary = R.id.zoomButtonSecondary;
        // music and dubbing
        public static final int addMusic = R.id.addMusic;
        /**
         * albumThumbnail and albumTitle share a stem with LayoutRes.albumListItem.
         */
        public static final int albumThumbnail = R.id.albumThumbnail;
        public static final int albumTitle = R.id.albumTitle;
        public static final int checkBox = R.id.checkBox;
        public static final int controls = R.id.controls;
        public static final int divider = R.id.divider;
        /**
         * downloadContainer and downloadProgress are separate from downloadIcon in the themes
         * section.
         */
        public static final int downloadContainer = R.id.downloadContainer;
        public static final int downloadProgress = R.id.downloadProgress;
        public static final int itemContent = R.id.itemContent;
        public static final int itemLayout = R.id.itemLayout;
        public static final int musicDuration = R.id.musicDuration;
        public static final int musicTitle = R.id.musicTitle;
        /**
         * music_web_view and singer_web_view are two separate ids.
         */
        public static final int music_web_view = R.id.music_web_view;
        /**
         * Distinct from playButton in the themes section, although the names differ only in style.
         */
        public static final int play_button = R.id.play_button;
        public static final int rangeSeekBar = R.id.rangeSeekBar;
        /**
         * The record_* ids (button, clear, confirm, status, time, tips) share stems with the
         * record_status_* and record_tips_* strings.
         */
        public static final int record_button = R.id.record_button;
        public static final int record_clear = R.id.record_clear;
        public static final int record_confirm = R.id.record_confirm;
        public static final int record_status = R.id.record_status;
        public static final int record_time = R.id.record_time;
        public static final int record_tips = R.id.record_tips;
        /**
         * sectionLayout and sectionTitle share a stem with the colour sectionBackground.
         */
        public static final int sectionLayout = R.id.sectionLayout;
        public static final int sectionTitle = R.id.sectionTitle;
        public static final int seekBarContainer = R.id.seekBarContainer;
        public static final int singer_web_view = R.id.singer_web_view;
        /**
         * subtitle is distinct from subtitleLayout and subtitleActionBar in the editor section.
         */
        public static final int subtitle = R.id.subtitle;
        public static final int thumb_container = R.id.thumb_container;
        /**
         * thumb_line is distinct from thumbNailLine and id.thumbnail_line.
         */
        public static final int thumb_line = R.id.thumb_line;
        public static final int timeline_scroll = R.id.timeline_scroll;
        public static final int volume_seek_bar = R.id.volume_seek_bar;
        // picker
        public static final int tv_title = R.id.tv_title;
        /**
         * Pairs with similar names are nonetheless distinct ids: iv_arrow and arrow, ll_title and
         * title_layout, grid_media and grid_view, rl_hint and empty_layout, lv_buckets and
         * bucket_list.
         */
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int ll_title = R.id.ll_title;
        public static final int grid_media = R.id.grid_media;
        public static final int rl_hint = R.id.rl_hint;
        /**
         * The same R.id.title as id.title.
         */
        public static final int title = R.id.title;
        public static final int arrow = R.id.arrow;
        public static final int title_layout = R.id.title_layout;
        public static final int grid_view = R.id.grid_view;
        public static final int empty_layout = R.id.empty_layout;
        public static final int lv_buckets = R.id.lv_buckets;
        public static final int bucket_list = R.id.bucket_list;
        /**
         * option_text is distinct from the option_label_N ids.
         */
        public static final int option_text = R.id.option_text;
        public static final int thumbnail = R.id.thumbnail;
        /**
         * numItem shares its stem with the drawable numBadge and the colour numBadgeColor.
         */
        public static final int numItem = R.id.numItem;
    }

    /**
     * Drawable ids, for calls that take a drawable resource. Some files are reached under several
     * aliases: pause, icPause and icPanelPause; play, icPlay and icPanelPlay; arrow_up and
     * arrow_expanded; arrow_down and arrow_collapsed. Replacing one of those files changes every
     * place that reads any of its aliases.
     */
    public static final class DrawableRes {
        /**
         * The alias is camelCase, while the file is num_badge.
         */
        public static final int numBadge = R.drawable.num_badge;
        // sdk: clip grid item
        public static final int video_icon = R.drawable.video_icon;
        /**
         * Each icon here has an _alternate twin, and image_overlay_icon is a third image file.
         */
        public static final int video_icon_alternate = R.drawable.video_icon_alternate;
        public static final int image_icon = R.drawable.image_icon;
        public static final int image_icon_alternate = R.drawable.image_icon_alternate;
        public static final int image_overlay_icon = R.drawable.image_overlay_icon;
        /**
         * media_empty_background is a different file from emptyBg in the camera section.
         */
        public static final int media_empty_background = R.drawable.media_empty_background;
        // camera screen
        public static final int btnClipDelete = R.drawable.btn_clip_delete;
        /**
         * btnDone and btnDoneRecording are two separate files.
         */
        public static final int btnDone = R.drawable.btn_done;
        public static final int btnDoneRecording = R.drawable.btn_done_recording;
        /**
         * btnRecordIdle and btnRecording are two separate files.
         */
        public static final int btnRecordIdle = R.drawable.btn_record_idle;
        public static final int btnRecording = R.drawable.btn_recording;
        public static final int btnTakePhoto = R.drawable.btn_take_photo;
        /**
         * cameraEffectIcon and cameraSwitchIcon map to camera_effect_icon and camera_switch_icon.
         */
        public static final int cameraEffectIcon = R.drawable.camera_effect_icon;
        public static final int cameraSwitchIcon = R.drawable.camera_switch_icon;
        /**
         * checkMark and checkMarkAlt are two separate files.
         */
        public static final int checkMark = R.drawable.check_mark;
        public static final int checkMarkAlt = R.drawable.check_mark_alt;
        public static final int clipsPresentBg = R.drawable.clips_present_bg;
        public static final int emptyBg = R.drawable.empty_bg;
        /**
         * filterActive and filterInactive are two separate files.
         */
        public static final int filterActive = R.drawable.filter_active;
        public static final int filterInactive = R.drawable.filter_inactive;
        /**
         * Four flash files: flashDisabled, flashModeOff, flashModeOn and flashSelector.
         */
        public static final int flashDisabled = R.drawable.flash_disabled;
        public static final int flashModeOff = R.drawable.flash_mode_off;
        public static final int flashModeOn = R.drawable.flash_mode_on;
        public static final int flashSelector = R.drawable.flash_selector;
        /**
         * stopActiveBg and stopIdleBg are two separate files.
         */
        public static final int stopActiveBg = R.drawable.stop_active_bg;
        public static final int stopIdleBg = R.drawable.stop_idle_bg;
        // themes: themes, MV, filters, doodle, transition picker
        public static final int brushOption1 = R.drawable.brush_option1;
        /**
         * The brush file names carry no underscore before the number (brush_option10), unlike
         * effect_10.
         */
        public static final int brushOption10 = R.drawable.brush_option10;
        public static final int brushOption11 = R.drawable.brush_option11;
        public static final int brushOption12 = R.drawable.brush_option12;
        public static final int brushOption13 = R.drawable.brush_option13;
        public static final int brushOption2 = R.drawable.brush_option2;
        public static final int brushOption3 = R.drawable.brush_option3;
        public static final int brushOption4 = R.drawable.brush_option4;
        public static final int brushOption5 = R.drawable.brush_option5;
        public static final int brushOption6 = R.drawable.brush_option6;
        public static final int brushOption7 = R.drawable.brush_option7;
        public static final int brushOption8 = R.drawable.brush_option8;
        public static final int brushOption9 = R.drawable.brush_option9;
        /**
         * A separate file from effect_none at the end of the effect run.
         */
        public static final int edit_effect_none = R.drawable.edit_effect_none;
        /**
         * effect_5 to effect_47 mirror the StringRes effect_name_N numbers one for one.
         */
        public static final int effect_10 = R.drawable.effect_10;
        public static final int effect_11 = R.drawable.effect_11;
        public static final int effect_12 = R.drawable.effect_12;
        public static final int effect_13 = R.drawable.effect_13;
        public static final int effect_14 = R.drawable.effect_14;
        public static final int effect_15 = R.drawable.effect_15;
        public static final int effect_16 = R.drawable.effect_16;
        public static final int effect_17 = R.drawable.effect_17;
        public static final int effect_18 = R.drawable.effect_18;
        public static final int effect_19 = R.drawable.effect_19;
        public static final int effect_20 = R.drawable.effect_20;
        public static final int effect_21 = R.drawable.effect_21;
        public static final int effect_22 = R.drawable.effect_22;
        public static final int effect_23 = R.drawable.effect_23;
        public static final int effect_24 = R.drawable.effect_24;
        public static final int effect_25 = R.drawable.effect_25;
        public static final int effect_26 = R.drawable.effect_26;
        public static final int effect_27 = R.drawable.effect_27;
        public static final int effect_28 = R.drawable.effect_28;
        public static final int effect_29 = R.drawable.effect_29;
        /**
         * The drawable run continues without a gap through effect_47.
         */
        public static final int effect_30 = R.drawable.effect_30;
        public static final int effect_31 = R.drawable.effect_31;
        public static final int effect_32 = R.drawable.effect_32;
        public static final int effect_33 = R.drawable.effect_33;
        public static final int effect_34 = R.drawable.effect_34;
        public static final int effect_35 = R.drawable.effect_35;
        public static final int effect_36 = R.drawable.effect_36;
        public static final int effect_37 = R.drawable.effect_37;
        public static final int effect_38 = R.drawable.effect_38;
        public static final int effect_39 = R.drawable.effect_39;
        public static final int effect_40 = R.drawable.effect_40;
        public static final int effect_41 = R.drawable.effect_41;
        public static final int effect_42 = R.drawable.effect_42;
        public static final int effect_43 = R.drawable.effect_43;
        public static final int effect_44 = R.drawable.effect_44;
        public static final int effect_45 = R.drawable.effect_45;
        public static final int effect_46 = R.drawable.effect_46;
        public static final int effect_47 = R.drawable.effect_47;
        /**
         * As with the strings, 5 to 9 follow 47 because of text sorting.
         */
        public static final int effect_5 = R.drawable.effect_5;
        public static final int effect_6 = R.drawable.effect_6;
        public static final int effect_7 = R.drawable.effect_7;
        public static final int effect_8 = R.drawable.effect_8;
        public static final int effect_9 = R.drawable.effect_9;
        public static final int effect_none = R.drawable.effect_none;
        /**
         * mvFirstItemIcon and mv_none_icon are two separate files.
         */
        public static final int mvFirstItemIcon = R.drawable.mv_first_item_icon;
        public static final int mv_none_icon = R.drawable.mv_none_icon;
        /**
         * The file pub_btn_pause is also read through icPause and icPanelPause.
         */
        public static final int pause = R.drawable.pub_btn_pause;
        /**
         * The file pub_btn_play is also read through icPlay and icPanelPlay.
         */
        public static final int play = R.drawable.pub_btn_play;
        /**
         * selectedMark is a separate file from music_selected_icon.
         */
        public static final int selectedMark = R.drawable.selected_mark;
        /**
         * theme_more and theme_none share their stems with the strings theme_more_label and
         * theme_none_label.
         */
        public static final int theme_more = R.drawable.theme_more;
        public static final int theme_none = R.drawable.theme_none;
        /**
         * Nine of these transition drawables have same-named strings; transition_item does not.
         */
        public static final int transition_black = R.drawable.transition_black;
        public static final int transition_down = R.drawable.transition_down;
        /**
         * transition_item is the one transition drawable without a string twin.
         */
        public static final int transition_item = R.drawable.transition_item;
        public static final int transition_left = R.drawable.transition_left;
        public static final int transition_more = R.drawable.transition_more;
        public static final int transition_none = R.drawable.transition_none;
        public static final int transition_overlap = R.drawable.transition_overlap;
        public static final int transition_right = R.drawable.transition_right;
        public static final int transition_up = R.drawable.transition_up;
        public static final int transition_white = R.drawable.transition_white;

        // editor (VideoEditActivity)
        public static final int icBack = R.drawable.pub_btn_return_d;
        /**
         * The file loading_close shares its stem with the view id Id.loadingClose, but one is a
         * drawable and the other a view.
         */
        public static final int icClose = R.drawable.loading_close;
        /**
         * The file name reads pub_but_finish_d as given; renaming the file means changing only
         * this line, and callers keep icConfirm.
         */
        public static final int icConfirm = R.drawable.pub_but_finish_d;
        /**
         * The two full-screen aliases point at separate files, edit_exit_full_screen and
         * edit_full_screen.
         */
        public static final int icExitFullScreen = R.drawable.edit_exit_full_screen;
        public static final int icFullScreen = R.drawable.edit_full_screen;
        /**
         * The same file as pause and icPause.
         */
        public static final int icPanelPause = R.drawable.pub_btn_pause;
        public static final int icPanelPlay = R.drawable.pub_btn_play;
        /**
         * The same file as pause and icPanelPause; icPlay likewise shares pub_btn_play.
         */
        public static final int icPause = R.drawable.pub_btn_pause;
        public static final int icPlay = R.drawable.pub_btn_play;

        // music and dubbing
        public static final int btn_pause = R.drawable.btn_pause;
        /**
         * btn_play is a separate file from pub_btn_play, which play and icPlay read.
         */
        public static final int btn_play = R.drawable.btn_play;
        /**
         * btn_record_delete is a separate file from btnClipDelete.
         */
        public static final int btn_record = R.drawable.btn_record;
        public static final int btn_record_delete = R.drawable.btn_record_delete;
        /**
         * music_add_icon, music_icon and music_selected_icon are three separate files.
         */
        public static final int music_add_icon = R.drawable.music_add_icon;
        public static final int music_icon = R.drawable.music_icon;
        public static final int music_selected_icon = R.drawable.music_selected_icon;
        /**
         * paused and playing are separate from btn_pause and btn_play.
         */
        public static final int paused = R.drawable.paused;
        public static final int playing = R.drawable.playing;
        /**
         * The alias is camelCase, while the file is thumbnail_loading.
         */
        public static final int thumbnailLoading = R.drawable.thumbnail_loading;
        // picker
        public static final int arrow_up = R.drawable.arrow_up;
        /**
         * arrow_down is also reached as arrow_collapsed.
         */
        public static final int arrow_down = R.drawable.arrow_down;
        /**
         * The same file as arrow_up, so the expanded state shows the up arrow.
         */
        public static final int arrow_expanded = R.drawable.arrow_up;
        /**
         * The same file as arrow_down.
         */
        public static final int arrow_collapsed = R.drawable.arrow_down;
        /**
         * videoPlaceholder and mediaPlaceholder are two separate files.
         */
        public static final int videoPlaceholder = R.drawable.video_placeholder;
        public static final int mediaPlaceholder = R.drawable.media_placeholder;
        /**
         * addItemIcon maps to add_item_icon.
         */
        public static final int addItemIcon = R.drawable.add_item_icon;
    }

    /**
     * Colour resource ids. Each int here is an id, not an ARGB value, so it must be resolved
     * through the resources before it is drawn. Colour names are not file names, so both camelCase
     * and snake_case spellings appear in R.color.
     */
    public static final class ColorRes {
        /**
         * Pairs by name with the drawable numBadge and the view id numItem.
         */
        public static final int numBadgeColor = R.color.numBadgeColor;
        // camera screen
        public static final int clipRecording = R.color.clipRecording;
        /**
         * clipRecording and clipSelected are two separate colours.
         */
        public static final int clipSelected = R.color.clipSelected;
        /**
         * modeNormal and modeSelected are two separate colours.
         */
        public static final int modeNormal = R.color.modeNormal;
        public static final int modeSelected = R.color.modeSelected;
        // themes: themes, MV, filters, doodle, transition picker
        public static final int checkedText = R.color.checkedText;
        /**
         * itemTextHighlight, itemTextNormal and itemTextSelected are separate from
         * item_text_normal and item_text_selected.
         */
        public static final int itemTextHighlight = R.color.itemTextHighlight;
        /**
         * Not the same resource as item_text_normal below.
         */
        public static final int itemTextNormal = R.color.itemTextNormal;
        public static final int itemTextSelected = R.color.itemTextSelected;
        /**
         * Distinct from itemTextNormal above, despite the similar name.
         */
        public static final int item_text_normal = R.color.item_text_normal;
        public static final int item_text_selected = R.color.item_text_selected;
        /**
         * No option_text_selected colour is declared beside option_text_normal.
         */
        public static final int option_text_normal = R.color.option_text_normal;
        /**
         * transition_count_number and transition_count_text sit beside the strings
         * transition_count and transition_count_marker.
         */
        public static final int transition_count_number = R.color.transition_count_number;
        public static final int transition_count_text = R.color.transition_count_text;
        /**
         * uncheckedText pairs with checkedText.
         */
        public static final int uncheckedText = R.color.uncheckedText;
        // music and dubbing
        public static final int deletableBackground = R.color.deletableBackground;
        /**
         * normalBackground and deletableBackground are two separate colours.
         */
        public static final int normalBackground = R.color.normalBackground;
        /**
         * normalText and selectedText are separate from the itemText* colours.
         */
        public static final int normalText = R.color.normalText;
        /**
         * Shares its stem with the ids sectionLayout and sectionTitle.
         */
        public static final int sectionBackground = R.color.sectionBackground;
        public static final int selectedText = R.color.selectedText;
        // picker
        public static final int popup_bg = R.color.popup_background;
        /**
         * The same colour as popup_bg.
         */
        public static final int popup_background = R.color.popup_background;
        /**
         * The alias saveText reads vedit_save_text.
         */
        public static final int saveText = R.color.vedit_save_text;
    }

    /**
     * Layout ids for inflating or setContentView, mapped from snake_case file names.
     * MoreMaterialActivity reads R.layout and R.id directly, so its layouts and views have no
     * alias here.
     */
    public static final class LayoutRes {
        // themes: themes, MV, filters, doodle, transition picker
        public static final int doodleFragment = R.layout.doodle_fragment;
        /**
         * fragment_filter_category and fragment_filter_option are two separate layouts.
         */
        public static final int fragment_filter_category = R.layout.fragment_filter_category;
        public static final int fragment_filter_option = R.layout.fragment_filter_option;
        /**
         * fragment_theme_list, fragment_title_editor and fragment_transition each map to the file
         * of the same name.
         */
        public static final int fragment_theme_list = R.layout.fragment_theme_list;
        public static final int fragment_title_editor = R.layout.fragment_title_editor;
        public static final int fragment_transition = R.layout.fragment_transition;
        public static final int item_filter_effect = R.layout.item_filter_effect;
        /**
         * material_grid_item is a separate layout from more_material_page, which
         * MoreMaterialActivity inflates through R.
         */
        public static final int materialGridItem = R.layout.material_grid_item;
        /**
         * mvListItem maps to mv_list_item.
         */
        public static final int mvListItem = R.layout.mv_list_item;

        // editor (VideoEditActivity)
        public static final int activityVideoEdit = R.layout.activity_video_edit;
        // sdk: clip grid item
        public static final int media_grid_item = R.layout.media_grid_item;
        // camera screen
        public static final int cameraListItem = R.layout.camera_list_item;
        /**
         * cameraListItem and cameraListItemAlt are two separate files.
         */
        public static final int cameraListItemAlt = R.layout.camera_list_item_alt;
        /**
         * liveCamera maps to live_camera.
         */
        public static final int liveCamera = R.layout.live_camera;

        // music and dubbing
        public static final int albumListItem = R.layout.album_list_item;
        /**
         * fragment_record and fragment_web_music keep their file names as aliases.
         */
        public static final int fragment_record = R.layout.fragment_record;
        public static final int fragment_web_music = R.layout.fragment_web_music;
        /**
         * musicListItem maps to music_list_item.
         */
        public static final int musicListItem = R.layout.music_list_item;
        // picker
        public static final int fragment_media_picker = R.layout.fragment_media_picker;
        /**
         * fragment_select_video and fragment_media_picker are two separate layouts.
         */
        public static final int fragment_select_video = R.layout.fragment_select_video;
        /**
         * popup_buckets and popup_bucket differ by one letter and are separate files.
         */
        public static final int popup_buckets = R.layout.popup_buckets;
        public static final int popup_bucket = R.layout.popup_bucket;
        /**
         * option_list_item keeps its file name.
         */
        public static final int option_list_item = R.layout.option_list_item;
        /**
         * mediaGridItem reads picker_grid_item, not media_grid_item; that layout is reached as
         * media_grid_item.
         */
        public static final int mediaGridItem = R.layout.picker_grid_item;
    }

    /**
     * Dimension ids, not pixel values; they need resolving through the resources before use.
     */
    public static final class DimenRes {
        // music and dubbing
        public static final int thumbnailWidth = R.dimen.thumbnailWidth;
        /**
         * thumbnailHeight and thumbnailWidth are separate from the picker's thumb_height and
         * thumb_width.
         */
        public static final int thumbnailHeight = R.dimen.thumbnailHeight;
        // picker
        public static final int thumb_width = R.dimen.thumb_width;
        /**
         * thumb_height and thumb_width are distinct dimens from thumbnailHeight and
         * thumbnailWidth.
         */
        public static final int thumb_height = R.dimen.thumb_height;
    }

    /**
     * Animation ids, for calls that take an animation resource.
     */
    public static final class AnimRes {
        // themes: themes, MV, filters, doodle, transition picker
        public static final int enter = R.anim.enter;
        /**
         * Same alias name as StringRes.exit, but this one is an animation.
         */
        public static final int exit = R.anim.exit;
        // editor (VideoEditActivity)
        public static final int fadeIn = android.R.anim.fade_in;
        /**
         * fadeIn and fadeOut read the platform's android.R, so no animation file of the program
         * backs these two.
         */
        public static final int fadeOut = android.R.anim.fade_out;
        /**
         * slideOut maps to edit_slide_out.
         */
        public static final int slideOut = R.anim.edit_slide_out;
        // camera screen
        public static final int curtainOpenBottom = R.anim.curtain_open_bottom;
        /**
         * curtainOpenTop and curtainOpenBottom share names with the view ids topCurtain and
         * bottomCurtain.
         */
        public static final int curtainOpenTop = R.anim.curtain_open_top;
        // music and dubbing
        public static final int web_view_enter = R.anim.web_view_enter;
    }

    /**
     * Lowercase, so that callers write ResourceIds.id.x, matching how R.id is written. It shares
     * timeline and title with IdRes.
     */
    public static final class id {
        // themes: themes, MV, filters, doodle, transition picker
        public static final int mv_list = R.id.mv_list;
        // music and dubbing
        public static final int icon = R.id.icon;
        /**
         * left_button and right_button are separate from btnLeft and btnRight.
         */
        public static final int left_button = R.id.left_button;
        /**
         * placeholder is a view id, unrelated to the placeholder drawables.
         */
        public static final int placeholder = R.id.placeholder;
        public static final int right_button = R.id.right_button;
        /**
         * Distinct from thumbNailLine and thumb_line.
         */
        public static final int thumbnail_line = R.id.thumbnail_line;
        /**
         * The same R.id.timeline as IdRes.timeline.
         */
        public static final int timeline = R.id.timeline;
        /**
         * Not the same id as IdRes.timelineContainer.
         */
        public static final int timeline_container = R.id.timeline_container;
        /**
         * The same R.id.title as IdRes.title.
         */
        public static final int title = R.id.title;
    }

    /**
     * Lowercase, mirroring R.layout; this is the third holder of layout ids, beside LayoutRes and
     * Layout.
     */
    public static final class layout {
        /**
         * fragment_blank is declared only here.
         */
        public static final int fragment_blank = R.layout.fragment_blank;
        // themes: themes, MV, filters, doodle, transition picker
        public static final int fragment_mv = R.layout.fragment_mv;
        // music and dubbing
        public static final int fragment_music = R.layout.fragment_music;
    }

    /**
     * A second holder of string ids, separate from StringRes.
     */
    public static final class Strings {
        /**
         * alertTitle is a different string from dialogTitle.
         */
        public static final int alertTitle = R.string.alertTitle;
        /**
         * loadFailed and retry are declared only here.
         */
        public static final int loadFailed = R.string.loadFailed;
        /**
         * The same R.string.noNetwork as StringRes.noNetwork and StringRes.no_network.
         */
        public static final int noNetwork = R.string.noNetwork;
        public static final int retry = R.string.retry;
        /**
         * scriptTimeout is declared only here.
         */
        public static final int scriptTimeout = R.string.scriptTimeout;
    }

    /**
     * Shares its simple name with the platform's android.graphics.drawable.Drawable, so a file
     * that imports both must qualify one of them.
     */
    public static final class Drawable {
        /**
         * errorIcon maps to error_icon.
         */
        public static final int errorIcon = R.drawable.error_icon;
        /**
         * retryBackground maps to retry_background.
         */
        public static final int retryBackground = R.drawable.retry_background;
        /** Read with getColor, so it is a colour. */
        public static final int retryTextColor = R.color.retryTextColor;
    }

    /**
     * Shares its simple name with android.graphics.Color, so a file that needs both must qualify
     * one of them.
     */
    public static final class Color {
        /**
         * refreshScheme is the only entry in this class.
         */
        public static final int refreshScheme = R.color.refreshScheme;
    }

    /**
     * Id stands beside IdRes and id as a third holder of R.id values.
     */
    public static final class Id {
        /**
         * loadingMessage, loadingProgress and loadingPercent are three separate view ids.
         */
        public static final int loadingMessage = R.id.loadingMessage;
        public static final int loadingProgress = R.id.loadingProgress;
        public static final int loadingPercent = R.id.loadingPercent;
        /**
         * A view id; the drawable loading_close is reached through DrawableRes.icClose.
         */
        public static final int loadingClose = R.id.loadingClose;
        /**
         * autoView shares its stem with the layout Layout.popupAutoView.
         */
        public static final int autoView = R.id.autoView;
    }

    public static final class Layout {
        /**
         * Same alias name as Style.loadingDialog, but this one is a layout and that one a style.
         */
        public static final int loadingDialog = R.layout.loading_dialog;
        /**
         * popupAutoView maps to popup_auto_view.
         */
        public static final int popupAutoView = R.layout.popup_auto_view;
    }

    public static final class Style {
        /**
         * A style id, the kind of argument a Dialog constructor takes for its theme; it is not the
         * layout of the same alias name.
         */
        public static final int loadingDialog = R.style.loadingDialog;
    }
}
