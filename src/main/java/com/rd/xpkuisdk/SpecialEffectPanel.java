/*
 * Lets a user place timed, animated word overlays on a video, restyle them and retime them, while
 * the video plays or is scrubbed. show() loads the shared word list from TimelineState into
 * wordInfos, keeping copies, and registers a player listener. Once the player reports prepared,
 * the timeline and thumbnail strip are laid out and filled. Scrolling, seeking or playing all run
 * through the same refresh: remove word views outside the playhead, create or animate views inside
 * it, update the label and the toolbar. Adding a word opens the style panel, then plays the video
 * to stretch the word's end until a commit. saveChanges writes the list back, and handleBack can
 * restore the saved copies. Styles come from a background task that reads the local cache first
 * and then the server.
 */
package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rd.download.DownloadListener;
import com.rd.download.Downloader;
import com.rd.imageloader.ThumbnailLoader;
import com.rd.imageloader.cache.ImageLoaderConfig;
import com.rd.util.SafeJsonObject;
import com.rd.lib.utils.DeviceInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.adapter.SubtitleAdapter;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.subtitle.ModelListCallback;
import com.rd.xpkuisdk.subtitle.WordImageBuilder;
import com.rd.xpkuisdk.model.FontStyle;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.TimingSegment;
import com.rd.xpkuisdk.model.WordFrame;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.ui.PlayerCallback;
import com.rd.xpkuisdk.ui.PopupHelper;
import com.rd.xpkuisdk.ui.SizePicker;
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
 * Panel for subtitle/word effects (animations, fonts, positions).
 */
final class SpecialEffectPanel {

  /** Handler message: refresh adapter data */
  private final int msgDataChanged = 568;

  /** Handler message: refresh grid */
  private final int msgRefreshGrid = 45745;

  /** Main message handler */
  Handler handler = new Handler() {
    // Both what codes are final int fields with constant initialisers, which makes them
    // compile-time constants that can be used as case labels. The message for new data redraws the
    // adapter, and the refresh message redraws the grid's icons.
    @Override public final void handleMessage(Message msg) {
      switch (msg.what) {
        case msgDataChanged:
          styleAdapter.notifyDataSetChanged();
          break;
        case msgRefreshGrid:
          styleAdapter.refreshIcons(styleGrid);
          break;
        default:
          break;
      }
    }
  };

  private final String tag = "specialHandler";

  /** Flag: whether panel is a full-screen variant */
  boolean isFullMode;
  /**
   * When true, handleBack returns 1 without closing or asking, and closePanel skips all view
   * teardown.
   */
  private boolean isEmbedded;

  private View rootView;
  private FrameLayout wordContainer;
  private GridView styleGrid;
  private SubtitleAdapter styleAdapter;

  /** Duration of the edited video */
  private int totalDuration;

  /**
   * The size, in pixels, of the word container. show() overwrites it, and every conversion between
   * a word's stored ratios and on-screen pixels multiplies or divides by these two values.
   */
  private int canvasWidth = 1024;
  private int canvasHeight = 1024;

  /** Style selection panel */
  private View styleContainer;

  private ImageView toggleButton;
  private ImageView confirmButton;
  private TextView actionText;
  private Button addButton;
  TimeLine timeRuler;
  private LinearLayout sizeContainer;
  SizePicker sizePicker;
  private RadioButton radioFilter;
  private RadioButton radioStyle;
  private RadioButton radioSize;
  /** Whether filter is currently on */
  private boolean isFilterOn;

  private LinearLayout thumbContainer;
  /** View of the word being edited */
  SubtitleRenderer currentWordView;
  /** Playback editor */
  private EditorCallback2 player;
  /** Callback to hosting activity */
  PanelListener panelCallback;
  private ImageView playButton;
  private TextView hintText;
  /** Bottom toolbar */
  private View bottomPanel;
  /** Time label (normal mode) */
  private TextView timeLabel;
  TimelineHorizontalScrollView timeline;
  /** Whether the panel is shown */
  private boolean isShownFlag = false;
  /**thumbnail strip*/
  ThumbNailLine thumbLine;
  /**word info */
  ArrayList<WordInfo> wordInfos = new ArrayList<>();
  private WordInfo currentWord;
  /**
   * Independent copies made by show(); the discard dialog in handleBack restores wordInfos from
   * them by index.
   */
  ArrayList<WordInfo> originalWordInfos = new ArrayList<>();

  private Context context;
  /** Whether styles are still loading in the background */
  private boolean isBusy;
  /** Listener for the size time ruler */
  private TimeLineSeekListener timeLineListener = new TimeLineSeekListener() {

    // Only reports whose fromUser flag is false rescale the current word; the other three
    // callbacks follow the same rule.
    @Override
    public void onProgressChanged(int position, boolean fromUser) {
      if (!fromUser) {
        updateWordSize(position);
      }
    }

    @Override
    public void onStopTracking(int position, boolean fromUser) {
      if (!fromUser) {
        updateWordSize(position);
      }
    }

    @Override
    public void onStartTracking(int position, boolean fromUser) {
      if (!fromUser) {
        updateWordSize(position);
      }
    }
  };
  /**
   * Thumbnail loader with a PNG disk cache under the cache path and 10% of memory for its
   * in-memory cache.
   */
  private ThumbnailLoader thumbLoader;
  /** Whether word timing was changed on the thumbnail strip */
  private boolean hasEdits = false;

  /**
   * Any change of tab first turns the filter layer off, if it is showing. It then shows either the
   * style grid or the size ruler.
   */
  private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

    @Override public final void onCheckedChanged(RadioGroup group,
        int checkedId) {
      // Flips isFilterOn back to false, which keeps the flag, the host's filter layer and the
      // toggle icon in step.
      if (isFilterOn) {
        panelCallback.setFilterVisible(false);
        toggleButton.setBackgroundResource(
            R.drawable.filter_off);
        isFilterOn = !isFilterOn;
      }

      // Redraws the three tab buttons after the checked state changes.
      radioSize.invalidate();
      radioFilter.invalidate();
      radioStyle.invalidate();

      if (checkedId == R.id.radio_style) {
        styleGrid.setVisibility(View.VISIBLE);
        timeRuler.setVisibility(View.GONE);

      } else if (checkedId == R.id.radio_size) {
        timeRuler.setVisibility(View.VISIBLE);

        styleGrid.setVisibility(View.GONE);

        // Sizes the picker to its own width plus the ruler padding on each side, and gives the
        // container exactly that total. For example, a 600 px picker with 30 px padding gets a 660
        // px container.
        int width = SizePicker.getPickerWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(timeRuler.getPadding(), 0, timeRuler.getPadding(), 0);
        sizePicker.setLayoutParams(params);
        FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(params.width + params.leftMargin + params.rightMargin, params.height);
        parent.setMargins(0, 0, 0, 0);
        sizeContainer.setLayoutParams(parent);

        // Placing the ruler is posted for 200 ms later, after the new layout params are set. The
        // ruler moves to the picker index of the word's current scale, and the label shows the
        // second value stored for that index.
        if (currentWordView != null) {
          sizePicker.postDelayed(new Runnable() {
            @Override public void run() {
              int index = sizePicker.indexOfScale(currentWordView.getScale());
              timeRuler.setProgress(index);

              double[] values = sizePicker.getValues(index);

              showDuration(values[1]);
            }
          }, 200);
        }
      }
    }
  };

  /**
   * Separate panel for short clips (keeps logic same).
   *
   * @param mRootView root view
   * @param mEditor player of the edited video
   * @param mWordLayout container for words
   * @param listener panel callback
   * @param view bar holding the action button in full screen
   * @param isFullScreen full screen
   * @param time time label used in full screen
   */
  public SpecialEffectPanel(View mRootView, EditorCallback2 mEditor, FrameLayout mWordLayout,
      PanelListener listener, View view, boolean isFullScreen, TextView time) {

    // Full-screen mode takes the action icon, action text and delete button from anchorView, and
    // adds a filter toggle and a title. Normal mode finds them in rootView and also uses its own
    // time label.
    player = mEditor;
    rootView = mRootView;
    panelCallback = listener;
    anchorView = view;
    isFullMode = isFullScreen;

    timeText = time;
    // PNG cache kept in the app cache path, limited to 10% of memory.
    final ImageLoaderConfig config = new ImageLoaderConfig(mRootView.getContext(), PathUtil.getCachePath());
    config.compressFormat = Bitmap.CompressFormat.PNG;
    config.setMemoryCachePercent(0.1f);

    thumbLoader = new ThumbnailLoader(mRootView.getContext(), 252, 222);

    thumbLoader.setCacheConfig(mRootView.getContext(), config);
    wordContainer = mWordLayout;
    context = rootView.getContext();

    GridView grid = (GridView) rootView.findViewById(R.id.style_grid);
    styleGrid = grid;

    if (isFullMode) {
      TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
      titleText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_special_title, 0, 0);
      titleText.setText(R.string.special_effects);
      toggleButton = ((ImageView) rootView.findViewById(R.id.filter_toggle));
      confirmButton = (ImageView) anchorView.findViewById(R.id.action_icon_fullscreen);
      actionText = (TextView) anchorView.findViewById(R.id.action_text_fullscreen);
      addButton = (Button) anchorView.findViewById(R.id.delete_button);
      // The grid uses 8 columns in full-screen mode; otherwise it keeps the column count set by
      // the layout.
      styleGrid.setNumColumns(8);
      // Each tap turns the host's filter layer on or off and swaps the toggle icon to match.
      toggleButton.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          if (isFilterOn) {
            panelCallback.setFilterVisible(false);
            toggleButton.setBackgroundResource(R.drawable.filter_off);
          } else {
            panelCallback.setFilterVisible(true);
            toggleButton.setBackgroundResource(R.drawable.filter_on);
          }
          isFilterOn = !isFilterOn;
        }
      });
    } else {
      confirmButton = (ImageView) rootView.findViewById(R.id.action_icon);
      actionText = (TextView) rootView.findViewById(R.id.action_text);
      addButton = (Button) rootView.findViewById(R.id.delete_button);
      timeLabel = (TextView) rootView.findViewById(R.id.time_label);
    }
    styleContainer = rootView.findViewById(R.id.style_panel);

    // The listener fields declared further down the class are already set here, because Java runs
    // every field initializer before the constructor body.
    confirmButton.setOnClickListener(confirmClickListener);
    playButton = (ImageView) rootView.findViewById(R.id.play_button);
    bottomPanel = rootView.findViewById(R.id.bottom_panel);
    radioFilter = (RadioButton) rootView.findViewById(R.id.radio_filter);
    radioStyle = (RadioButton) rootView.findViewById(R.id.radio_style);
    radioSize = (RadioButton) rootView.findViewById(R.id.radio_size);
    timeline = (TimelineHorizontalScrollView) rootView.findViewById(R.id.timeline_scroll);
    // The scroll view is initialised before its seek and scroll listeners are attached below.
    timeline.init();
    thumbContainer = (LinearLayout) rootView.findViewById(R.id.thumb_container);
    thumbLine = (ThumbNailLine) rootView.findViewById(R.id.thumb_line);
    timeline.setSeekListener(timelineSeekListener);
    timeline.setScrollListener(timelineListener);
    styleGrid.setOnItemClickListener(styleItemClickListener);
    thumbLine.setListener(thumbListener);
    loadingView = rootView.findViewById(R.id.loading_view);
    hintText = (TextView) rootView.findViewById(R.id.hint_text);

    hintText.setOnClickListener(hintClickListener);
    addButton.setOnClickListener(deleteClickListener);

    sizePicker = (SizePicker) rootView.findViewById(R.id.size_picker);
    timeRuler = (TimeLine) rootView.findViewById(R.id.time_ruler);
    sizeContainer = (LinearLayout) rootView.findViewById(R.id.size_container);
    // The size ruler reports to timeLineListener, which turns a ruler index into a word scale.
    timeRuler.setListener(timeLineListener);

    RadioGroup group = (RadioGroup) rootView.findViewById(R.id.style_radio_group);
    group.setOnCheckedChangeListener(radioCheckListener);
  }

  /**
   * Forwards the resume to the style adapter if one exists; the adapter exists only after show().
   */
  final void onResume() {
    resumeAdapter();
  }

  private void resumeAdapter() {
    if (styleAdapter != null) {
      styleAdapter.onResume();
    }
  }

  /**
   * Forwards the pause to the style adapter; before show(), or after destroy(), this does nothing.
   */
  final void onPause() {
    if (styleAdapter != null) {
      styleAdapter.onPause();
    }
  }

  /**
   * Releases views and listeners and nulls most fields, including the handler, so the panel cannot
   * be used after this call. The loader task checks for a null handler before posting.
   */
  final void destroy() {
    if (wordInfos != null) {
      wordInfos.clear();
    }

    thumbLine.recycle(true);
    if (styleAdapter != null) {
      styleAdapter.recycle();
      styleAdapter = null;
    }
    timeline.setSeekListener(null);
    timeline.setScrollListener(null);
    timeRuler.setListener(null);
    styleGrid.setOnItemClickListener(null);
    thumbLine.setListener(null);
    thumbLine = null;

    timeLineListener = null;
    timelineListener = null;
    timelineSeekListener = null;
    styleItemClickListener = null;
    thumbListener = null;
    loadStylesTask = null;

    // Pending refreshes are removed before the handler is dropped, so none of them runs against
    // the recycled adapter.
    handler.removeMessages(msgRefreshGrid);
    handler.removeMessages(msgDataChanged);
    handler = null;
  }

  /**
   * Update time display.
   *
   * @param position elapsed time
   */
  private void updateTimeLabel(int position) {
    // Full-screen mode clamps negative times to 0 before formatting. Normal mode passes the
    // position unchanged, with the extra true flag, to the other format overload.
    if (isFullMode) {
      int time = position < 0 ? 0 : position;
      timeText.setText(TimeFormat.format(time));
    } else {
      timeLabel.setText(TimeFormat.format(position, true));
    }
  }

  /**
   * Load word infos for preview / edit or reset.
   *
   * @param isSave also keep copies of the words for restoring
   */
  private void loadWordInfos(boolean isSave) {
    // The WordInfo objects returned by getSecondWords are added by reference, not copied, so later
    // changes made through wordInfos reach those same objects. Only originalWordInfos holds
    // copies.
    wordInfos.clear();
    if (isSave) {
      originalWordInfos.clear();
    }

    TimelineState provider = TimelineState.getInstance();
    ArrayList<WordInfo> infos = provider.getSecondWords();
    int size = infos.size();
    for (int i = 0; i < size; i++) {
      WordInfo info = infos.get(i);
      info.refreshState();
      wordInfos.add(info);
      if (isSave) {
        originalWordInfos.add(info.copy());
      }
    }
  }

  /** Thumbnail / bottom bar host */
  private View anchorView;
  /** Time label */
  private TextView timeText;

  /**
   * Show editor & preview.
   *
   * @param isEmbedded whether the panel stays open on back
   */
  public final void show(boolean isEmbedded) {
    // Leaves add mode and reads the canvas size from the word container. The later ratio-to-pixel
    // conversions depend on that size.
    isAddingWord = false;
    this.isEmbedded = isEmbedded;

    // If the container has not been laid out yet, these values are whatever getWidth and getHeight
    // report at this moment.
    canvasWidth = wordContainer.getWidth();
    canvasHeight = wordContainer.getHeight();

    loadWordInfos(true);

    // The slide-in plays only when the bar was hidden, so calling show() twice does not replay it.
    if (bottomPanel.getVisibility() != View.VISIBLE) {
      bottomPanel.setVisibility(View.VISIBLE);
      bottomPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in));
    }

    isShownFlag = true;
    rootView.setVisibility(View.VISIBLE);
    styleContainer.setVisibility(View.GONE);
    bottomPanel.setVisibility(View.VISIBLE);
    if (isFullMode) {
      panelCallback.setPreviewVisible(false);
      confirmButton.setVisibility(View.VISIBLE);
      actionText.setVisibility(View.VISIBLE);
      timeText.setVisibility(View.VISIBLE);
    }

    // The loading view stays visible until the runnable posted from onPrepared hides it.
    loadingView.setVisibility(View.VISIBLE);
    setPlayIcon(R.drawable.ic_play);
    actionText.setText(R.string.add_word);

    // The listener registered here receives onPrepared, onProgress and onCompleted. closePanel
    // removes it again when the panel is not embedded.
    if (player != null) {
      player.addPlaybackListener(playerListener);
      player.seekTo(0);
    }

    thumbLine.clearItems();
    thumbLine.setEditable(true);

    playButton.setOnClickListener(playClickListener);
    confirmButton.setImageResource(R.drawable.ic_add);

    // Each show() builds a new adapter. The background load is queued only while that adapter
    // reports no items.
    styleAdapter = new SubtitleAdapter(context, false);
    RenderBridge.getInstance();
    {
      RenderBridge.reset();
    }

    styleGrid.setAdapter(styleAdapter);
    if (styleAdapter != null && styleAdapter.getCount() == 0) {
      BackgroundExecutor.execute(loadStylesTask);
    }
  }

  /**
   * Select word under playhead and update toolbar.
   *
   * @param pos timeline time
   * @return selected word or null
   */
  final WordInfo selectWordAt(int pos) {
    // Returns the word whose time range covers pos, within the 5 ms tolerance of findWordAt, and
    // updates the toolbar to match.
    WordInfo word = findWordAt(pos);
    updateToolbar(word);
    return word;
  }

  /**
   * Update delete/confirm actions based on whether a word exists at playhead.
   *
   * @param wordInfo word instance or null
   */
  private void updateToolbar(WordInfo wordInfo) {
    // While a word is being added the toolbar is left alone, so the confirm icon and text set by
    // applyEdits stay in place. Otherwise the toolbar switches between edit mode (edit icon,
    // delete button shown, strip item selected) and add mode.
    if (!isAddingWord) {
      if (wordInfo != null) {
        confirmButton.setImageResource(R.drawable.ic_edit);
        addButton.setVisibility(View.VISIBLE);
        actionText.setText(R.string.edit_word);
        hintText.setText(R.string.hint_word_selected);
        thumbLine.selectItem(wordInfo.getId());
      } else {
        hintText.setText(R.string.hint_no_word);
        actionText.setText(R.string.add_word);
        confirmButton.setImageResource(R.drawable.ic_add);
        addButton.setVisibility(View.GONE);
        thumbLine.clearSelection();
      }
    }
  }

  /** Applies the current edits unless styles are still loading */
  private View.OnClickListener hintClickListener = new View.OnClickListener() {

    // While the style loader is busy, this shows a loading dialog instead of applying;
    // setBusy(false) dismisses it later.
    @Override public final void onClick(View v) {
      if (isBusy) {
        DialogHelper.showLoading(context, context.getString(R.string.loading));
      } else {
        DialogHelper.dismissLoading();
        applyEdits();
      }
    }
  };

  /** Deletes the word under the playhead */
  private View.OnClickListener deleteClickListener = new View.OnClickListener() {

    // Looks up the word under the playhead again, rather than using a remembered one. It removes
    // the word's view, strip item and list entry, then calls selectWordAt so the toolbar falls
    // back to the add state.
    @Override public final void onClick(View v) {
      currentWord = findWordAt(timeline.getProgress());
      if (currentWord != null) {

        View w = wordContainer.findViewById(currentWord.getId());
        if (w != null) {
          wordContainer.removeView(w);
          ((SubtitleRenderer) w).recycle();
        }

        int wordId = currentWord.getId();
        //delete from thumbnail strip
        thumbLine.removeItem(wordId);
        thumbLine.refresh();

        //delete from list
        int index = indexOfWord(wordId);
        // The index check keeps a missing id (index -1) from removing anything.
        if (index >= 0 && index <= (wordInfos.size() - 1)) {
          wordInfos.remove(index);
        }

        // Clearing the selected id lets the removal loops remove views again by time alone.
        selectedWordId = 0;
        if (styleContainer.getVisibility() == View.VISIBLE) {
          styleContainer.setVisibility(View.GONE);
        }
        currentWord = null;
        currentWordView = null;

        selectWordAt(timeline.getProgress());
      }
      currentWord = null;
    }
  };

  /**
   * Listener for timeline horizontal scroll (playhead drag).
   */
  private TimelineScrollListener timelineListener = new TimelineScrollListener() {

    // Touching the timeline while adding a word commits that word and skips the seek. Otherwise
    // playback pauses and everything is synced to the playhead.
    @Override public final void onTouchDown() {
      if (isShown()) {
        if (isAddingWord) {
          commitCurrentWord();
        } else {
          player.showPausedState();
          int position = timeline.getProgress();
          player.seekTo(position);

          // Views outside the new time are removed first; refreshWordViews then creates the views
          // for words at this time and advances their animation frames.
          removeOutOfRangeViews(position);
          refreshWordViews(position);
          updateTimeLabel(position);
          selectWordAt(position);
        }
      }
    }

    @Override public final void onTouchUp() {
      if (isShown()) {
        int position = timeline.getProgress();
        player.seekTo(position);

        removeOutOfRangeViews(position);
        refreshWordViews(position);
        updateTimeLabel(position);
        selectWordAt(position);
      }
    }

    // finishScroll runs before reading the progress, so the value read reflects the final scroll
    // stop. The player is not re-seeked on this path.
    @Override public final void onScrollStopped() {
      if (isShown()) {
        timeline.finishScroll();
        int position = timeline.getProgress();

        removeOutOfRangeViews(position);
        refreshWordViews(position);
        updateTimeLabel(position);
        selectWordAt(position);
      }
    }
  };
  private AdapterView.OnItemClickListener styleItemClickListener = new AdapterView.OnItemClickListener() {

    @Override public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
      // A tap on a grid cell applies that style to currentWord or, if it is not downloaded, starts
      // its download.
      applyStyle(pos);
    }
  };

  /**
   * Receives drags, selections and seeks from the thumbnail strip.
   */
  private PlayerCallback thumbListener = new PlayerCallback() {

    // Runs the same refresh as the end of a timeline scroll.
    @Override public final void onStart() {
      timelineListener.onScrollStopped();
    }

    // The strip reports a retimed item, and the section value is matched against word ids.
    // hasEdits makes a later back press show the discard dialog even when the word list itself
    // looks unchanged.
    @Override public final void onUpdate(int section, int start, int end) {

      hasEdits = true;

      if (player != null) {
        player.showPausedState();
      }

      int index = indexOfWord(section);
      if (index >= 0) {
        WordInfo word = wordInfos.get(index);

        if (word != null && section == word.getId()) {

          word.setStart(start);
          word.setEnd(end);
          wordInfos.set(index, word);

          if (word != null) {
            // The view is refreshed at the middle of the new range so the word shows while being
            // retimed. For example, a start of 1000 and an end of 3000 refresh at 2000.
            int pos = (int) ((word.getEnd() - word.getStart()) / 2 + word.getStart());

            refreshWordViews(pos);
            removeOutOfRangeViews(pos);
          }
        }
      }
    }

    // The pos value is looked up as a word id through indexOfWord and passed to getItemBounds.
    // While the first-use tip is pending, only the tip popup is shown, centred over the item.
    @Override public final void onSeek(int pos) {
      if (player != null) {
        player.showPausedState();
      }

      if (ContextHolder.needsTip()) {

        int[] h = thumbLine.getItemBounds(pos);
        if (h != null) {

          // The popup is centred at the midpoint of the item's bounds. For example, bounds of 200
          // and 400 give 300.
          PopupHelper.show(thumbLine, 120, (h[0] + h[1]) / 2, new PopupHelper.ClickListener() {
            @Override public void onClick() {
              ContextHolder.dismissTip();
            }
          }, R.string.tip_edit_word);
        }
      } else {
        int index = indexOfWord(pos);
        if (index >= 0) {
          WordInfo word = wordInfos.get(index);
          // Editing works on a copy; the list entry changes only when saveWordEdits puts
          // currentWord back by id.
          currentWord = new WordInfo(word);
          updateToolbar(currentWord);
          // All word views are removed so that only the word being edited is shown.
          wordContainer.removeAllViews();
          if (currentWordView != null) {
            currentWordView.recycle();
            currentWordView = null;
          }
          showCurrentWordView();
        }
      }
    }
  };

  private EditorCallback2.PlayerListener playerListener = new EditorCallback2.PlayerListener() {

    // Runs once the player is ready. It sets the duration and lays out the timeline and the strip.
    // It then fills the strip after a short delay.
    @Override public void onPrepared() {

      if (player != null) {
        player.dismissLoading();
      }

      EnhanceVideoEditor editor = player.getEditor();

      totalDuration = editor.getDuration();

      int pos;
      if (isFullMode) {
        // The timeline start offset is half the screen width minus the play button width, and
        // another 65 dp in full-screen mode. For example, a 1080 px screen and a 120 px button
        // give 420 in normal mode.
        pos = DeviceInfo.getDisplayMetrics().widthPixels / 2;
        timeline.setStartOffset(pos - playButton.getWidth() - DeviceInfo.dpToPx(65.0f));
      } else {
        pos = DeviceInfo.getDisplayMetrics().widthPixels / 2;
        timeline.setStartOffset(pos - playButton.getWidth());
      }

      // The first entry of the returned array is used as the strip's line width and the second as
      // its height.
      int[] w = thumbLine.loadThumbnails(editor, timeline.getStartOffset());

      timeline.setLineWidth(w[0]);

      timeline.setDuration(editor.getDuration());

      // The strip is widened by its padding on both sides and shifted left by that padding. Its
      // right margin of half a screen lets the strip's end scroll under the centre. For example,
      // width 2000, padding 20, offset 420 and pos 540 give width 2040, margins 400 and 520, and a
      // container of 2960.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w[0] + thumbLine.getPadding() * 2, w[1]);
      params.setMargins(timeline.getStartOffset() - thumbLine.getPadding(), 0, pos - thumbLine.getPadding(), 0);
      thumbLine.setLayoutParams(params);

      FrameLayout.LayoutParams t = new FrameLayout.LayoutParams(params.width + params.leftMargin + params.rightMargin, params.height);
      t.setMargins(0, 0, 0, 0);
      thumbContainer.setLayoutParams(t);

      // The strip receives the half-screen position plus the start offset as its screen offset.
      thumbLine.setScreenOffset(pos + timeline.getStartOffset());

      // After 150 ms the loading view is hidden, each word is wrapped as a strip item, and views
      // and toolbar are synced to time 0. The add-word tip is shown only in normal mode.
      loadingView.postDelayed(new Runnable() {
        @Override public void run() {
          loadingView.setVisibility(View.GONE);

          ArrayList<SubtitleInfo> s = new ArrayList<SubtitleInfo>();

          int size = wordInfos.size();
          for (int i = 0; i < size; i++) {

            s.add(new SubtitleInfo(wordInfos.get(i)));
          }

          thumbLine.setItems(s);
          syncCurrentWord(0);
          selectWordAt(0);
          thumbLine.setScrollPosition(timeline.getScrollX());

          boolean mShouldShowTip = ContextHolder.shouldShowTip();
          if (mShouldShowTip && !(isFullMode)) {

            PopupHelper.show(thumbLine, 120, thumbLine.getPadding(), new PopupHelper.ClickListener() {
              @Override public void onClick() {
                ContextHolder.dismissHint();
              }
            }, R.string.tip_add_word);
          }
        }
      }, 150);
    }

    // Keeps views, scroll and label in step with playback. While adding, the word is committed as
    // soon as playback reaches the end time of the strip's editing item; an index of -1 means no
    // item is being edited.
    @Override public final void onProgress(int time, int duration) {
      syncCurrentWord(time);

      if (isAddingWord) {
        int index = thumbLine.getEditingIndex();
        if (-1 != index) {
          int end = thumbLine.getEndTime(index);
          if (time >= end) {
            commitCurrentWord();
          }
        }
      }
    }

    // At the end of playback, the label shows the full duration and the timeline scrolls to the
    // strip's full width. A word still being added is committed.
    @Override public final void onCompleted() {

      updateTimeLabel(totalDuration);
      scrollTimeline((int) thumbLine.getLineWidth());

      playButton.setImageResource(R.drawable.ic_play);

      if (isAddingWord) {
        commitCurrentWord();
      }
    }
  };

  /** Listener for timeline seek bar */
  private TimeLineSeekListener timelineSeekListener = new TimeLineSeekListener() {

    // The strip scroll follows the timeline on every report. The player is seeked and views are
    // rebuilt only when fromUser is false, but the toolbar is updated in every case.
    @Override public final void onProgressChanged(int position, boolean fromUser) {
      if (isShown()) {
        thumbLine.setScrollPosition(timeline.getScrollX());

        int pos = timeline.getProgress();
        if (!fromUser) {
          if (player != null) {
            player.seekTo(pos);
          }
          removeOutOfRangeViews(pos);
          refreshWordViews(pos);
          updateTimeLabel(pos);
        }

        selectWordAt(pos);
      }
    }

    // Same as a progress change, except that views and label are refreshed whatever the fromUser
    // value.
    @Override public final void onStopTracking(int position, boolean fromUser) {
      if (isShown()) {

        int pos = timeline.getProgress();

        //reset progress
        thumbLine.setScrollPosition(timeline.getScrollX());

        if (!fromUser) {
          if (player != null) {
            player.seekTo(pos);
          }
        }

        removeOutOfRangeViews(pos);
        refreshWordViews(pos);
        updateTimeLabel(pos);
        selectWordAt(pos);
      }
    }

    // Starting a drag pauses playback and removes out-of-range views, but does not create new
    // ones; that happens on the later progress and stop reports.
    @Override public final void onStartTracking(int position, boolean fromUser) {
      if (isShown()) {
        int pos = timeline.getProgress();

        //reset progress
        thumbLine.setScrollPosition(timeline.getScrollX());

        if (!fromUser) {
          if (player != null) {
            player.showPausedState();
            player.seekTo(pos);
          }
          removeOutOfRangeViews(pos);
          updateTimeLabel(pos);
        }

        selectWordAt(pos);
      }
    }
  };

  View loadingView;

  public final boolean isShown() {
    return isShownFlag;
  }

  /** Whether a word is currently being added */
  private boolean isAddingWord = false;
  /**
   * The same button adds, confirms or edits. The branch is picked by comparing actionText's
   * current text with the add_word and confirm strings, so the texts set elsewhere are what select
   * the mode.
   */
  private View.OnClickListener confirmClickListener = new View.OnClickListener() {

    @Override public final void onClick(View view) {

      if (player != null && player.isPlaying()) {
        pausePlayback();
      }

      // Any word view still on screen is dropped before branching.
      if (currentWordView != null) {
        thumbLine.refresh();
        currentWordView.recycle();
        currentWordView = null;
      }

      // With no styles loaded yet, a tap retries the loader. A network type of 0 shows the
      // no-network toast; any other type shows a loading dialog.
      if (styleAdapter.getCount() == 0) {

        int type = DeviceInfo.getNetworkType(view.getContext().getApplicationContext());
        if (type == 0) {
          ToastUtil.showToast(view.getContext(), R.string.no_network);
        } else {
          DialogHelper.showLoading(context, context.getString(R.string.loading));
        }

        BackgroundExecutor.execute(loadStylesTask);
      } else {

        String action = actionText.getText().toString();

        if (action.equals(context.getString(R.string.add_word))) {

          // The playhead must lie between start and start + duration, where duration =
          // totalDuration - offset - start. It must also not fall within min(duration / 20, 500)
          // ms of that end. For example, total 20000, start 1000 and offset 2000 give duration
          // 17000, an end of 18000 and a 500 ms guard, so any pos above 17500 is rejected.
          int pos = timeline.getProgress();
          int start = TimelineState.getInstance().getPosition();
          int duration;

          if (pos < start) {
            ToastUtil.showToast(context, view.getContext().getString(R.string.word_before_trim_start));
            return;
          } else {

            int trimEnd = TimelineState.getInstance().getOffset();
            duration = totalDuration - trimEnd - start;

            if (pos > start + duration) {

              ToastUtil.showToast(context, view.getContext().getString(R.string.word_after_trim_end));

              return;
            }

            if (pos > start + duration - Math.min(duration / 20, 500)) {
              ToastUtil.showToast(context, view.getContext().getString(R.string.word_too_close_to_end));

              return;
            }
          }

          // Add mode from here on tells onProgress, syncCurrentWord and the touch handlers to
          // stretch and commit this word.
          isAddingWord = true;

          WordSync.reset();

          // The new word starts only 10 ms long, capped at the range end. For example, pos 5000
          // gives an end of 5010. Playback later moves the end through syncCurrentWord.
          int nDuration = 10;
          int nRange = Math.min(pos + nDuration, start + duration);

          currentWord = new WordInfo();
          currentWord.setStart(pos);
          currentWord.setEnd(nRange);
          // The id comes from ToastUtil.nextId, and the strip item and the word view both use it
          // to find this word.
          currentWord.setId(ToastUtil.nextId());

          //add thumbnail line
          thumbLine.addItem(pos, nRange, "", currentWord.getId());

          // The word takes the grid's selected style. A downloaded style is assigned at once and
          // the word view is shown; otherwise only the style panel opens.
          int selectedPosition = styleAdapter.getSelectedPosition();
          IconItem item = styleAdapter.getStyle(selectedPosition);

          //add word view
          if (item.downloaded) {
            currentWord.setStyleId(item.styleId);
            showEditor(true);
          } else {
            showEditor(false);
          }

          // After 100 ms the selected style is applied again. That applies it to the new word or,
          // if it is not downloaded, starts its download.
          view.postDelayed(new Runnable() {
            @Override public void run() {
              applyStyle(styleAdapter.getSelectedPosition());
            }
          }, 100);
        } else if (action.equals(context.getString(R.string.confirm))) {
          // The confirm text was set by applyEdits, so this ends the add that is in progress.
          commitCurrentWord();
        } else {

          // Edit mode works on a copy of the word under the playhead. It selects that word's style
          // in the grid and opens the editor with its view.
          isAddingWord = false;

          int time = timeline.getProgress();

          WordInfo word = selectWordAt(time);

          if (word != null) {
            currentWord = new WordInfo(word);
          }

          if (currentWord != null) {
            applyStyle(styleAdapter.indexOfStyle(currentWord.getStyleId()));
            showEditor(true);
          }
        }
      }
    }
  };
  /**
   * While adding, the play button commits the word instead of toggling playback. Otherwise it
   * pauses or plays, and it first rewinds to 0 when playback is within 300 ms of the end.
   */
  private View.OnClickListener playClickListener = new View.OnClickListener() {

    @Override public final void onClick(View v) {
      if (isAddingWord) {

        commitCurrentWord();
        thumbLine.refresh();
      } else {
        if (player.isPlaying()) {
          pausePlayback();
        } else {
          if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
            player.seekTo(0);
          }

          startPlayback();
        }
      }
    }
  };

  /**
   * Ends an add. The word's end is set to the player position, the word is saved, and the strip
   * item is updated. The playhead is then moved to the end. Because saveWordEdits in applyEdits
   * already put currentWord into wordInfos by reference, changing its end here also changes the
   * stored word.
   */
  private void commitCurrentWord() {
    if (currentWord != null) {
      isAddingWord = false;
      thumbLine.setAdding(isAddingWord);

      pausePlayback();

      int position = player.getCurrentPosition();
      currentWord.setEnd(position);

      // When a word view still exists, saveWordEdits replaces the start and end just set with the
      // strip item's times, if the strip knows the item.
      saveWordEdits();

      int end = (int) currentWord.getEnd();
      thumbLine.updateItem(currentWord.getId(), (int) currentWord.getStart(), end);

      // A view whose id is in wordInfos gets its text written to the strip item. Otherwise the
      // strip item is dropped.
      if (currentWordView != null) {

        boolean found = findWordById(currentWordView.getId()) != null;

        if (found) {
          thumbLine.setItemText(currentWord.getId(), currentWord.getText());
        } else {
          thumbLine.removeItem(currentWordView.getId());
          thumbLine.refresh();
        }

        currentWordView.recycle();
        currentWordView = null;
      }

      // With dur fixed at 0 the seek lands on the word end. An end at or after the video length is
      // pulled 20 ms back; for example, an end of 10000 on a 10000 ms video seeks to 9980.
      int dur = 0;

      int seekPos = end + dur;
      if (seekPos >= player.getDuration()) {
        seekPos = player.getDuration() - 20;
      }

      player.seekTo(seekPos);
      currentWord = null;

      // currentWord is already null here, so syncCurrentWord only redraws, scrolls and relabels.
      syncCurrentWord(seekPos);
    }
  }

  /**
   * The play icon changes together with the player so the two stay in step.
   */
  private void startPlayback() {
    player.startPlayback();
    setPlayIcon(R.drawable.ic_pause);
  }

  /**
   * Pauses through showPausedState and shows the play icon again.
   */
  private void pausePlayback() {
    player.showPausedState();
    setPlayIcon(R.drawable.ic_play);
  }

  /**
   * Linear scan of wordInfos that returns the first index with the id, or -1 when no word has it.
   */
  private synchronized int indexOfWord(int id) {
    for (int i = 0; i < wordInfos.size(); i++) {
      int wid = wordInfos.get(i).getId();
      if (id == wid) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Renders images of the words for the strip at the current canvas size, starting at start and
   * spaced by interval, and hands them to the callback.
   */
  public final void requestThumbnails(int start, int interval, ModelListCallback callback) {
    WordImageBuilder b = new WordImageBuilder(context, wordInfos, canvasWidth, canvasHeight);

    b.renderWords(start, interval, callback);
  }

  /**
   * Shows the view of the current word, creating it when needed.
   */
  private void showCurrentWordView() {
    // Reuses the word's existing view found by id, or creates one and adds it to the container 100
    // ms later. The field is set at once, so the rest of this method configures the view before it
    // is attached.
    if (currentWord != null) {
      int currentWordId = currentWord.getId();
      currentWordView = (SubtitleRenderer) wordContainer.findViewById(currentWordId);
      if (currentWordView == null) {

        currentWordView = createWordView(currentWord);
        wordContainer.postDelayed(new Runnable() {
          @Override public void run() {
            if (currentWordView != null) {
              wordContainer.addView(currentWordView);
            }
          }
        }, 100);
      } else {
        currentWordView.setVisibility(View.VISIBLE);
        currentWordView.refresh();
      }

      WordInfo word = currentWord;

      // The word's style is checked in the grid only when the grid has items to check.
      int count = styleAdapter.getCount();
      if (count > 0) {
        int index = styleAdapter.indexOfStyle(word.getStyleId());
        styleAdapter.setChecked(index);
      }

      // Deleting from the view itself removes the word's strip item and list entry. It also
      // restores the bottom bar and host chrome, and leaves add mode.
      currentWordView.setDeleteListener(new SubtitleRenderer.DeleteListener() {

        @Override
        public final void onDelete(SubtitleRenderer container) {

          int id = container.getId();

          //delete thumb
          thumbLine.removeItem(id);
          thumbLine.refresh();

          //delete logic
          int index = indexOfWord(id);
          if (index >= 0 && index <= (wordInfos.size() - 1)) {
            wordInfos.remove(index);
          }

          selectedWordId = 0;
          if (styleContainer.getVisibility() == View.VISIBLE) {
            styleContainer.setVisibility(View.GONE);
          }
          currentWord = null;
          currentWordView = null;
          selectWordAt(timeline.getProgress());

          wordContainer.removeView(container);

          restoreLayout();

          panelCallback.setEditorVisible(true);
          isAddingWord = false;
        }
      });
      // The new view becomes editable, and the word's saved font is applied when it has one.
      currentWordView.setEditable(true);

      if (!TextUtils.isEmpty(currentWord.getFont())) {
        currentWordView.setFont(currentWord.getFont());
      }
    }
  }

  /**
   * Restore full-screen chrome when exiting word style mode.
   */
  private void restoreLayout() {
    // Shows the action controls again in full-screen mode and brings the bottom bar back if it is
    // hidden.
    if (isFullMode) {
      panelCallback.setPreviewVisible(false);
      confirmButton.setVisibility(View.VISIBLE);
      actionText.setVisibility(View.VISIBLE);
    }

    if (bottomPanel.getVisibility() != View.VISIBLE) {
      bottomPanel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * For each word, a playhead inside [start, end], both inclusive, makes sure the view exists and
   * sets its animation frame text. Outside that range the view is removed unless its id is
   * selectedWordId.
   */
  private void refreshWordViews(int currentPos) {
    int size = wordInfos.size();
    for (int i = 0; i < size; i++) {
      final WordInfo wordInfo = wordInfos.get(i);
      int id = wordInfo.getId();
      SubtitleRenderer container = (SubtitleRenderer) wordContainer.findViewById(id);
      boolean isVisibleNow = wordInfo.getStart() <= currentPos && currentPos <= wordInfo.getEnd();
      if (isVisibleNow) {

        if (container == null) {
          container = createWordView(wordInfo);
          wordContainer.addView(container);
        }

        // refresh frame text
        RenderBridge.getInstance();
        {
          // The elapsed time since the word's start is mapped onto the style's animation timeline
          // according to how many timing segments the style has.
          IconItem item = RenderBridge.getStyle(wordInfo.getStyleId());
          if (item.frames != null && item.frames.size() > 0) {
            int last = item.frames.valueAt(1).index;
            int start = item.frames.valueAt(0).index;
            int time = (int) (currentPos - wordInfo.getStart());

            int count = item.segments.size();
            // Two segments are an intro and then a repeating part. The elapsed time is reduced by
            // whole repeats of the second segment, then shifted by the intro and wrapped by
            // loopLength. For example, intro 500, repeat 1000 and time 2300 reduce to 300, giving
            // 800.
            if (count == 2) {

              int s1 = item.segments.get(0).getDuration();

              if (time > s1) {
                int cosum = item.segments.get(1).getDuration();
                int loop = 0;
                int sub;
                while (true) {
                  sub = time - cosum * loop;
                  if (sub <= cosum) {
                    break;
                  }
                  loop++;
                }

                time = sub + s1;

                if (time >= item.loopLength) {
                  time = time % item.loopLength;
                }
              }
            } else if (count == 3) {
              // Three segments are an intro, a repeating middle and an outro placed at the end of
              // the word. end = word length minus the outro. With intro 500, middle 1000, outro
              // 400 and length 4000, end is 3600. Time 2200 reduces 1700 to 700, giving 1200. Time
              // 3800 gives the outro start plus 200.
              int s1 = item.segments.get(0).getDuration();

              TimingSegment last2 = item.segments.get(2);
              if (time > s1) {
                int end = (int) (wordInfo.getEnd() - wordInfo.getStart() - last2.getDuration());
                if (time <= end) {
                  int cosum = item.segments.get(1).getDuration();
                  int loop = 0;
                  int rest = time - s1;
                  int sub;
                  while (true) {
                    sub = rest - cosum * loop;
                    if (sub <= cosum) {
                      break;
                    }
                    loop++;
                  }
                  time = sub + s1;
                } else {
                  int sub = time - end;

                  time = last2.getStart() + sub;
                }
              }
            } else if (time > item.loopLength) {

              int cosum = item.loopLength;
              int loop = 1;
              int sub;
              while (true) {
                sub = time - cosum * loop;
                if (sub <= cosum) {
                  break;
                }
                loop++;
              }

              time = sub;
            }
            // The frame that WordSync picks for the mapped time supplies the text drawn on the
            // view.
            WordFrame f = WordSync.frameAt(time, item.frames);

            if (f != null) {
              container.setFrameText(f.text, true);
            }
          }
        }
      } else {

        // The selected word's view survives even outside its time range.
        if (container != null && id != selectedWordId) {
          wordContainer.removeView(container);

          container.recycle();
        }
      }
    }
  }

  /**
   * Children are walked from last to first so removing one does not shift the ones not yet
   * visited. A child whose id matches no word is left in place.
   */
  private void removeOutOfRangeViews(int currentPos) {

    for (int j = wordContainer.getChildCount() - 1; j >= 0; j--) {
      View w = wordContainer.getChildAt(j);

      // A null list or a null child clears the whole container.
      if (wordInfos == null || w == null) {
        wordContainer.removeAllViews();
        continue;
      }

      for (int i = 0; i < wordInfos.size(); i++) {
        WordInfo wordInfo = wordInfos.get(i);
        boolean isCurWord = w.getId() == wordInfo.getId();
        if (isCurWord) {
          // only words outside the current time that are not selected
          if (wordInfo.getStart() > currentPos || currentPos > wordInfo.getEnd()) {

            if (w.getId() != selectedWordId) {

              wordContainer.removeView(w);

              ((SubtitleRenderer) w).recycle();
            }
          }
        }
      }
    }
  }

  /**
   * Matches with 5 ms of slack on each side, and returns the first match in list order. For
   * example, a word from 1000 to 2000 matches times from 995 up to 2004.
   */
  public final WordInfo findWordAt(int time) {
    for (WordInfo w : wordInfos) {
      if (w.getStart() - 5 <= time && time < w.getEnd() + 5) {

        return w;
      }
    }
    return null;
  }

  /**
   * Returns the first word with the id, or null when none has it.
   */
  private WordInfo findWordById(int id) {
    for (WordInfo w : wordInfos) {
      if (w.getId() == id) {
        return w;
      }
    }
    return null;
  }

  /**
   * Build word view from model.
   * @param info word model
   * @return word view
   */
  private SubtitleRenderer createWordView(final WordInfo info) {
    // The centre is stored as ratios of the canvas. For example, a centre of (0.5, 0.25) on 1080 ×
    // 1920 gives (540, 480).
    int width = canvasWidth;
    int height = canvasHeight;

    final int x = (int) (info.getCenter()[0] * width);
    final int y = (int) (info.getCenter()[1] * height);

    // fontSize stays -1 when the style has no font style. Otherwise it takes the word's text
    // colour, or the style's colour when the word's is -1. fontName takes the word's text, or the
    // style's default text when the word's is empty.
    int fontSize = -1;

    RenderBridge.getInstance();
    IconItem item = RenderBridge.getStyle(info.getStyleId());

    FontStyle font = item.getFontStyle();
    String fontName = "";
    if (font != null) {
      fontName = TextUtils.isEmpty(info.getText()) ? font.getText() : info.getText();
      fontSize = info.getTextColor() == -1 ? font.getColor() : info.getTextColor();
    }

    // The first animation frame's text, if the style has frames, is passed to the renderer.
    String firstFrameText = null;
    if (item.frames.size() > 0) {
      WordFrame frame = item.frames.valueAt(0);
      firstFrameText = frame.text;
    }

    final SubtitleRenderer container = new SubtitleRenderer(wordContainer.getContext(), info.getTextColor(), fontName,
        fontSize, info.getFont(), info.getScale(), new Point(width, height),
        new Point(x, y), info.getAngle(), info.getTextStyle(), item, firstFrameText);

    // Tapping a word view opens the editor on a copy of that word, but only while the style panel
    // is closed.
    container.setClickListener(new SubtitleRenderer.ClickListener() {
      @Override
      public final void onClick(SubtitleRenderer view) {
        if (styleContainer.getVisibility() != View.VISIBLE) {
          if (player != null) {
            player.showPausedState();
          }

          int id = view.getId();
          int index = indexOfWord(id);
          WordInfo word = index != -1 ? wordInfos.get(index) : null;
          if (word != null) {
            thumbLine.setCurrent(id);
            currentWord = new WordInfo(word);
            showEditor(true);
          }
        }
      }
    });

    // The first layout places the view at its left and top ratios times the canvas.
    Double x2 = width * info.getLeftRatio();
    Double y2 = height * info.getTopRatio();

    int xx = x2.intValue();
    int yy = y2.intValue();
    // The view id equals the word id; the removal loops, showCurrentWordView and the delete paths
    // all find views this way.
    container.setId(info.getId());

    container.layout(xx, yy, (xx + container.getWidth()), (yy + container.getHeight()));

    return container;
  }

  /**
   * Views with this id are kept by both removal loops; the save and delete paths reset it to 0.
   */
  private int selectedWordId = 0;

  /**
   * The icon changes only while the panel is shown.
   */
  final void setPlayIcon(int res) {
    if (isShownFlag) {
      playButton.setImageResource(res);
    }
  }

  /**
   * Handle activity back while panel visible.
   *
   * @return -1 only the style panel was closed; 1 panel closed; 0 otherwise
   */
  final int handleBack() {

    // With the style panel open, back drops the unsaved view and its strip item, clears the grid
    // check, leaves add mode and returns -1.
    if (styleContainer.getVisibility() == View.VISIBLE) {
      if (currentWordView != null) {

        boolean found = findWordById(currentWordView.getId()) != null;
        if (!found) {
          thumbLine.removeItem(currentWordView.getId());
        }

        currentWordView.recycle();
        currentWordView = null;
        wordContainer.removeAllViews();
      }

      currentWord = null;
      hideWordEditor();
      if (styleAdapter != null) {
        styleAdapter.clearChecked();
      }
      isAddingWord = false;
      return -1;
    }

    // With the panel visible, an embedded panel returns 1. An unchanged list with no strip edits
    // closes and returns 1. Otherwise a discard dialog appears and 0 is returned. With the panel
    // hidden, only the shown flag is cleared.
    if (rootView.getVisibility() == View.VISIBLE) {

      if (isEmbedded) {
        return 1;
      }
      if (WordSync.isSame(wordInfos, TimelineState.getInstance().getSecondWords()) && !hasEdits) {
        closePanel();
        return 1;
      } else {

        // Cancel does nothing. Confirm restores each word from the copies made by show(), closes
        // the panel and tells the host.
        DialogHelper.createDialog(context,
            context.getString(R.string.dialog_title),
            context.getString(R.string.discard_changes), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {

              }
            }, context.getString(R.string.confirm),
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                // Restores each word from its saved copy by index. This relies on the shared list
                // holding the same words, in the same order, as when show copied them.
                loadWordInfos(false);
                for (int i = 0; i < wordInfos.size(); i++) {
                  WordInfo old = wordInfos.get(i);
                  WordInfo oldWord = originalWordInfos.get(i);
                  old.restore(oldWord);
                }
                closePanel();
                dialog.dismiss();
                panelCallback.onPanelClosed();
              }
            }, false).show();
      }
    } else {
      isShownFlag = false;
    }

    return 0;
  }

  /**
   * Clears the edit flag and commits a pending add, then drops the strip item of a view whose word
   * was never saved. Unless embedded, it resets time and scroll, removes views, hides the panel
   * and detaches from the player.
   */
  final void closePanel() {
    hasEdits = false;
    if (isAddingWord) {
      commitCurrentWord();
    }

    if (currentWordView != null) {
      if (findWordById(currentWordView.getId()) == null) {
        thumbLine.removeItem(currentWordView.getId());
      }
    }
    if (!isEmbedded) {
      updateTimeLabel(0);
      scrollTimeline(0);
      thumbLine.refresh();
      wordContainer.removeAllViews();

      rootView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
      rootView.setVisibility(View.GONE);

      thumbLine.reset();

      isShownFlag = false;
      if (styleAdapter != null) {
        styleAdapter.recycle();
      }
      player.removePlaybackListener(playerListener);

      thumbLine.recycle();
    }
  }

  /**
   * Saves the current word and closes the panel, then writes wordInfos back to TimelineState only
   * when it differs. The lists count as equal only when they have the same size, above zero, and
   * each current word equals some old word. Two empty lists therefore still write back.
   */
  final void saveChanges() {
    if (!isShown()) {
      return;
    }

    saveWordEdits();

    closePanel();

    boolean changed = true;

    ArrayList<WordInfo> oldWords = TimelineState.getInstance().getSecondWords();

    if (oldWords != null) {
      int oldSize = oldWords.size();
      int current = wordInfos.size();
      if (current == oldSize && current > 0) {
        changed = false;
        for (int i = 0; i < current; i++) {
          WordInfo info = wordInfos.get(i);
          boolean sameExist = false;
          int size = oldWords.size();
          for (int j = 0; j < size; j++) {
            WordInfo oldInfo = oldWords.get(j);
            if (oldInfo.equals(info)) {
              sameExist = true;
              break;
            }
          }
          if (!sameExist) {
            changed = true;
            break;
          }
        }
      }
    }

    if (changed) {
      TimelineState.getInstance().setSecondWords(wordInfos);
    }
  }

  /**
   * Open the style panel for the current word.
   *
   * @param showWord whether to show the word view of the current word
   */
  private void showEditor(boolean showWord) {
    // Opens the style panel: playback pauses, the bottom bar and host chrome hide, and in
    // full-screen mode the preview shows and the filter resets. The grid check follows
    // currentWord, and -1 clears it when there is none.
    isShownFlag = true;
    if (player != null) {
      player.showPausedState();
    }

    styleContainer.setVisibility(View.VISIBLE);
    panelCallback.setEditorVisible(false);
    styleContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in));
    bottomPanel.setVisibility(View.GONE);

    if (isFullMode) {
      panelCallback.setPreviewVisible(true);
      toggleButton.setBackgroundResource(R.drawable.filter_off);
      isFilterOn = false;
      confirmButton.setVisibility(View.INVISIBLE);
      actionText.setVisibility(View.INVISIBLE);
    }

    if (showWord) {
      showCurrentWordView();
      resumeAdapter();
    }

    if (currentWord != null) {
      int index = styleAdapter.indexOfStyle(currentWord.getStyleId());
      styleAdapter.setChecked(index);
    } else {
      styleAdapter.setChecked(-1);
    }
    ((RadioButton) rootView.findViewById(R.id.radio_style)).setChecked(true);
  }

  /**
   * Hide word-style sub-panel.
   */
  private void hideWordEditor() {
    // The host's editor chrome is shown again even when the style panel was already closed.
    if (styleContainer.getVisibility() == View.VISIBLE) {
      styleContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out));
      styleContainer.setVisibility(View.GONE);
      restoreLayout();

      timelineListener.onScrollStopped();
    }
    panelCallback.setEditorVisible(true);
  }

  /**
   * Save the current word and leave the style panel; while adding, start recording its duration.
   */
  private void applyEdits() {
    // Saves the word and closes the style panel. While adding, it removes the view, plays from the
    // word start and switches the button to confirm, so playback stretches the word until a
    // commit.
    saveWordEdits();
    hideWordEditor();
    if (isAddingWord) {
      if (currentWordView != null) {
        wordContainer.removeView(currentWordView);
        currentWordView.recycle();
        currentWordView = null;
      }
      player.seekTo((int) currentWord.getStart());
      startPlayback();
      confirmButton.setImageResource(R.drawable.ic_add_done);
      actionText.setText(R.string.confirm);
    }
    // A view remains only when not adding; it stays on screen but is no longer editable.
    if (currentWordView != null) {
      currentWordView.setEditable(false);
    }
  }

  /**
   * Does nothing without a word view. Times come from the strip item when it has one. Position,
   * centre and size are stored as ratios of the canvas; for example, a left edge of 270 on a 1080
   * px canvas becomes 0.25. The word then replaces the list entry with its id, or is appended.
   */
  private void saveWordEdits() {
    if (currentWordView != null) {
      int id = currentWordView.getId();

      int[] bounds = thumbLine.getItemTimes(id);

      if (bounds != null) {
        currentWord.setStart(bounds[0]);
        currentWord.setEnd(bounds[1]);
      }

      if (currentWordView != null) {
        //add pos

        WordInfo word = currentWord;

        double w = canvasWidth + 0.0;
        double h = canvasHeight + 0.0;

        int dw = currentWordView.getWidth();
        int dh = currentWordView.getHeight();

        Double dx = currentWordView.getLeft() / w;
        Double dy = currentWordView.getTop() / h;

        float px = (float) (currentWordView.getCenter().x / w);
        float py = (float) (currentWordView.getCenter().y / h);

        word.setLeftRatio(dx);
        word.setTopRatio(dy);

        word.setAngle((int) currentWordView.getAngle());
        word.setText(currentWordView.getText());
        word.setFont(currentWordView.getFont());
        word.setTextColor(currentWordView.getTextColor());
        word.setWidthRatio(dw / w);
        word.setHeightRatio(dh / h);
        word.setCenter(new float[]{px, py});

        word.setScale(currentWordView.getScale());
        word.setTextStyle(currentWordView.getTextStyle());
      }

      thumbLine.updateItem(currentWord.getId(), (int) currentWord.getStart(), (int) currentWord.getEnd());

      int index = indexOfWord(currentWord.getId());

      if (index >= 0) {
        wordInfos.set(index, currentWord);
      } else {
        wordInfos.add(currentWord);
      }
      // While adding, updateToolbar ignores this call, so the confirm state stays in place.
      selectedWordId = 0;
      updateToolbar(currentWord);
    }
  }

  /**
   * Interface for hosting activity when opening the word style editor.
   */
  public interface PanelListener {

    /**
     * Called after the user confirms discarding changes from the back dialog.
     */
    void onPanelClosed();

    /**
     * Show or hide player preview.
     * @param visible visible
     */
    void setPreviewVisible(boolean visible);

    /**
     * Show or hide main editor chrome.
     * @param visible visible
     */
    void setEditorVisible(boolean visible);

    /**
     * Show or hide filter layer.
     *
     * @param visible state
     */
    void setFilterVisible(boolean visible);
  }

  /**
   * The ruler index picks a pair from the picker: the first value is the scale and the second the
   * label value.
   */
  private void updateWordSize(int time) {
    if (currentWordView != null) {

      double[] values = sizePicker.getValues(time);
      currentWordView.setScale((float) values[0]);
      showDuration(values[1]);
    }
  }

  /**
   * Ignored while hidden. Clearing the busy state dismisses the loading dialog that the hint
   * button opened.
   */
  public final void setBusy(boolean mIsLoading) {
    if (!isShown()) {
      return;
    }
    isBusy = mIsLoading;
    if (!isBusy) {
      DialogHelper.dismissLoading();
    }
  }

  /** Loads the cached styles, then refreshes them from the server */
  private Runnable loadStylesTask = new Runnable() {
    // Runs on the background executor. It fills the adapter with local styles, and then, when the
    // network type is not 0, with the server list. The loading dialog is dismissed on the UI
    // thread before the server reply is parsed.
    @Override public void run() {
      SubtitleAdapter adapter = styleAdapter;

      RenderBridge.getInstance();
      adapter.setData(RenderBridge.getLocalStyles());

      // Removing the pending refresh before posting a new one means repeated calls within 200 ms
      // cause only one grid refresh.
      if (handler != null) {
        handler.removeMessages(msgRefreshGrid);//remove delay
        handler.sendEmptyMessageDelayed(msgRefreshGrid, 200);
      }
      String data = null;

      int type = DeviceInfo.getNetworkType(context.getApplicationContext());

      if (type != 0) {
        RenderBridge.getInstance();
        data = RenderBridge.requestStyles();
      }

      styleGrid.post(new Runnable() {
        @Override public void run() {

          DialogHelper.dismissLoading();
        }
      });

      if (!TextUtils.isEmpty(data)) {
        try {
          SafeJsonObject jsonObject = new SafeJsonObject(data);
          int code = jsonObject.getInt("code");
          if (code == 200) {

            ArrayList<IconItem> cacheItems = IconRepository.getInstance().getAll();
            JSONArray items = jsonObject.getJSONArray("data");
            final JSONObject frameIconObj = jsonObject.getJSONObject("icon");
            final String iconTimeStr = frameIconObj.getString("timeunix");

            // The icon pack is downloaded only when its timestamp differs from the one
            // ContextHolder reports as current.
            if (!ContextHolder.isUpToDate(iconTimeStr)) {
              Downloader f = new Downloader(frameIconObj.optString("name").hashCode(), frameIconObj.optString("caption"), ".zipp");

              f.start(new DownloadListener() {
                @Override
                public void onProgress(long id, int percent) {

                }

                @Override public void onFailed(long id) {

                }

                @Override
                public void onComplete(long id, String path) {
                  // The download is renamed to name + ".zipp" in its own folder, but only when
                  // that path resolves inside the folder. Otherwise nothing is unpacked. On
                  // success, the old icon folder is deleted, the archive unzipped, its PNG files
                  // counted and saved, and the archive removed.
                  final File file = new File(path);
                  String tmpName = file.getParent() + "/" + frameIconObj.optString("name") + ".zipp";
                  File newFile = new File(tmpName);
                  boolean inFolder = isInsideFolder(file.getAbsoluteFile().getParentFile(), newFile);
                  if (inFolder) {
                    file.renameTo(newFile);
                  }
                  final File desFile = newFile;
                  if (inFolder && desFile.exists()) {
                    try {
                      FileUtil.deleteDir(new File(PathUtil.getIconRoot(), "icon"));

                      String s = FileUtil.unzip(desFile.getAbsolutePath(), PathUtil.getIconRoot());
                      if (!TextUtils.isEmpty(s)) {
                        File folder = new File(s);
                        String[] files = folder.list(new FilenameFilter() {
                          @Override public boolean accept(File dir, String name) {
                            return name.endsWith(".png");
                          }
                        });

                        ContextHolder.saveIconPack(iconTimeStr, s, files != null ? files.length : 0);
                      }

                      desFile.delete();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                  // The handler is copied to a local so a destroy() between the check and the send
                  // cannot null it in between.
                  Handler h = handler;
                  if (h != null) {
                    h.obtainMessage(msgDataChanged).sendToTarget();
                  }
                }
              });
            }

            // The shared style list is cleared and rebuilt in server order. Each style's id is its
            // name's hashCode and its index its position in the list.
            int count = items.length();
            RenderBridge.getInstance();
            RenderBridge.clear();

            for (int i = 0; i < count; i++) {
              JSONObject item = items.getJSONObject(i);
              IconItem r = new IconItem();
              r.name = item.optString("name");
              r.url = item.optString("caption");
              r.styleId = r.name.hashCode();
              r.updateTime = item.getLong("timeunix");
              r.category = WordSync.Kind.special;

              r.index = i;

              // A cached entry with the same url keeps its downloaded state and local config
              // unless the repository reports the entry as changed. Items with no cached match
              // keep IconItem's default downloaded value.
              IconItem old = null;
              int size = cacheItems.size();
              for (int j = 0; j < size; j++) {
                IconItem tmp = cacheItems.get(j);
                if (tmp.url.equals(r.url)) {
                  old = tmp;
                  break;
                }
              }

              if (old != null) {
                if (IconRepository.getInstance().isChanged(r, old)) {
                  r.downloaded = false;
                } else {
                  r.downloaded = old.downloaded;
                  if (r.downloaded) {
                    r.localPath = old.localPath;
                    WordSync.loadConfig(new File(r.localPath), r);
                  }
                }
              }
              RenderBridge.getInstance();
              RenderBridge.addStyle(r);
            }
            RenderBridge.getInstance();
            ArrayList<IconItem> allItems = RenderBridge.getStyles();
            // The rebuilt list is saved to the repository and given to the adapter, followed by a
            // grid refresh.
            IconRepository.getInstance().saveAll(allItems);

            if (cacheItems != null) {
              cacheItems.clear();
            }
            styleAdapter.setData(allItems);

            if (handler != null) {
              handler.removeMessages(msgRefreshGrid);//remove delay
              handler.sendEmptyMessageDelayed(msgRefreshGrid, 200);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  };

  /**
   * Whether the target file lies inside the given folder.
   *
   * @param folder base folder
   * @param target file to check
   * @return true if target is located below folder
   */
  private static boolean isInsideFolder(File folder, File target) {
    // Both paths are made canonical, and the folder gets a trailing separator before the prefix
    // test. That way /a/bc does not count as inside /a/b, while /a/b/c does.
    if (folder == null) {
      return false;
    }
    try {
      String base = folder.getCanonicalPath();
      String path = target.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Apply the style at the given position to the current word, or start its download.
   *
   * @param pos style position
   */
  private void applyStyle(int pos) {
    // A style that is not downloaded starts a download in its grid cell. A null style only logs.
    IconItem item = styleAdapter.getStyle(pos);

    if (item == null) {
      Log.e("specialhandler....onstyleitem..", "info==null");
    } else if (item.downloaded) {
      currentWord.setStyleId(item.styleId);
      // A scale of exactly 1.0 is treated as unset and replaced by the style's default scale.
      if (currentWord.getScale() == 1.0f) {
        currentWord.setScale(item.defaultScale);
      }
      styleAdapter.setChecked(pos);

      if (currentWordView != null) {
        // A word already in the list keeps its own colour, and a new word gets the style's default
        // colour.
        if (indexOfWord(currentWord.getId()) >= 0) {
          currentWordView.setTextColor(currentWord.getTextColor());
        } else {
          currentWordView.setTextColor(item.defaultColor);
        }
        // The animation plays over the word's current length in ms.
        if (item.frames.size() > 0) {
          currentWordView.playAnimation(true, item, (int) (currentWord.getEnd() - currentWord.getStart()), true, item.defaultScale);
        }

        int x;
        int y;
        // The word's own centre is used only when neither coordinate is 0.5; otherwise the style's
        // centre is used. For example, (0.5, 0.8) falls back to the style centre.
        if (currentWord.getCenter()[0] != 0.5 && currentWord.getCenter()[1] != 0.5) {
          x = (int) (canvasWidth * currentWord.getCenter()[0]);
          y = (int) (currentWord.getCenter()[1] * (float) canvasHeight);
        } else {
          x = (int) (canvasWidth * item.centerRatio[0]);
          y = (int) (item.centerRatio[1] * (float) canvasHeight);
        }
        currentWordView.setCenter(new Point(x, y));

        // Style type 0 sets the font style's default text and the style itself. Any other type
        // clears the text.
        if (item.type == 0) {
          if (item.getFontStyle() != null) {
            currentWordView.setText(item.getFontStyle().getText());
          }
          currentWordView.setStyle(item);
        } else {
          currentWordView.setText("");
        }
      }
    } else {
      // The grid holds views only for visible rows, so the cell is found relative to the first
      // visible position. A style scrolled off screen has no cell, and nothing starts.
      int childIndex = pos - styleGrid.getFirstVisiblePosition();
      View child = styleGrid.getChildAt(childIndex);
      if (child != null) {
        styleAdapter.startDownload(pos, (ImageView) child.findViewById(R.id.image_iv),
            (CircleProgressBarView) child.findViewById(R.id.progressbar_round));
      }
    }
  }

  /**
   * Reacts to a finished style download only while the style panel is open. It assigns the style
   * to currentWord, makes sure its view exists, applies the style and refreshes the grid.
   */
  public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
      int position = intent.getIntExtra("downloaded_item_position", -1);
      if (-1 != position && styleContainer.getVisibility() == View.VISIBLE) {

        if (currentWord != null) {

          IconItem item = styleAdapter.getStyle(position);
          if (item != null) {
            currentWord.setStyleId(item.styleId);
          }
        }
        showCurrentWordView();
        applyStyle(position);

        styleAdapter.notifyDataSetChanged();
      }
    }
  };

  //================================time rule==================================

  private void showDuration(double f) {
    // Formats to two decimals in the default locale; for example, 1.5 becomes "1.50".
    timeRuler.setLabel(String.format("%.2f", f));
  }

  //==============================================================================

  final void syncCurrentWord(int pos) {
    // While adding, the word's end follows the playhead, and the strip item grows with it.
    if (currentWord != null && isAddingWord) {
      currentWord.setEnd(pos);
      thumbLine.updateItemEnd(currentWord.getId(), (int) currentWord.getStart(), pos);
    }

    refreshWordViews(pos);

    // The scroll offset is pos times the strip width per ms. For example, a width of 3000 and a
    // duration of 15000 give 0.2 px per ms, so pos 5000 scrolls to 1000.
    int left = (int) ((long) pos * (thumbLine.getLineWidth() / totalDuration));
    scrollTimeline(left);
    updateTimeLabel(pos);
  }

  private void scrollTimeline(int left) {
    // All scrolling goes through this helper; offsets are timeline pixels, not ms.
    timeline.scrollToPosition(left);
  }
}
