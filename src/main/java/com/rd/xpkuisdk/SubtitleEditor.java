/*
 * Runs the subtitle editing screen that sits over a video player. It keeps a working list of
 * subtitle words taken from the shared timeline state, shows each one as a strip on a thumbnail
 * line and as a renderer view inside a container over the video, and writes the list back on save.
 * attach wires views and listeners once. show then loads the words, keeping copies, and registers
 * a player listener whose onPrepared builds the timeline geometry. Scroll, touch and playback
 * callbacks all lead into seekTo, removeStaleViews, refreshWordViews and selectWordAt, which keep
 * the visible views in step with the playhead. Styles load on a background SubtitleLoader that
 * reports back through the handler.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.imageloader.ThumbnailLoader;
import com.rd.imageloader.cache.ImageLoaderConfig;
import com.rd.lib.utils.DeviceInfo;
import com.rd.download.DownloadListener;
import com.rd.download.Downloader;
import com.rd.util.SafeJsonObject;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.adapter.SubtitleAdapter;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.model.FontStyle;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.subtitle.EffectListCallback;
import com.rd.xpkuisdk.subtitle.SubtitleEffectBuilder;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.ui.ColorPicker;
import com.rd.xpkuisdk.ui.PlayerCallback;
import com.rd.xpkuisdk.ui.PopupHelper;
import com.rd.xpkuisdk.ui.SizePicker;
import com.rd.xpkuisdk.ui.SquareView;
import com.rd.xpkuisdk.ui.SubtitleInfo;
import com.rd.xpkuisdk.ui.SubtitleRenderer;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.ui.TimeLine;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.utils.ToastUtil;
import com.rd.xpkuisdk.util.WordSync;
import com.rd.xpkuisdk.videoeditor.widgets.TimeLineSeekListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据[位置+时间]搜tag对应wordinfo
 * 对正在时间轴上跑时的wordinfo是否显示，做精确显示
 */
final class SubtitleEditor {

    private final String tag = "SubTitleHandler";
    private Context context;
    /**
     * Working list of subtitles, filled by loadWords from TimelineState and matched by id
     * everywhere. saveCurrentWord replaces an entry or appends one, and saveAll hands the list
     * back to TimelineState.
     */
    ArrayList<WordInfo> wordList = new ArrayList<WordInfo>();
    /**
     * Copies made with copy() when show loads the words, in the same order as wordList.
     * closeEditor(false) reads them back by index to undo edits.
     */
    private ArrayList<WordInfo> originalWords = new ArrayList<WordInfo>();
    private View rootView;
    /**
     * Set when a strip's range is dragged. onBackPressed treats it as an unsaved change even when
     * WordSync.isSame reports the lists as equal.
     */
    private boolean timeChanged = false;
    /**
     * When true, show skips the slide-in animation, back returns 1 without a prompt, and
     * closeEditor leaves the views, messages and listeners in place.
     */
    private boolean keepAlive;
    private EditorCallback2 player;
    SubtitleListener subtitleListener;

    private FrameLayout container;
    private View mainPanel;
    private View editorPanel;

    private ThumbnailLoader imageLoader;
    private ImageView playButton;
    private int duration;
    private int[] thumbSize;

    TimelineHorizontalScrollView timelineScroll;
    ThumbNailLine thumbNailLine;
    boolean landscape;

    private View stylePanel;
    private View fontPanel;
    private View colorPanel;
    private View sizePanel;
    private TextView hintText;
    EditText inputEdit;
    private RadioGroup styleGroup;
    private RadioGroup colorGroup;
    private SquareView squareYellow, squareWhite, squareBlack;
    TimeLine timeLine;
    private LinearLayout thumbContainer;
    private LinearLayout sizeContainer;

    private ColorPicker colorPicker;
    private GridView fontGrid, effectGrid;

    private ImageView addButton, clearButton;
    ImageView lockButton;
    private TextView timeText, durationText;
    /**
     * Size of the drawing area. show replaces the 1024 defaults with the container's size. Word
     * positions are stored as fractions of these values and turned back into pixels with them.
     */
    private int canvasWidth = 1024, canvasHeight = 1024;
    /**
     * Gates the TextWatcher, so text typed into inputEdit reaches the view and the word only while
     * the edit panel is open.
     */
    boolean textEditing = false;
    /**
     * Mirrors the lock button. It is toggled in the lock click handler and cleared when the edit
     * panel opens or a tab is chosen.
     */
    private boolean locked;
    private SubtitleAdapter adapter = null;
    SubtitleRenderer currentSubtitleView;
    SizePicker sizePicker;
    private Button confirmButton;
    private SubtitleLoader loaderTask;

    private View anchorView, toolbarView;
    private ViewTreeObserver.OnGlobalLayoutListener anchorLayoutListener;
    private ViewTreeObserver.OnGlobalLayoutListener panelLayoutListener;
    private TextWatcher inputWatcher;

    /**
     * what codes for the handler: MSG_NOTIFY refreshes the grid adapter, and MSG_LOAD_ICONS
     * redraws the style icons.
     */
    private final int MSG_NOTIFY = 5665;
    private final int MSG_LOAD_ICONS = 5689;
    /**
     * Handles UI refresh requests sent from SubtitleLoader and from the download callback. release
     * sets this field to null, so the background code copies it into a local and checks for null
     * before sending.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_ICONS:
                    adapter.refreshIcons(fontGrid);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The three colour squares share this listener. setWordColorForId maps the clicked view's id
     * to a stroke colour.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setWordColorForId(v.getId());
        }
    };
    private TextView addLabel;
    private View loadingView;
    private AdGridController fontPicker;
    /**
     * The word being added or edited. Existing words are copied into it with new WordInfo(wi), so
     * edits stay off wordList until saveCurrentWord stores it back by id.
     */
    WordInfo currentWord;

    DisplayMetrics screenMetrics;
    /**
     * One-shot flag set by showEditorPanel. The anchor's layout listener clears it on its next
     * pass and moves the edit container for the keyboard.
     */
    boolean keyboardWatching = false;
    int bottomOffset = 0;

    /**
     * True from the moment the add button creates a new word until saveEdit or removeViewFor ends
     * it. While true, seekTo and onProgress stretch the word's end to follow playback.
     */
    boolean editing = false;
    private boolean visible = false; //跳转片段时，判断是否被隐藏
    /**
     * Id of a word whose view refreshWordViews and removeStaleViews must leave in place. It is
     * reset to 0 after a save or a removal.
     */
    private int selectedId = 0;
    /**
     * Set through setEditing. While true, the close or apply button shows a wait message instead
     * of applying the edit.
     */
    private boolean busy = false;

    /**
     * Only stores the collaborators. attach must run before show or any listener, because every
     * view field is looked up there.
     */
    public SubtitleEditor(View anchorView, SubtitleListener listener, EditorCallback2 player, FrameLayout container_, View toolbarView, TextView timer) {
        this.subtitleListener = listener;
        this.anchorView = anchorView;
        this.toolbarView = toolbarView;
        this.timeText = timer;

        this.player = player;
        this.container = container_;
    }

    /**
     * A choice equal to the default-font string resets the renderer to the default font and
     * highlights entry 0. Any other value is passed to setFont as a font path.
     */
    private AdGridController.ItemActionListener fontSelectListener = new AdGridController.ItemActionListener() {
        @Override
        public void onItemSelected(String font, int position) {
            if (currentSubtitleView != null) {
                if (font.equals(context.getString(R.string.default_font))) {
                    currentSubtitleView.useDefaultFont(true);
                    fontPicker.adapter.select(0);
                } else {
                    currentSubtitleView.setFont(font);
                }
            }
        }
    };

    /**
     * Applies the font named in the "ttf_item" extra. This happens only while the font panel is
     * open and a renderer is being edited, so broadcasts that arrive at other times are dropped.
     */
    public BroadcastReceiver fontReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String font = intent.getStringExtra("ttf_item");
            if (!TextUtils.isEmpty(font) && currentSubtitleView != null && fontPanel.getVisibility() == View.VISIBLE) {
                currentSubtitleView.setFont(font);
            }
        }
    };

    /**
     * After a style finishes downloading at the given grid position, and while the edit panel is
     * open, the current word takes that style's id. Its view is then rebound and the style
     * applied, so the new style shows at once.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("downloaded_item_position", -1);
            if (-1 != position && editorPanel.getVisibility() == View.VISIBLE) {
                if (currentWord != null) {
                    IconItem item = adapter.getStyle(position);
                    if (item != null) {
                        currentWord.setStyleId(item.styleId);
                    }
                }
                bindCurrentWord();
                applyStyle(position, currentWord);
            }
        }
    };

    /**
     * Looks up the views and wires the listeners. In landscape the add, label and confirm controls
     * come from the toolbar, a lock button exists, and the grids get 8 and 3 columns. In portrait
     * the controls come from the root view, along with the duration label. It ends by watching the
     * anchor's layout to detect the soft keyboard.
     */
    public final void attach(View view, boolean landscape) {
        this.rootView = view;
        rootView.requestLayout();
        this.landscape = landscape;

        fontGrid = (GridView) rootView.findViewById(R.id.horizontal_font_lv);
        colorPicker = (ColorPicker) rootView.findViewById(R.id.color_picker);
        effectGrid = (GridView) rootView.findViewById(R.id.effect_grid);
        if (landscape) {
            this.addButton = (ImageView) toolbarView.findViewById(R.id.add_subtitle_ib);
            this.addLabel = (TextView) toolbarView.findViewById(R.id.add_label_tv);
            this.confirmButton = (Button) toolbarView.findViewById(R.id.confirm_show_bt);

            lockButton = (ImageView) rootView.findViewById(R.id.lock_bt);

            // Each press flips the lock state, tells the listener and swaps the background to
            // match the new state.
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (locked) {
                        subtitleListener.setLocked(false);
                        lockButton.setBackgroundResource(R.drawable.unlocked_bg_selector);
                    } else {
                        subtitleListener.setLocked(true);
                        lockButton.setBackgroundResource(R.drawable.locked_bg_selector);
                    }
                    locked = !locked;
                }
            });
            fontGrid.setNumColumns(8);

            colorPicker.setLandscape(landscape);
            colorPicker.initColors();

            effectGrid.setNumColumns(3);
        } else {
            this.addButton = (ImageView) rootView.findViewById(R.id.add_subtitle_ib);
            this.addLabel = (TextView) rootView.findViewById(R.id.add_label_tv);
            this.confirmButton = (Button) rootView.findViewById(R.id.confirm_show_bt);
            durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        }
        // Thumbnail cache settings: images are stored as PNG under the image cache path, with a
        // tenth of memory set aside for the in-memory cache.
        ImageLoaderConfig configuration = new ImageLoaderConfig(view.getContext(), PathUtil.getImageCachePath());
        configuration.compressFormat = Bitmap.CompressFormat.PNG;
        configuration.setMemoryCachePercent(0.1f);
        imageLoader = new ThumbnailLoader(view.getContext(), 252, 222);
        imageLoader.setCacheConfig(view.getContext(), configuration);

        // Every later resource and system-service lookup uses this context, so it must be set
        // before show or any listener runs.
        context = rootView.getContext();

        mainPanel = rootView.findViewById(R.id.subtitle_control_layout);
        editorPanel = rootView.findViewById(R.id.sub_editor_panel);

        addButton.setOnClickListener(addClickListener);

        this.playButton = (ImageView) rootView.findViewById(R.id.play_stop_ib);
        this.stylePanel = rootView.findViewById(R.id.line_spacing_menu);
        this.fontPanel = rootView.findViewById(R.id.sub_options_menu);
        this.colorPanel = rootView.findViewById(R.id.font_list_layout);
        this.sizePanel = rootView.findViewById(R.id.size_layout);
        this.clearButton = (ImageView) rootView.findViewById(R.id.clear_input_ib);
        this.hintText = (TextView) rootView.findViewById(R.id.btn_apply);
        hintText.setOnClickListener(closeClickListener);
        this.inputEdit = (EditText) rootView.findViewById(R.id.subtitle_input_et);
        this.styleGroup = (RadioGroup) rootView.findViewById(R.id.title_styles_rg);
        styleGroup.setOnCheckedChangeListener(styleChangeListener);
        this.timelineScroll = (TimelineHorizontalScrollView) rootView.findViewById(R.id.scroll_view);

        timelineScroll.init();
        this.thumbContainer = (LinearLayout) rootView.findViewById(R.id.fl_thumb_view);
        this.thumbNailLine = (ThumbNailLine) rootView.findViewById(R.id.thumb_container);

        colorPicker.setListener(colorChangeListener);
        this.colorGroup = (RadioGroup) rootView.findViewById(R.id.color_rg);
        colorGroup.setOnCheckedChangeListener(colorCheckListener);
        this.squareWhite = (SquareView) rootView.findViewById(R.id.color_sv_white);
        this.squareYellow = (SquareView) rootView.findViewById(R.id.color_sv_yellow);
        this.squareBlack = (SquareView) rootView.findViewById(R.id.color_sv_black);
        squareBlack.setOnClickListener(colorClickListener);
        squareYellow.setOnClickListener(colorClickListener);
        squareWhite.setOnClickListener(colorClickListener);

        clearButton.setOnClickListener(clearClickListener);

        this.sizePicker = (SizePicker) rootView.findViewById(R.id.size_picker);
        this.timeLine = (TimeLine) rootView.findViewById(R.id.time_line);
        this.sizeContainer = (LinearLayout) rootView.findViewById(R.id.view_switcher);
        timeLine.setListener(timeLineListener);

        timelineScroll.setSeekListener(scrollListener);
        timelineScroll.setScrollListener(timelineListener);
        fontGrid.setOnItemClickListener(itemClickListener);
        thumbNailLine.setListener(thumbListener);

        loadingView = rootView.findViewById(R.id.pb_loading);
        confirmButton.setOnClickListener(wordClickListener);

        final View theView = anchorView;
        final View contentView = rootView.findViewById(R.id.fl_thumbnail);
        // Fires on every layout pass of the anchor's tree. It detects the keyboard by comparing
        // the root height with the bottom of the visible frame. A gap above 100 px counts as the
        // keyboard being shown.
        anchorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (isShowing() && SubtitleEditor.this.landscape) {
                    // In landscape the lock button is disabled while the keyboard is up. For
                    // example, a root height of 1920 and a visible bottom of 1100 give a gap of
                    // 820, so the button is made unclickable.
                    Rect r = new Rect();
                    theView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = theView.getRootView().getHeight();
                    int heightDifference = screenHeight - (r.bottom);
                    // 软键盘弹出时锁定按钮不可点
                    if (heightDifference > 100) {
                        lockButton.setClickable(false);
                    } else {
                        lockButton.setClickable(true);
                    }
                }
                // Runs once after showEditorPanel. h2 is the highest top the thumbnail area may
                // have and still sit above the keyboard. For example, 1920 - 820 - 300 - 0 = 800.
                // If the area's top is at 1200, the edit container is moved up to y = 800.
                if (isShowing() && keyboardWatching) {
                    keyboardWatching = false;
                    Rect r = new Rect();
                    theView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = theView.getRootView().getHeight();
                    int heightDifference = screenHeight - (r.bottom);
                    if (heightDifference > 100) {
                        int[] xy = new int[2];
                        contentView.getLocationInWindow(xy);

                        View theparentView = theView.findViewById(R.id.sub_edit_container);
                        int h2 = screenMetrics.heightPixels - heightDifference - contentView.getHeight() - bottomOffset;
                        if (xy[1] > h2) {
                            theparentView.setY(h2);
                        }
                        if (inputEdit.getVisibility() == View.VISIBLE) {
                            // The 150 ms delay lets the keyboard settle before the whole input
                            // text is selected, so typing replaces it.
                            inputEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputEdit.selectAll();
                                    inputEdit.setSelectAllOnFocus(true);
                                }
                            }, 150);
                        }
                    } else {
                        // With no keyboard, the edit container is pinned so its bottom sits at the
                        // screen's bottom edge, less bottomOffset.
                        View theparentView = theView.findViewById(R.id.sub_edit_container);
                        theparentView.setY(screenMetrics.heightPixels - theparentView.getHeight() - bottomOffset);
                    }
                }
            }
        };
        theView.getViewTreeObserver().addOnGlobalLayoutListener(anchorLayoutListener);
        // The anchor listener, onPrepared and the size math read these metrics.
        screenMetrics = DeviceInfo.getDisplayMetrics();
    }

    /**
     * Forwards the resume to the style adapter. Before show creates the adapter there is nothing
     * to resume.
     */
    final void resume() {
        refresh();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.onResume();
        }
    }

    final void pause() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    /**
     * Frees the thumbnails, stops watching the anchor's layout and drops pending icon redraws. The
     * handler is then set to null, so background work that finishes later skips its UI messages.
     */
    final void release() {
        if (thumbNailLine != null) {
            thumbNailLine.recycle(true);
            thumbNailLine = null;
        }
        if (anchorView != null) {
            this.anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(anchorLayoutListener);
        }
        handler.removeMessages(MSG_LOAD_ICONS);
        handler = null;
    }

    /**
     * Sets the colour as the stroke colour of the renderer under edit, not its text colour. The
     * white choice passes 0.
     */
    private void setWordColor(int rgb) {
        if (currentSubtitleView != null) {
            currentSubtitleView.setStrokeColor(rgb);
        }
    }

    /**
     * Drops the entry with this id. An unknown id gives -1 and leaves the list unchanged.
     */
    private void removeWord(int tag) {
        int index = indexOfWord(tag);
        if (index >= 0 && index <= wordList.size() - 1) {
            wordList.remove(index);
        }
    }

    /**
     * Rebuilds wordList from TimelineState and calls refreshState on each entry. Backups are made
     * only when clearOld is true. The discard path in onBackPressed passes false, so the copies
     * taken at show time survive for closeEditor to restore from.
     */
    private void loadWords(boolean clearOld) {
        wordList.clear();
        if (clearOld) {
            originalWords.clear();
        }
        ArrayList<WordInfo> words = TimelineState.getInstance().getWords();
        wordList.clear();

        int size = words.size();
        for (int i = 0; i < size; i++) {
            WordInfo wi = words.get(i);
            wi.refreshState();
            wordList.add(wi);
            if (clearOld)
                originalWords.add(wi.copy());
        }
    }

    /**
     * Opens the editor over the given container. It resets the shared style state, loads and backs
     * up the words, shows the main panel, and registers the playback listener before seeking to 0.
     * Each call creates a new style adapter and font grid controller, then starts the style loader
     * through loadIcons.
     */
    public final void show(FrameLayout content, boolean keepAlive) {
        this.container = content;
        this.keepAlive = keepAlive;
        editing = false;
        // The container must already be measured. Its size becomes the canvas for every conversion
        // between ratios and pixels.
        canvasWidth = container.getWidth();
        canvasHeight = container.getHeight();
        // The instance is fetched before the static reset, the same order used before each static
        // call on the bridge in this class.
        LegacyRenderBridge.getInstance();
        LegacyRenderBridge.reset();
        loadWords(true);// 备份原对象
        rootView.setVisibility(View.VISIBLE);
        if (!keepAlive) {
            rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
        }
        visible = true;
        editorPanel.setVisibility(View.GONE);
        if (landscape) {
            subtitleListener.setPreviewEnabled(false);
            addButton.setVisibility(View.VISIBLE);
            addLabel.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);

        setPlayIcon(R.drawable.player_play_selector);
        addLabel.setText(R.string.add_subtitle);

        if (player != null) {
            player.addPlaybackListener(playerListener);
            player.seekTo(0);
        }
        thumbNailLine.clearItems();
        thumbNailLine.setEditable(true);

        playButton.setOnClickListener(playClickListener);

        // Removes the listener added by the previous show, so repeated shows do not stack layout
        // listeners on the panel.
        if (panelLayoutListener != null) {
            editorPanel.getViewTreeObserver().removeGlobalOnLayoutListener(panelLayoutListener);
        }
        panelLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                editorPanel.getWindowVisibleDisplayFrame(r);
                if (editorPanel.getVisibility() == View.VISIBLE) {
                    int kb = r.bottom;
                    int h = screenMetrics.heightPixels;
                }
            }
        };
        editorPanel.getViewTreeObserver().addOnGlobalLayoutListener(panelLayoutListener);
        addButton.setImageResource(R.drawable.color_add_selector);

        adapter = new SubtitleAdapter(context, true);
        fontGrid.setAdapter(adapter);
        loadIcons(false);

        fontPicker = new AdGridController(effectGrid, fontSelectListener);

        refresh();
    }

    /**
     * The confirm button deletes the word under the playhead. The view is looked up by the word's
     * id and may be null when it is not attached, which removeViewFor handles by id. The buttons
     * are then updated for whatever now lies at that time.
     */
    private View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int time = timelineScroll.getProgress();
            currentWord = findWordAt(time);
            if (currentWord != null) {
                // 移除
                SubtitleRenderer subColor = (SubtitleRenderer) container.findViewById(currentWord.getId());
                removeViewFor(subColor, currentWord.getId());
                currentWord = null;
            }

            selectWordAt(time);
        }
    };

    /**
     * Shows the size label with two decimals, for example 1.5 becomes "1.50".
     */
    private void showScale(double ratio) {
        timeLine.setLabel(String.format("%.2f", ratio));
    }

    /**
     * Touch down while a new subtitle is being added ends it at the player's current position.
     * Otherwise a touch seeks the player and resyncs the views, the time label and the buttons to
     * the scroll position.
     */
    private TimelineScrollListener timelineListener = new TimelineScrollListener() {
        @Override
        public void onTouchDown() {
            if (isShowing()) {
                player.showPausedState();
                if (editing) {  //点击完成标签时，走编辑完成时的逻辑
                    saveEdit(-1);
                } else {
                    int time = timelineScroll.getProgress();
                    player.seekTo(time);

                    removeStaleViews(time);
                    refreshWordViews(time);
                    updateTimeLabel(time);
                    selectWordAt(time);
                }
            }
        }

        @Override
        public void onTouchUp() {
            if (isShowing()) {
                int time = timelineScroll.getProgress();
                player.seekTo(time);
                removeStaleViews(time);
                refreshWordViews(time);
                updateTimeLabel(time);
                selectWordAt(time);
            }
        }

        @Override
        public void onScrollStopped() {
            // Other code also calls this directly, as the routine that finishes the scroll and
            // resyncs everything to the playhead.
            if (isShowing()) {
                timelineScroll.finishScroll();
                int time = timelineScroll.getProgress();
                removeStaleViews(time);
                refreshWordViews(time);
                updateTimeLabel(time);
                selectWordAt(time);
            }
        }
    };

    /**
     * Tapping a style cell applies that style to the word being edited. A style not yet downloaded
     * starts its download instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            applyStyle(position, currentWord);
        }
    };

    /**
     * Landscape uses the short format and clamps negative times to 0. Portrait writes the full
     * format into the duration label.
     */
    private void updateTimeLabel(int time) {
        if (landscape) {
            timeText.setText(TimeFormat.format(time < 0 ? 0 : time));
        } else {
            durationText.setText(TimeFormat.formatFull(time));
        }
    }

    /**
     * Looks up the word at the time and updates the buttons to match. It returns null when no word
     * covers the time.
     */
    final WordInfo selectWordAt(int time) {
        WordInfo wi = findWordAt(time);
        updateButtons(wi);
        return wi;
    }

    /**
     * Has no effect while a new subtitle is being added. The label text set here decides which
     * branch addClickListener takes next: add_subtitle adds, label_modify edits the selected word.
     */
    private void updateButtons(WordInfo wi) {
        if (editing == false) {
            if (wi != null) {
                addButton.setImageResource(R.drawable.add_progress_selector);

                confirmButton.setVisibility(View.VISIBLE);
                addLabel.setText(R.string.label_modify);
                hintText.setText(R.string.btn_delete2);

                thumbNailLine.selectItem(wi.getId());
            } else {
                addLabel.setText(R.string.add_subtitle);
                addButton.setImageResource(R.drawable.color_add_selector);
                confirmButton.setVisibility(View.GONE);
                hintText.setText(R.string.alert_add);
                thumbNailLine.clearSelection();
            }
        }
    }

    /**
     * Ends an add. A negative now means the player's current position is used as the end.
     * saveCurrentWord only stores the word when a renderer view exists, and it then takes start
     * and end from the strip, replacing the end set just before.
     */
    private void saveEdit(long now) {
        if (currentWord != null) {
            editing = false;
            thumbNailLine.setAdding(editing);
            stopPlayback();
            currentWord.setEnd(now < 0 ? player.getCurrentPosition() : now);

            saveCurrentWord(false);
            int end = (int) currentWord.getEnd();

            thumbNailLine.updateItem(currentWord.getId(), (int) currentWord.getStart(), end);

            // If the word reached wordList, its strip gets the final text. Otherwise the strip
            // left by the add is removed.
            if (currentSubtitleView != null) {
                if (hasWord(currentSubtitleView.getId()))
                    thumbNailLine.setItemText(currentWord.getId(), currentWord.getText());
                else
                    thumbNailLine.removeItem(currentSubtitleView.getId());
                currentSubtitleView.recycle();
                currentSubtitleView = null;
            }

            // 添加完成后定位到字幕结束处，超出时长时退到结束前20毫秒
            int position = end + 0;
            // For example, an end of 10000 with a duration of 10000 seeks to 9980.
            if (position >= player.getDuration()) {
                position = player.getDuration() - 20;
            }
            player.seekTo(position);
            currentWord = null;
            // currentWord is already null here, so seekTo only scrolls and refreshes without
            // stretching any word.
            seekTo(position);
        }
    }

    private void startPlayback() {
        // The play icon is switched here and in stopPlayback, so it stays in step with the player
        // state this class requests.
        player.startPlayback();
        setPlayIcon(R.drawable.player_stop_selector);
    }

    private void stopPlayback() {
        player.showPausedState();
        setPlayIcon(R.drawable.player_play_selector);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Linear search by id over the working list.
     */
    private boolean hasWord(int tag) {
        boolean bret = false;
        for (int i = 0; i < wordList.size(); i++) {
            WordInfo wi = wordList.get(i);
            if (wi.getId() == tag) {
                bret = true;
                break;
            }
        }
        return bret;
    }

    /**
     * Returns the position of the first entry with this id, or -1 when there is none.
     */
    private int indexOfWord(int tag) {
        int index = -1;
        int c = 0;
        for (WordInfo wi : wordList) {
            if (tag == wi.getId()) {
                index = c;
                break;
            }
            c++;
        }
        return index;
    }

    /**
     * Builds effects from the working list, using the canvas size so stored ratios map onto the
     * requested output size. Results are delivered through the callback.
     */
    public final void buildEffects(int width, int height, EffectListCallback callback) {
        new SubtitleEffectBuilder(context, wordList, canvasWidth, canvasHeight).renderEffects(width, height, callback);
    }

    /**
     * Same input as buildEffects, but the effect list is returned directly.
     */
    public final ArrayList<SubtitleEffectsObject> getEffects(int width, int height) {
        return new SubtitleEffectBuilder(context, wordList, canvasWidth, canvasHeight).buildEffects(width, height);
    }

    /**
     * Points currentSubtitleView at the view for currentWord. An attached view with the word's id
     * is reused; otherwise a new one is created. It then syncs the style selection, deletion,
     * editability and font.
     */
    private void bindCurrentWord() {
        currentSubtitleView = (SubtitleRenderer) container.findViewById(currentWord.getId());
        if (currentSubtitleView == null) {
            currentSubtitleView = createWordView(currentWord);
            // The new view is added through a posted runnable. Until it runs, the field points at
            // a view that is not yet attached. The runnable rereads the field, so a view cleared
            // in the meantime is not added.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentSubtitleView != null) {
                        container.addView(currentSubtitleView);
                    }
                }
            }, 0);
        } else {
            currentSubtitleView.setVisibility(View.VISIBLE);
            // Re-applies the view's own text, the same refresh refreshWordViews uses for views
            // already on screen.
            currentSubtitleView.setText(currentSubtitleView.getText());
        }
        WordInfo wi = currentWord;
        // Checks the grid cell whose style matches the word. This is skipped while the adapter is
        // still empty.
        if (adapter.getCount() > 0) {
            adapter.setChecked(adapter.indexOfStyle(wi.getStyleId()));
        }
        // Deleting from the view removes its strip and its word by the view's id, and closes the
        // edit panel.
        currentSubtitleView.setDeleteListener(new SubtitleRenderer.DeleteListener() {
            @Override
            public void onDelete(SubtitleRenderer view) {
                removeViewFor(view, -1);
            }
        });
        currentSubtitleView.setEditable(true);
        if (!TextUtils.isEmpty(currentWord.getFont())) {
            currentSubtitleView.setFont(currentWord.getFont());
        }
    }

    //删除新添加的word会走到 TimelineScrollListener位置发生变化导致点击事件异常
    private PlayerCallback thumbListener = new PlayerCallback() {
        // A drag on the thumbnail line resyncs everything to the playhead, the same way a finished
        // scroll does.
        @Override
        public void onStart() {
            timelineListener.onScrollStopped();
        }

        // A strip's range was dragged to [in, out]. The change is marked for the back check,
        // playback is paused, and the times are written straight into the word. Views are then
        // shown as they stand at the middle of the new range.
        @Override
        public void onUpdate(int tag, int in, int out) {
            timeChanged = true;
            if (player != null) {
                player.showPausedState();
            }
            int index = indexOfWord(tag);
            if (index >= 0) {
                WordInfo wi = wordList.get(index);
                if (wi != null && tag == wi.getId()) {
                    wi.setStart((long) in);
                    wi.setEnd((long) out);
                    wordList.set(index, wi);
                    showWordsAt(wi);
                }
            }
        }

        // A strip was tapped. While the edit tip is still due, only the tip is shown. Otherwise
        // the word is copied into currentWord, every overlay view is cleared, and just that word's
        // view is bound for dragging, without opening the edit panel.
        @Override
        public void onSeek(int tag) {
            if (player != null) {
                player.showPausedState();
            }
            if (ContextHolder.shouldShowEditTip()) {
                int[] ll = thumbNailLine.getItemBounds(tag);
                if (ll != null) {
                    ThumbNailLine line = thumbNailLine;
                    int left = ll[0];
                    // The tip is centred over the strip. With bounds of 200 and 400 the x is (400
                    // + 200) / 2 = 300. Dismissing it records that the tip was seen.
                    PopupHelper.show(line, 120, (ll[1] + left) / 2, new PopupHelper.ClickListener() {
                        @Override
                        public void onClick() {
                            ContextHolder.setEditTipShown();
                        }
                    }, R.string.click_edit_tip);
                }
            } else {
                int index = indexOfWord(tag);
                if (index >= 0 && index < wordList.size()) {
                    WordInfo wi = wordList.get(index);
                    currentWord = new WordInfo(wi);  //edit字幕
                    updateButtons(currentWord);

                    container.removeAllViews();
                    if (currentSubtitleView != null) {
                        currentSubtitleView.recycle();
                        currentSubtitleView = null;
                    }
                    bindCurrentWord();
                }
            }
        }
    };

    /**
     * The colour picker sets the text colour of the view under edit. Stroke colour comes from the
     * colour squares instead.
     */
    private ColorPicker.ColorChangeListener colorChangeListener = new ColorPicker.ColorChangeListener() {
        @Override
        public void onColorChanged(int index, int rgb) {
            if (currentSubtitleView != null) {
                currentSubtitleView.setTextColor(rgb);
            }
        }
    };

    private EditorCallback2.PlayerListener playerListener = new EditorCallback2.PlayerListener() {
        @Override
        public void onCompleted() {
            // At the end of playback the timeline scrolls to the end of the line and the label
            // shows the full duration.
            scrollTo((int) thumbNailLine.getLineWidth());

            updateTimeLabel(duration);
            playButton.setImageResource(R.drawable.player_play_selector);
        }

        // Sets up the timeline once the media is ready. It reads the duration, computes where time
        // zero sits, loads thumbnails to get the line's size, and lays out the line and its
        // container with margins. After a short delay it places the word strips.
        @Override
        public void onPrepared() {
            if (player != null) {
                player.dismissLoading();
            }
            final EnhanceVideoEditor mediaObject = player.getEditor();
            duration = mediaObject.getDuration();
            int halfWidth;
            if (landscape) {
                // Time zero is offset from the screen's middle by the play button's width, and in
                // landscape by a further 65 dp. For example, on a 1080 px portrait screen with a
                // 120 px button the offset is 540 - 120 = 420.
                halfWidth = screenMetrics.widthPixels / 2;
                timelineScroll.setStartOffset(halfWidth - playButton.getWidth() - DeviceInfo.dpToPx(65.0f));
            } else {
                halfWidth = screenMetrics.widthPixels / 2;
                timelineScroll.setStartOffset(halfWidth - playButton.getWidth());
            }

            // loadThumbnails returns the line's width and height in that order. The width also
            // bounds the add checks in canAddAt.
            thumbSize = thumbNailLine.loadThumbnails(mediaObject, timelineScroll.getStartOffset());
            timelineScroll.setLineWidth(thumbSize[0]);
            // 刻度
            timelineScroll.setDuration(mediaObject.getDuration());

            // The margins let the line scroll until its start reaches the start offset and its end
            // reaches the middle of the screen. The container is as wide as the line plus both
            // margins, so the full range can scroll.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize[0] + thumbNailLine.getPadding() * 2, thumbSize[1]);
            /* start : left space  ||  end : right space */
            lp.setMargins(timelineScroll.getStartOffset() - thumbNailLine.getPadding(), 0, halfWidth - thumbNailLine.getPadding(), 0);
            thumbNailLine.setLayoutParams(lp);

            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(lp.width + lp.leftMargin + lp.rightMargin, lp.height);
            pp.setMargins(0, 0, 0, 0);
            thumbContainer.setLayoutParams(pp);

            thumbNailLine.setScreenOffset(halfWidth + timelineScroll.getStartOffset());
            // The 200 ms delay defers placing the strips until after the new layout params. The
            // strips then go in, loading is hidden, the view returns to time zero, and the drag
            // tip may appear in portrait.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<SubtitleInfo> thumbOverList = new ArrayList<SubtitleInfo>();

                    int count = wordList.size();
                    for (int loop = 0; loop < count; loop++) {
                        WordInfo wi = wordList.get(loop);
                        SubtitleInfo info = new SubtitleInfo(wi);
                        info.setText(wi.getText());
                        thumbOverList.add(info);
                    }
                    thumbNailLine.setItems(thumbOverList);

                    loadingView.setVisibility(View.GONE);
                    seekTo(0);
                    selectWordAt(0);
                    thumbNailLine.setScrollPosition(timelineScroll.getScrollX());
                    if (ContextHolder.shouldShowDragTip() && !landscape) {
                        PopupHelper.show(thumbNailLine, 120, thumbNailLine.getPadding(), new PopupHelper.ClickListener() {
                            @Override
                            public void onClick() {
                                ContextHolder.setDragTipShown();
                            }
                        }, R.string.drag_time);
                    }
                }
            }, 200);
        }

        // While adding, seekTo stretches the new word with playback. Once past the word's start, a
        // position where canAddAt refuses the word ends the add at that position.
        @Override
        public void onProgress(int position, int duration) {
            seekTo(position);
            if (editing && currentWord.getStart() < position
                    && !thumbNailLine.canAddAt(position, SubtitleEditor.this.duration, thumbSize[0], -1, -1)) {
                saveEdit((long) position);
            }
        }
    };

    /**
     * Size ruler callbacks. Each one with tag false maps the ruler index to a scale; tag true
     * events are ignored.
     */
    private TimeLineSeekListener timeLineListener = new TimeLineSeekListener() {
        @Override
        public final void onProgressChanged(int index, boolean tag) {
            if (!tag) {
                setSizeFromIndex(index);
            }
        }

        @Override
        public final void onStopTracking(int index, boolean tag) {
            if (!tag) {
                setSizeFromIndex(index);
            }
        }

        @Override
        public final void onStartTracking(int index, boolean tag) {
            if (!tag) {
                setSizeFromIndex(index);
            }
        }
    };
    /**
     * Timeline scroll callbacks. Each keeps the thumbnail line's scroll offset in step. When tag
     * is false they also seek the player and resync the views and the label. The buttons follow
     * the new time in every case.
     */
    private TimeLineSeekListener scrollListener = new TimeLineSeekListener() {
        @Override
        public final void onProgressChanged(int dx, boolean tag) {
            if (isShowing()) {
                thumbNailLine.setScrollPosition(timelineScroll.getScrollX());
                int time = timelineScroll.getProgress();
                if (!tag) {
                    if (player != null) {
                        player.seekTo(time);
                    }

                    removeStaleViews(time);
                    refreshWordViews(time);
                    updateTimeLabel(time);
                }
                selectWordAt(time);
            }
        }

        @Override
        public final void onStopTracking(int dx, boolean tag) {
            if (isShowing()) {
                int time = timelineScroll.getProgress();
                thumbNailLine.setScrollPosition(timelineScroll.getScrollX());
                if (!tag) {
                    if (player != null) {
                        player.seekTo(time);
                    }
                }

                removeStaleViews(time);
                refreshWordViews(time);
                updateTimeLabel(time);
                selectWordAt(time);
            }
        }

        @Override
        public final void onStartTracking(int dx, boolean tag) {
            // Starting a drag also pauses playback, so the video does not run while the user
            // scrubs.
            if (isShowing()) {
                int time = timelineScroll.getProgress();
                thumbNailLine.setScrollPosition(timelineScroll.getScrollX());
                if (!tag) {
                    if (player != null) {
                        player.showPausedState();
                        player.seekTo(time);
                    }

                    removeStaleViews(time);
                    updateTimeLabel(time);
                }
                selectWordAt(time);
            }
        }
    };

    /**
     * Reflects the visible flag. show and showEditorPanel set it; closeEditor and onBackPressed
     * clear it.
     */
    public final boolean isShowing() {
        return visible;
    }

    /**
     * Shows the views as they stand at the middle of the word's range. For example, a start of
     * 2000 and an end of 5000 give 3500.
     */
    private void showWordsAt(WordInfo wi) {
        if (wi != null) {
            int middle = (int) ((wi.getEnd() - wi.getStart()) / 2L + wi.getStart());
            refreshWordViews(middle);
            removeStaleViews(middle);
        }
    }

    /**
     * Brings the overlay in line with the time. A word whose range contains the time, ends
     * included, gets a view created or refreshed. A word outside the time has its view removed and
     * recycled, unless its id is selectedId.
     */
    private void refreshWordViews(int time) {
        int size = wordList.size();
        for (int loop = 0; loop < size; loop++) {
            WordInfo wi = wordList.get(loop);
            int tag = wi.getId();

            SubtitleRenderer view = (SubtitleRenderer) container.findViewById(tag);
            if (wi.getStart() <= time && time <= wi.getEnd()) {
                if (view == null) {
                    SubtitleRenderer v2 = createWordView(wi);
                    container.addView(v2);
                } else {
                    view.setText(view.getText());
                }
            } else {
                if (view != null && tag != selectedId) {
                    container.removeView(view);
                    view.recycle();
                }
            }
        }
    }

    /**
     * Children are visited from last to first, so removing one does not shift the ones still to be
     * visited. v is set to null after a removal, so later words cannot match the view again.
     */
    private void removeStaleViews(int time) {
        int count = container.getChildCount();
        for (int loop = count - 1; loop >= 0; loop--) {
            View v = container.getChildAt(loop);

            for (int c2 = 0; c2 < wordList.size(); c2++) {
                WordInfo wi = wordList.get(c2);
                if (wi != null && v != null && v.getId() == wi.getId()
                        && (wi.getStart() > time || time > wi.getEnd()) && v.getId() != selectedId) {
                    container.removeView(v);
                    ((SubtitleRenderer) v).recycle();
                    v = null;
                }
            }
        }
    }

    /**
     * Returns the first word in list order whose range, widened by 5 ms on each side, holds the
     * time. For example, a word from 1000 to 3000 matches times 995 through 3004.
     */
    public final WordInfo findWordAt(int time) {
        WordInfo result = null;
        for (WordInfo wi : wordList) {
            if (((wi.getStart() - 5) <= time) && (time < (wi.getEnd() + 5))) {
                result = wi;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a renderer for a word from its style. A word with no text shows the style's sample
     * text, and a text colour of -1 takes the style's colour. The view takes the word's id, so it
     * can be found again with findViewById. It also sets inputEdit's text or hint as a side
     * effect.
     */
    private SubtitleRenderer createWordView(WordInfo wi) {
        // The center is stored as fractions of the canvas. For example, (0.5, 0.8) on 1080 x 1920
        // gives (540, 1536).
        int left = (int) (wi.getCenter()[0] * canvasWidth);
        int top = (int) (wi.getCenter()[1] * canvasHeight);
        LegacyRenderBridge.getInstance();
        IconItem item = LegacyRenderBridge.getStyle(wi.getStyleId());
        item.extra = wi.getExtra();
        String text = "";
        int textColor = -1;
        FontStyle mFontStyle = item.getFontStyle();
        if (mFontStyle != null) {
            text = TextUtils.isEmpty(wi.getText()) ? mFontStyle.getText() : wi.getText();
            textColor = wi.getTextColor() == -1 ? mFontStyle.getColor() : wi.getTextColor();
        }

        if (TextUtils.isEmpty(wi.getText())) {
            inputEdit.setHint(R.string.btn_modify);
        } else {
            if (mFontStyle != null) {
                inputEdit.setText(wi.getText());
            }
        }

        // The first animation frame, if the style has any, gives the initial frame path.
        String framePath = item.frames.size() > 0 ? item.frames.valueAt(0).path : null;

        SubtitleRenderer dv = new SubtitleRenderer(container.getContext(), wi.getTextColor(), text, textColor, wi.getFont(), wi.getScale(),
                new Point(canvasWidth, canvasHeight), new Point(left, top), wi.getAngle(), wi.getTextStyle(), item,
                framePath);
        // Clicking a view opens the edit panel on a copy of its word, but only while the panel is
        // closed. A view whose word is no longer in the list is ignored.
        dv.setClickListener(new SubtitleRenderer.ClickListener() {
            @Override
            public void onClick(SubtitleRenderer dv) {
                if (player != null) {
                    player.showPausedState();
                }
                if (editorPanel.getVisibility() != View.VISIBLE) {
                    thumbNailLine.setCurrent(dv.getId());
                    int index = indexOfWord(dv.getId());
                    WordInfo wi = index != -1 ? wordList.get(index) : null;
                    if (wi != null) {
                        currentWord = new WordInfo(wi);// 编辑对象
                        if (currentWord != null) {
                            showEditorPanel(true);
                            inputEdit.setText(currentWord.getText());
                        }
                    }
                }
            }
        });
        // Left and top are stored as fractions of the canvas and are turned back into pixels for
        // the initial layout.
        Double lf = canvasWidth * wi.getLeftRatio();
        Double tp = canvasHeight * wi.getTopRatio();

        int x = lf.intValue();
        int y = tp.intValue();

        dv.setId(wi.getId());
        dv.layout(x, y, dv.getWidth() + x, dv.getHeight() + y);

        return dv;
    }

    /**
     * Starts the loader only when the adapter has no styles yet. The now flag makes the loader
     * replay the add click once styles exist.
     */
    private void loadIcons(boolean now) {
        if (adapter.getCount() == 0) {
            loaderTask = new SubtitleLoader(now);
            BackgroundExecutor.execute(loaderTask);
        }
    }

    private RadioGroup.OnCheckedChangeListener styleChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onStyleChecked(checkedId);
        }
    };
    private RadioGroup.OnCheckedChangeListener colorCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            setWordColorForId(checkedId);
        }
    };

    /**
     * Loads subtitle styles on a background thread. Local styles appear first, then the server
     * list is merged with stored entries and saved. With dismissAfter set, the add button click is
     * replayed when loading ends with styles available.
     */
    final class SubtitleLoader implements Runnable {
        boolean dismissAfter = false;

        public SubtitleLoader(boolean auth) {
            this.dismissAfter = auth;
        }

        @Override
        public final void run() {
            // Local styles are shown first, and the icon redraw is deferred by 200 ms.
            LegacyRenderBridge.getInstance();
            ArrayList<IconItem> rawItems = LegacyRenderBridge.getLocalStyles();
            adapter.setData(rawItems);
            Handler h = handler;
            if (h != null) {
                h.sendEmptyMessageDelayed(MSG_LOAD_ICONS, 200);
            }

            LegacyRenderBridge.getInstance();
            // The bridge's style list is cleared so that only entries from the server response are
            // added back below.
            LegacyRenderBridge.clear();

            String text;
            // A network type of 0 is treated as offline, as the add button does, and the server
            // request is skipped.
            if (DeviceInfo.getNetworkType(context) == 0) {
                text = null;
            } else {
                LegacyRenderBridge.getInstance();
                text = LegacyRenderBridge.requestStyles();
            }
            // The loading dialog is dismissed on the UI thread whether or not a response came
            // back.
            fontGrid.post(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.dismissLoading();
                }
            });
            if (!TextUtils.isEmpty(text)) {
                try {
                    SafeJsonObject jo = new SafeJsonObject(text);
                    // Only a response with code 200 is used. Otherwise the stored and local styles
                    // stay as they are.
                    if (jo.getInt("code") == 200) {
                        ArrayList<IconItem> senders = IconRepository.getInstance().getAll();
                        JSONArray dataArray = jo.getJSONArray("data");
                        final JSONObject jsonIcon = jo.getJSONObject("icon");
                        final String timeUnix = jsonIcon.getString("timeunix");
                        // The icon pack is downloaded only when its timeunix is not yet cached.
                        if (!ContextHolder.isIconCached(timeUnix)) {
                            new Downloader(jsonIcon.optString("name").hashCode(), jsonIcon.optString("zimu"), ".zipp")
                                    .start(new DownloadListener() {

                                        @Override
                                        public void onProgress(long downloadId, int progress) {
                                        }

                                        @Override
                                        public void onFailed(long downloadId) {
                                        }

                                        @Override
                                        public void onComplete(long downloadId, String path) {
                                            File out = new File(path);
                                            File outZipp = new File(out.getParent(), new File(jsonIcon.optString("name")).getName() + ".zipp");
                                            out.renameTo(outZipp);
                                            if (outZipp.exists()) {
                                                try {  //下载完成后解压图片
                                                    FileUtil.deleteDir(new File(PathUtil.getSubtitleDir(), "icon"));
                                                    String folder = FileUtil.unzip(outZipp.getAbsolutePath(), PathUtil.getSubtitleDir());
                                                    if (!TextUtils.isEmpty(folder)) {
                                                        String[] images = new File(folder).list(new FilenameFilter() {
                                                            @Override
                                                            public boolean accept(File dir, String filename) {
                                                                return filename.endsWith(".png");
                                                            }
                                                        });
                                                        ContextHolder.saveIconCache(timeUnix, folder, images != null ? images.length : 0);
                                                        outZipp.delete();
                                                    }
                                                    Handler target = handler;
                                                    if (target != null) {
                                                        target.obtainMessage(MSG_NOTIFY).sendToTarget();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        }

                        // Each server entry becomes a style whose id is the hash of its name. A
                        // stored entry with the same url keeps its download state and local path
                        // unless isChanged reports a difference, in which case it must be
                        // downloaded again.
                        int jsonSize = dataArray.length();
                        for (int i = 0; i < jsonSize; i++) {
                            JSONObject itemObject = dataArray.getJSONObject(i);

                            IconItem item = new IconItem();
                            item.name = itemObject.optString("name");
                            item.url = itemObject.optString("zimu");

                            item.styleId = item.name.hashCode();
                            item.index = i;
                            item.updateTime = itemObject.getLong("timeunix");

                            IconItem had = null;
                            int size = senders.size();
                            for (int pos = 0; pos < size; pos++) {
                                IconItem ics = senders.get(pos);
                                if (ics.url.equals(item.url)) {
                                    had = ics;
                                    break;
                                }
                            }
                            if (had != null) {
                                if (IconRepository.getInstance().isChanged(item, had)) {
                                    item.downloaded = false;
                                } else {
                                    item.downloaded = true;
                                    item.downloaded = had.downloaded;
                                    if (item.downloaded) {
                                        item.localPath = had.localPath;
                                        // A style already downloaded reloads its settings from its
                                        // local folder.
                                        WordSync.loadConfig(new File(item.localPath), item);
                                    }
                                }
                            }
                            LegacyRenderBridge.getInstance();
                            LegacyRenderBridge.addStyle(item);
                        }
                        if (senders != null) {
                            senders.clear();
                        }
                        LegacyRenderBridge.getInstance();
                        ArrayList<IconItem> items = LegacyRenderBridge.getStyles();
                        // The merged list replaces what the repository stores.
                        IconRepository.getInstance().saveAll(items);  //保存

                        // The freshly merged list is pushed to the grid while the edit panel is
                        // open, or when the grid has no styles yet.
                        if (editorPanel.getVisibility() == View.VISIBLE || adapter.getCount() == 0) {
                            adapter.setData(items);
                            if (handler != null) {
                                handler.removeMessages(MSG_LOAD_ICONS);
                                handler.sendEmptyMessageDelayed(MSG_LOAD_ICONS, 200);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With dismissAfter set, the add click is replayed on the UI thread, but only if
            // styles are now present.
            if (dismissAfter) {
                addButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.getCount() > 0) {
                            addClickListener.onClick(addButton);
                        }
                    }
                });
            }
            // The field is cleared when the run ends, whether or not styles arrived.
            loaderTask = null;
        }
    }

    /**
     * Ignored while the editor is hidden.
     */
    public final void setPlayIcon(int resId) {
        if (visible) {
            playButton.setImageResource(resId);
        }
    }

    /**
     * One button does several jobs, chosen by the adapter's state and the label text. With no
     * styles it reports that the network is off or shows loading, then loads styles. Otherwise the
     * label decides whether to add a new subtitle, finish an add, or edit the word under the
     * playhead.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null && player.isPlaying()) {
                stopPlayback();
            }
            // Any view left over from a previous edit is dropped and the strips are refreshed
            // first.
            if (currentSubtitleView != null) {
                thumbNailLine.refresh();
                currentSubtitleView.recycle();
                currentSubtitleView = null;
            }
            if (adapter.getCount() == 0) {
                if (DeviceInfo.getNetworkType(v.getContext().getApplicationContext()) == 0) {
                    ToastUtil.showToast(v.getContext(), R.string.net_error);
                } else {
                    DialogHelper.showLoading(context, context.getString(R.string.load_loading));
                }
                loadIcons(true);
            } else {
                String label = addLabel.getText().toString();

                if (label.equals(context.getString(R.string.add_subtitle))) {
                    int currentTime = timelineScroll.getProgress();  //变换后播放计时点

                    // position is the earliest time a subtitle may start, and offset is the time
                    // kept free at the end. For example, with a duration of 10000 and an offset of
                    // 500, an add at 9600 is refused.
                    int from = TimelineState.getInstance().getPosition();
                    if (currentTime < from) {
                        ToastUtil.showToast(context, R.string.add_left_space);
                    } else {
                        int offset = TimelineState.getInstance().getOffset();
                        if (currentTime > (duration - offset)) {
                            ToastUtil.showToast(context, R.string.add_right_space);
                        } else if (!thumbNailLine.canAddAt(currentTime, duration, thumbSize[0], from, offset)) {
                            ToastUtil.showToast(context, R.string.add_inline_sp);
                        } else {
                            subtitleListener.setSaveEnabled(false);

                            editing = true;

                            // The new word starts with zero length at the playhead and gets a
                            // fresh id. Its strip is added at zero width, and playback stretches
                            // it later.
                            currentWord = new WordInfo();
                            currentWord.setStart((long) currentTime);
                            currentWord.setId(ToastUtil.nextId());
                            currentWord.setEnd((long) currentTime);

                            thumbNailLine.addItem(currentTime, currentTime, "", currentWord.getId());

                            addLabel.setText(R.string.add_ok);
                            inputEdit.setText("");

                            // The view is bound at once for a stored style, so the word takes
                            // its id first (as the effect panel does).
                            currentWord.setStyleId(adapter.getStyle(0).styleId);
                            // The view is bound now only when the first style is downloaded. The
                            // delayed applyStyle then styles it, or starts the download.
                            showEditorPanel(adapter.getStyle(0).downloaded);

                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyStyle(0, currentWord);  //添加时候设置
                                }
                            }, 100);
                        }
                    }
                } else if (label.equals(context.getString(R.string.add_ok))) {
                    // 完成编辑
                    saveEdit(-1);
                } else {
                    // Edit branch: the word under the playhead is copied. The style is applied
                    // before the panel opens; currentSubtitleView was cleared above, so only the
                    // word's style id and scale and the grid check change. The panel then binds
                    // the view.
                    editing = false;
                    WordInfo wi = selectWordAt(timelineScroll.getProgress());
                    if (wi != null) {
                        currentWord = new WordInfo(wi);
                        if (currentWord != null) {
                            applyStyle(adapter.indexOfStyle(currentWord.getStyleId()), currentWord);  //编辑时候设置
                            showEditorPanel(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * While adding, play ends the add and refreshes the strips. Otherwise it toggles playback.
     * Within 300 ms of the end it rewinds to 0 first; for example, 9800 of 10000 rewinds.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editing) {
                saveEdit(-1);
                thumbNailLine.refresh();
            } else {
                if (player.isPlaying()) {
                    stopPlayback();
                } else {
                    if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                        player.seekTo(0);
                    }
                    startPlayback();
                }
            }
        }
    };

    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.selectAll();
                    inputEdit.setSelectAllOnFocus(true);
                }
            }, 150);
        }
    };

    /**
     * hintText doubles as the apply button. It refuses while setEditing has marked the editor
     * busy.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (busy) {
                DialogHelper.showMessage(context, "", context.getString(R.string.please_wait), 0);
            } else {
                applyEdit();
            }
        }
    };

    /**
     * Commits the panel. The text comes from the input, or from the view when the input is empty.
     * The word and its strip are saved and the panel is hidden. During an add, the preview view is
     * removed and playback restarts from the word's start so its end can be stretched, and the
     * button switches to finish.
     */
    private void applyEdit() {
        subtitleListener.setSaveEnabled(true);
        textEditing = false;
        if (!TextUtils.isEmpty(inputEdit.getText())) {
            currentWord.setText(inputEdit.getText().toString());
        } else if (currentSubtitleView != null) {
            currentWord.setText(currentSubtitleView.getText().toString());
        }
        thumbNailLine.setItemText(currentWord.getId(), currentWord.getText());
        saveCurrentWord(false);
        hideEditor();
        if (editing) {
            if (currentSubtitleView != null) {
                container.removeView(currentSubtitleView);
                currentSubtitleView.recycle();
                currentSubtitleView = null;
            }
            player.seekTo((int) currentWord.getStart());
            startPlayback();
            addButton.setImageResource(R.drawable.add_done_selector);
            addLabel.setText(R.string.add_ok);
        }
        if (currentSubtitleView != null) {
            currentSubtitleView.recycle();
            currentSubtitleView = null;
        }
        // Resyncs the overlay and buttons to the playhead after the panel closes.
        timelineListener.onScrollStopped();
    }

    /**
     * Opens the edit panel for currentWord. In landscape it unlocks and hides the add controls.
     * With rebind, the word's view is bound. A new TextWatcher replaces the old one, so exactly
     * one feeds typed text into the view and the word.
     */
    private void showEditorPanel(boolean rebind) {
        visible = true;
        keyboardWatching = true;
        subtitleListener.setHintRes(R.string.label_modify);
        subtitleListener.setSaveEnabled(false);
        if (landscape) {
            subtitleListener.setPreviewEnabled(true);
            lockButton.setBackgroundResource(R.drawable.unlocked_bg_selector);
            locked = false;
            addButton.setVisibility(View.INVISIBLE);
            addLabel.setVisibility(View.INVISIBLE);
        }
        textEditing = true;
        if (player != null) {
            player.showPausedState();
        }
        mainPanel.setVisibility(View.GONE);
        editorPanel.setVisibility(View.VISIBLE);
        editorPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
        if (rebind) {
            bindCurrentWord();
            refresh();
        }
        if (inputWatcher != null) {
            inputEdit.removeTextChangedListener(inputWatcher);
        }
        inputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textEditing) {
                    if (currentSubtitleView != null) {
                        currentSubtitleView.setText(s.toString());
                    }
                    if (currentWord != null) {
                        currentWord.setText(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputEdit.addTextChangedListener(inputWatcher);
        ((RadioButton) rootView.findViewById(R.id.rb_style)).setChecked(true);
    }

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputEdit.setText("");
        }
    };

    public interface SubtitleListener {
        void onClose();

        void setHintRes(int hintRes);

        void setSaveEnabled(boolean enabled);

        void setPreviewEnabled(boolean enabled);

        void setLocked(boolean enable);
    }

    /**
     * Switches the edit tab. Any lock is released first, then only the matching sub-panel is
     * shown. The font tab highlights the view's current font, or entry 0 for the default. The
     * colour tab reflects the stroke colour. The size tab lays out the ruler.
     */
    private void onStyleChecked(int checkedId) {
        if (locked) {
            subtitleListener.setLocked(false);
            lockButton.setBackgroundResource(R.drawable.unlocked_bg_selector);
            locked = !locked;
        }
        if (checkedId == R.id.rb_style) {
            subtitleListener.setHintRes(R.string.hint_style);
            if (fontPicker != null) {
                fontPicker.onPause();
            }
            stylePanel.setVisibility(View.VISIBLE);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            loadIcons(false);
        } else if (checkedId == R.id.rb_font) {
            hideKeyboard();
            subtitleListener.setHintRes(R.string.hint_font);
            fontPanel.setVisibility(View.VISIBLE);
            fontPicker.loadItems();
            if (currentSubtitleView != null) {
                String font = currentSubtitleView.getFont();
                if (!TextUtils.isEmpty(font)) {
                    int count = fontPicker.adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        String path = fontPicker.adapter.getAdItem(i).path;
                        if (path != null && path.equals(font)) {
                            fontPicker.adapter.select(i);
                            break;
                        }
                    }
                } else {
                    fontPicker.adapter.select(0);
                }
            }
            stylePanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_color) {
            hideKeyboard();
            subtitleListener.setHintRes(R.string.hint_color);
            fontPicker.onPause();
            stylePanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.VISIBLE);
            if (currentSubtitleView != null) {
                colorPicker.setColor(currentSubtitleView.getTextColor());
                // A stroke colour of 0 maps back to white, matching setWordColorForId, which
                // stores 0 for white.
                if (currentSubtitleView.strokeColor == 0) {
                    colorGroup.check(R.id.color_sv_white);
                } else if (currentSubtitleView.strokeColor == context.getResources().getColor(R.color.yellow)) {
                    colorGroup.check(R.id.color_sv_yellow);
                } else if (currentSubtitleView.strokeColor == context.getResources().getColor(R.color.black)) {
                    colorGroup.check(R.id.color_sv_black);
                }
            }
            colorPicker.invalidate();
        } else if (checkedId == R.id.rb_size) {
            hideKeyboard();
            subtitleListener.setHintRes(R.string.hint_size);
            fontPicker.onPause();
            stylePanel.setVisibility(View.GONE);
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.VISIBLE);
            // The picker is padded by the ruler's padding on both sides, and its container is
            // sized to the picker plus those margins.
            int width = SizePicker.getPickerWidth();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(timeLine.getPadding(), 0, timeLine.getPadding(), 0);
            sizePicker.setLayoutParams(lp);
            int w2 = lp.width + lp.leftMargin + lp.rightMargin;
            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(w2, lp.height);
            pp.setMargins(0, 0, 0, 0);
            sizeContainer.setLayoutParams(pp);
            // After 200 ms the ruler is moved to the index of the view's current scale and the
            // label is updated.
            sizePicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int index = sizePicker.indexOfScale(currentSubtitleView.getScale());
                    timeLine.setProgress(index);
                    double[] values = sizePicker.getValues(index);
                    showScale(values[1]);
                }
            }, 200);
        }
    }

    /**
     * The yellow and black ids map to their colour resources. Any other id, white included, gives
     * 0.
     */
    private void setWordColorForId(int id) {
        if (id == R.id.color_sv_yellow) {
            setWordColor(context.getResources().getColor(R.color.yellow));
        } else if (id == R.id.color_sv_black) {
            setWordColor(context.getResources().getColor(R.color.black));
        } else {
            setWordColor(0);
        }
    }

    private void setSizeFromIndex(int index) {
        if (currentSubtitleView != null) {
            // getValues returns a pair for the index: [0] is the scale applied to the view and [1]
            // is the value shown on the label.
            double r[] = sizePicker.getValues(index);
            currentSubtitleView.setScale((float) r[0]);
            showScale(r[1]);
        }
    }

    /**
     * Applies the style at a grid position to a word. A downloaded style sets the word's style id,
     * its scale if still at the 1 default, the grid check, and, when a view is bound, colour,
     * position, animation and text. A style not downloaded starts its download from its grid cell
     * instead.
     */
    private void applyStyle(int position, WordInfo wi) {
        IconItem item = adapter.getStyle(position);
        if (item != null) {
            if (item.downloaded) {
                // Only a word still at the 1 default takes the style's scale, so a size the user
                // chose is kept.
                if (wi.getScale() == 1f) {
                    wi.setScale(item.defaultScale);
                }
                wi.setStyleId(item.styleId);
                adapter.setChecked(position);
                if (currentSubtitleView != null) {
                    // A word already in the list keeps its own text colour, while a new word takes
                    // the style's default.
                    if (indexOfWord(wi.getId()) >= 0)
                        currentSubtitleView.setTextColor(wi.getTextColor());
                    else
                        currentSubtitleView.setTextColor(item.defaultColor);

                    // For any layout type other than 1, the view is moved to the style's fixed
                    // center. For example, a ratio of (0.5, 0.9) on 1080 x 1920 gives (540, 1728).
                    // Type 1 lets the view center itself.
                    if (item.layoutType != 1) {
                        int iconX = (int) (canvasWidth * item.centerRatio[0]);
                        int iconY = (int) (canvasHeight * item.centerRatio[1]);
                        currentSubtitleView.setCenter(new Point(iconX, iconY));
                        currentSubtitleView.setAutoCenter(false);
                    } else {
                        currentSubtitleView.setAutoCenter(true);
                    }
                    // 动画
                    if (item.frames.size() > 0) {
                        // The animation runs over the word's length. For example, 2000 to 5000
                        // gives 3000.
                        currentSubtitleView.playAnimation(true, item, (int) (wi.getEnd() - wi.getStart()), true, item.defaultScale);
                    }

                    // Type 0 styles keep editable text, falling back to the style's sample
                    // text. Other types just show the word's text.
                    if (item.type == 0) {
                        if (!TextUtils.isEmpty(wi.getText())) {
                            inputEdit.setText(wi.getText());
                        } else if (item.getFontStyle() != null) {
                            inputEdit.setHint(R.string.btn_modify);
                            currentSubtitleView.setText(item.getFontStyle().getText());
                        }

                        currentSubtitleView.setStyle(item);
                    } else {
                        currentSubtitleView.setText(wi.getText());
                    }
                }
            } else {
                // A style not yet downloaded starts its download from the grid cell. The position
                // is mapped onto a visible child index by subtracting the first visible position.
                int rel = position - fontGrid.getFirstVisiblePosition();
                // A cell scrolled out of view has no child, so no download starts for it.
                View child = fontGrid.getChildAt(rel);
                if (child != null) {
                    ImageView imageView = (ImageView) child.findViewById(R.id.image_iv);
                    CircleProgressBarView circleProgressBarView = (CircleProgressBarView) (child
                            .findViewById(R.id.progressbar_round));

                    adapter.startDownload(position, imageView, circleProgressBarView);
                }
            }
        }
    }

    /**
     * Returns -1 when it only closed the edit panel, which discards the edit and any add in
     * progress. It returns 1 when the editor closed or keepAlive is set. It returns 0 when a
     * confirm dialog was shown or the editor was already hidden.
     */
    public final int onBackPressed() {
        int ret = 0;
        if (editorPanel.getVisibility() == View.VISIBLE) {
            if (editing) {
                addButton.setImageResource(R.drawable.color_add_selector);
                confirmButton.setVisibility(View.INVISIBLE);
                addLabel.setText(R.string.add_subtitle);
            }
            subtitleListener.setSaveEnabled(true);
            if (currentSubtitleView != null) {
                if (hasWord(currentSubtitleView.getId()))
                    thumbNailLine.setItemText(currentWord.getId(), currentWord.getText());
                else
                    thumbNailLine.removeItem(currentSubtitleView.getId());
                currentSubtitleView.recycle();
                currentSubtitleView = null;
            }
            currentWord = null;
            container.removeAllViews();
            hideEditor();
            timelineListener.onScrollStopped();
            if (adapter != null) {
                adapter.clearChecked();
            }
            editing = false;
            ret = -1;
        } else if (rootView.getVisibility() == View.VISIBLE) {
            if (keepAlive) {
                ret = 1;
            } else if (WordSync.isSame(wordList, TimelineState.getInstance().getWords()) && !timeChanged) {
                closeEditor(false);
                ret = 1;
            } else {
                DialogHelper.createDialog(context, context.getString(R.string.alert), context.getString(R.string.watermark_delete_alert), context.getString(R.string.btn_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, context.getString(R.string.add_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dl, int which) {
                        // Confirming reloads the words from TimelineState without new backups,
                        // restores them from the copies made at show time, closes and notifies the
                        // listener.
                        loadWords(false);
                        closeEditor(false);
                        dl.dismiss();
                        subtitleListener.onClose();
                    }
                }, false).show();
            }
        } else {
            visible = false;
        }
        return ret;
    }

    /**
     * Slides the edit panel out and the main panel in. It clears the input, closes the keyboard
     * and resets the hint. In landscape it also restores the add controls.
     */
    private void hideEditor() {
        inputEdit.setText("");
        editorPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
        if (editorPanel.getVisibility() == View.VISIBLE) {
            editorPanel.setVisibility(View.GONE);
            if (landscape) {
                subtitleListener.setPreviewEnabled(false);
                addButton.setVisibility(View.VISIBLE);
                addLabel.setVisibility(View.VISIBLE);
            }
        }
        // fontPicker is created in show, so this must not run before show.
        fontPicker.onPause();
        if (mainPanel.getVisibility() != View.VISIBLE) {
            mainPanel.setVisibility(View.VISIBLE);
            mainPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        subtitleListener.setHintRes(R.string.add_subtitle_in);
    }

    /**
     * A pending add is finished first. finish true saves the view under edit. false restores every
     * word, by index, from the copies made at show time. Unless keepAlive is set, it then removes
     * the overlay, messages and listeners and resets the timeline.
     */
    private void closeEditor(boolean finish) {
        timeChanged = false;
        if (editing) {
            saveEdit(-1);
        }
        if (finish) {
            saveCurrentWord(true);
        } else {
            for (int i = 0; i < wordList.size(); i++) {
                wordList.get(i).restore(originalWords.get(i));
            }
        }
        if (!keepAlive) {
            handler.removeMessages(MSG_NOTIFY);
            handler.removeMessages(MSG_LOAD_ICONS);
            container.removeAllViews();
            mainPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom));
            rootView.setVisibility(View.GONE);

            if (thumbNailLine != null) {
                thumbNailLine.reset();
            }
            scrollTo(0);
            updateTimeLabel(0);
            visible = false;
            if (adapter != null) {
                adapter.recycle();
            }
            fontPicker.onDestroy();
            fontPicker = null;
            player.removePlaybackListener(playerListener);
            thumbNailLine.recycle();
        }
    }

    /**
     * @param preview
     *            保存后是否重新播放
     */
    private void saveCurrentWord(boolean preview) {
        if (currentSubtitleView != null) {
            if (currentWord != null) {
                int[] thumbPair = thumbNailLine.getItemTimes(currentWord.getId());
                if (thumbPair != null) {
                    currentWord.setStart((long) thumbPair[0]);
                    currentWord.setEnd((long) thumbPair[1]);
                }
                if (currentSubtitleView != null) {
                    double width = canvasWidth + 0.0;
                    double height = canvasHeight + 0.0;

                    Double web_left = currentSubtitleView.getLeft() / width;
                    Double web_top = currentSubtitleView.getTop() / height;

                    float[] centerPoint = { (float) (currentSubtitleView.getCenter().x / width),
                            (float) (currentSubtitleView.getCenter().y / height) };

                    currentWord.setLeftRatio(web_left);
                    currentWord.setTopRatio(web_top);
                    currentWord.setAngle((int) currentSubtitleView.getAngle());
                    currentWord.setTextStyle(currentSubtitleView.getTextStyle());
                    currentWord.setFont(currentSubtitleView.getFont());
                    currentWord.setTextColor(currentSubtitleView.getTextColor());

                    currentWord.setWidthRatio(currentSubtitleView.getWidth() / width);
                    currentWord.setHeightRatio(currentSubtitleView.getHeight() / height);
                    currentWord.setCenter(centerPoint);
                    currentWord.setScale(currentSubtitleView.getScale());
                    currentWord.setStrokeColor(currentSubtitleView.getStrokeColor());
                    currentWord.setStrokeWidth(currentSubtitleView.getStrokeWidth());
                    currentWord.setText(currentSubtitleView.getText());
                }
                // With preview, playback is reloaded and started so the saved subtitle shows.
                if (preview && player != null) {
                    player.reloadPlayback(false);
                    player.startPlayback();
                }

                int pos = indexOfWord(currentWord.getId());
                if (pos >= 0) {
                    wordList.set(pos, currentWord);
                } else {
                    wordList.add(currentWord);
                }
                selectedId = 0;
                updateButtons(currentWord);
            }
            if (colorPicker != null) {
                colorPicker.reset();
            }
            if (fontPicker != null) {
                fontPicker.adapter.select(0);
            }
        }
        if (preview)
            thumbNailLine.refresh();
        subtitleListener.setHintRes(R.string.add_subtitle);
    }

    /**
     * Closes the editor with the edit under way saved and gives the list to TimelineState. It
     * always returns 1.
     */
    public final int saveAll() {
        closeEditor(true);
        TimelineState.getInstance().setWords(wordList);
        return 1;
    }

    /**
     * While adding, the word's end and its strip follow the time. The scroll position scales time
     * by line width over duration; for example, a 3000 px line over 10000 ms puts 4000 ms at 1200
     * px.
     */
    final void seekTo(int time) {
        if (currentWord != null && editing) {
            currentWord.setEnd((long) time);
            thumbNailLine.updateItemEnd(currentWord.getId(), (int) currentWord.getStart(), time);
        }
        refreshWordViews(time);
        scrollTo((int) ((long) time * (thumbNailLine.getLineWidth() / duration)));
        updateTimeLabel(time);
    }

    private void scrollTo(int pos) {
        timelineScroll.scrollToPosition(pos);
    }

    /**
     * Has no effect while the editor is hidden. Otherwise it stores the busy flag that blocks
     * applyEdit and redraws the grid.
     */
    final void setEditing(boolean b) {
        if (visible) {
            busy = b;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes a subtitle's view, strip and word by the view's id, or by the given id when there is
     * no view. It closes the edit panel, leaves adding mode and updates the buttons for the
     * playhead. currentWord and currentSubtitleView end up null.
     */
    private void removeViewFor(SubtitleRenderer dv, int id) {
        if (dv != null) {
            container.removeView(dv); // 立刻隐藏
            thumbNailLine.removeItem(dv.getId());
            removeWord(dv.getId());
            dv.recycle();
            selectedId = 0;
        } else {
            thumbNailLine.removeItem(id);
            removeWord(id);
        }
        if (editorPanel.getVisibility() == View.VISIBLE) {
            editorPanel.setVisibility(View.GONE);
            if (landscape) {
                subtitleListener.setPreviewEnabled(false);
                addButton.setVisibility(View.VISIBLE);
                addLabel.setVisibility(View.VISIBLE);
            }
        }
        if (mainPanel.getVisibility() != View.VISIBLE) {
            mainPanel.setVisibility(View.VISIBLE);
        }
        editing = false;
        selectWordAt(timelineScroll.getProgress());
        currentWord = null;
        currentSubtitleView = null;
    }
}
