/*
 * Drives a pinned-section music list in which one selected row at a time plays its track through a
 * shared MediaPlayer, with a range seek bar and an add button. Selecting a row via bindPlayItem
 * collapses the previously selected row, then either starts a download through
 * MusicDownloadCallback or prepares the player. Download results and the prepared event arrive as
 * messages on the handler, which updates the row and rebinds it once the file exists.
 * selectedPosition, resumeOnPrepare, stopped and pendingDownloads are shared by all these paths.
 * createPlayer must run before playback, getView of a selected row or pause/stop/release, since
 * those use mediaPlayer without a null check.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rd.download.Downloader;
import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.hb.views.PinnedSectionListView;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.DownloadMusicInfo;
import com.rd.xpkuisdk.model.MusicNode;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarBaidu;
import com.rd.xpkuisdk.ui.RangeSeekBarBaidu;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.TimeFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class MusicListAdapter
  extends BaseAdapter
  implements SectionIndexer, PinnedSectionListView.PinnedSectionListAdapter
{
  private final int noSelection = -1;
  private final String audioExtension = "mp3";
  private LayoutInflater inflater; //Inflater to generate layouts. 持有对象，用于生成布局
  private Context context; //Context. 上下文
  /**
   * When true, the prepared message starts playback at once. It is set when switching from another
   * selected row or pressing play, and cleared when playback reaches its end.
   */
  private boolean resumeOnPrepare = false; //Flag to resume on prepare. 开启准备标记
  /**
   * Section header items in order; getPositionForSection reads each one's listPosition.
   */
  private ArrayList<ListItem> sections = new ArrayList();
  private ArrayList<ListItem> items = new ArrayList(); //Item objects. 项目对象集合
  /**
   * Set by stopPlayback; while true, the handler does not rebind the selected row after a download
   * completes or fails.
   */
  private boolean stopped = false;
  private MediaPlayer mediaPlayer;
  //媒体音频文件路径
  private String playingPath = "";

  //listview点击位置
  public int selectedPosition = -1;

  //当前显示项目的视图
  private PinnedSectionListView listView;

  public MusicListAdapter(Context context){
    this.context = context;
    selectedPosition = -1;
    inflater = LayoutInflater.from(this.context);
  }

  public void clear(){
    this.selectedPosition = -1;
    if (this.mediaPlayer != null)
    {
      this.mediaPlayer.stop();
    }
    items.clear();
    sections.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getViewTypeCount(){
    // Two types match ListItem.type: 0 for a music row and 1 for a section header, which
    // isItemViewTypePinned marks as pinned.
    return 2;
  }

  @Override
  public int getItemViewType(int position){
    return getItemAt(position).type;
  }

  @Override
  public boolean isItemViewTypePinned(int viewType)
  {
    return viewType == 1;
  }

  public void addSection(ListItem listItem){
    sections.add(listItem);
  }

  @Override
  public Object[] getSections(){
    return sections.toArray();
  }

  @Override
  public int getPositionForSection(int section){
    // Clamps out-of-range sections to the last one. For example, with 3 sections a request for 5
    // reads index 2; with no sections the index becomes -1 and 0 is returned.
    if (section >= sections.size())
    {
      section = sections.size() - 1;
    }
    return (section < 0) ? 0 : sections.get(section).listPosition;
  }

  @Override
  public int getSectionForPosition(int position){
    // Positions past the end are clamped to the last row before the item's sectionPosition is
    // read.
    if (position >= getCount())
    {
      position = getCount() - 1;
    }
    return getItemAt(position).sectionPosition;
  }

  /**
   * Sets the content of the adapter. 设置媒体文件内容
   * @param data New song content.
   */
  public void setItems(ArrayList<ListItem> data, String _path){
    // The selection is cleared and _path stored, so the next getView pass can auto-select the row
    // whose file matches _path.
    items.clear();
    items.addAll(data);
    playingPath = _path;
    selectedPosition = -1;
    notifyDataSetChanged();
  }

  public ArrayList<ListItem> getItems(){
    // The returned list is a new list, so adding or removing entries does not change the adapter,
    // though the ListItem objects are shared.
    return new ArrayList(items);
  }

  public void setListView(PinnedSectionListView pinnedListView)
  {
    listView = pinnedListView;
  }

  /**
   * 创建媒合器对象
   */
  public void createPlayer(){
    // Starts a fresh player and clears the stopped flag; call before any other playback method.
    stopped = false;
    mediaPlayer = new MediaPlayer();

  }

  /**
   * 恢复状态并刷新列表
   */
  public void resumePlayback(){
    stopped = false;
    if ((items != null) && (items.size() != 0))
    {
      notifyDataSetChanged();
    }
  }

  /**
   * 暂停播放
   */
  public void pausePlayback(){
    // Only the selected row's on-screen controls are updated; if that row is scrolled off, just
    // the player pauses.
    mediaPlayer.pause();
    final View itemView = getVisibleItemView();
    if (itemView != null)
    {
      ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
      if (seekBar != null) {
        seekBar.pauseProgress();
      }
      ((ImageView) itemView.findViewById(ResourceIds.IdRes.playState)).setImageResource(ResourceIds.DrawableRes.paused);
    }
  }

  /**
   * 停止播放
   */
  public void stopPlayback(){
    // Besides stopping the player, this pauses every download and discards the pending URL list.
    // The next selection of an undownloaded row therefore starts a new download.
    stopped = true;
    mediaPlayer.stop();
    View itemView = getVisibleItemView();
    if (itemView != null)
    {
      ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
      if (seekBar != null) {
        seekBar.resetProgress();
      }
    }
    Downloader.pauseAll();
    if (pendingDownloads != null)
    {
      playingPath = "";
      pendingDownloads.clear();
      pendingDownloads = null;
    }
  }

  /**
   * 释放播放器对象
   */
  public void releasePlayer(){
    // With handler null, MusicDownloadCallback skips posting, so late download events do not touch
    // this adapter. The player is released and nulled; createPlayer is needed again before
    // playback.
    this.handler = null;
    View itemView = getVisibleItemView();
    if (itemView != null)
    {
      ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
      if (seekBar != null)
      {
        seekBar.setRangeChangeListener(null);
        seekBar.setReleased(true);
      }
    }
    this.mediaPlayer.release();
    this.mediaPlayer = null;
  }

  /**
   * 设置播放Media媒体项目
   * @param position
   */
  public void bindPlayItem(View itemView, int position){
    // Selects the row at position for playback. If its file is local, the controls are shown and
    // the player prepared; otherwise a download is started and playback waits for the completion
    // message.
    ImageView pauseIcon = (ImageView) itemView.findViewById(ResourceIds.IdRes.playState);
    itemView.findViewById(ResourceIds.IdRes.subtitle).setVisibility(View.GONE);
    ExpRangeSeekBarBaidu rangeSeekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
    FrameLayout seekContainer = (FrameLayout)itemView.findViewById(ResourceIds.IdRes.seekBarContainer);
    View addView = itemView.findViewById(ResourceIds.IdRes.addMusic);
    View controlsView = itemView.findViewById(ResourceIds.IdRes.controls);
    itemView.findViewById(ResourceIds.IdRes.checkBox);
    //当前处理播放状态
    if (mediaPlayer != null)
    {
      // Reset returns the player to the idle state so a new data source can be set in
      // preparePlayer.
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.reset();
    }
    //如果已经选中过其它播放项则重置控件
    if (selectedPosition != -1)
    {
      // Switching away from an already selected row makes the new track start automatically once
      // prepared.
      resumeOnPrepare = true;
      // selectedPosition still holds the old row here, so this fetches the view being collapsed;
      // it is only updated below.
      View lastView = getVisibleItemView();
      if (lastView != null)
      {
        ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu)lastView.findViewById(ResourceIds.IdRes.rangeSeekBar);
        seekBar.setRangeChangeListener(null);
        seekBar.pauseProgress();
        FrameLayout lastLayout = (FrameLayout)lastView.findViewById(ResourceIds.IdRes.seekBarContainer);
        lastView.findViewById(ResourceIds.IdRes.addMusic).setVisibility(View.INVISIBLE);
        lastLayout.setVisibility(View.GONE);
        lastView.findViewById(ResourceIds.IdRes.playState).setVisibility(View.GONE);
        lastView.findViewById(ResourceIds.IdRes.controls).setVisibility(View.GONE);
        // The check reads the kind of the row being collapsed, not the newly chosen item.
        if (getItemAt(selectedPosition).kind == 3) {
          lastView.findViewById(ResourceIds.IdRes.checkBox).setVisibility(View.VISIBLE);
        }
      }
    }
    //新的播放项目状态显示
    selectedPosition = position;
    // The download state is refreshed first, so a file that arrived since the last check is
    // treated as downloaded.
    DownloadMusicInfo _download = (getItemAt(position)).childs.getInfo();
    _download.updateDownloadState();
    //当前音频对象并没有下载 则开始下载
    if (!_download.isDownloaded())
    {
      // A network type of 0 is treated as no connection: a message is shown and no download
      // starts, but the row stays selected.
      if (DeviceInfo.getNetworkType(context) == 0)
      {
        DialogHelper.showMessage(context, 0, ResourceIds.StringRes.noNetwork, 0);
      }
      else
      {
        if (pendingDownloads == null) {
          pendingDownloads = new ArrayList();
        }
        // URLs already downloading are skipped, so repeated taps on a row do not start duplicate
        // downloads.
        if (!pendingDownloads.contains(_download.getUrl()))
        {
          // The URL's hashCode is the first argument here; the handler compares progress messages'
          // arg1 against the same hash.
          Downloader downloader = new Downloader(_download.getUrl().hashCode(), _download.getUrl(), "mp3");
          downloader.setUsePost(false);
          View currentView = getVisibleItemView();
          if (currentView != null)
          {
            currentView.findViewById(ResourceIds.IdRes.downloadIcon).setVisibility(View.GONE);
            CircleProgressBarView progressBar = (CircleProgressBarView)currentView.findViewById(ResourceIds.IdRes.downloadProgress);
            if (progressBar != null)
            {
              progressBar.setVisibility(View.VISIBLE);
              // A nonzero starting value makes the circle visible as begun before the first
              // progress event.
              progressBar.setProgress(1);
            }
          }
          downloader.start(new MusicDownloadCallback(this, _download, position));
          pendingDownloads.add(_download.getUrl());
          // Nothing more is done now; the completion message rebinds this row and takes the
          // downloaded branch.
          return;
        }
      }
    }
    else
    {

      //显示相关控件
      pauseIcon.setVisibility(View.VISIBLE);
      addView.setVisibility(View.VISIBLE);
      seekContainer.setVisibility(View.VISIBLE);
      controlsView.setVisibility(View.VISIBLE);
      addView.setOnClickListener(addClickListener);
      rangeSeekBar.setRangeChangeListener(seekBarListener);
      //准备播放媒体文件
      preparePlayer();
      //发送广播,选中最后两项时为false
      Intent intent = new Intent("action_showscansd");
      // For example, with 10 rows, selecting row 8 or 9 broadcasts false and any other row
      // broadcasts true.
      if ((selectedPosition == getCount() - 1) || (selectedPosition == getCount() - 2))
      {
        intent.putExtra("bcanshowvalue", false);
        context.sendBroadcast(intent);
        return;
      }
      intent.putExtra("bcanshowvalue", true);
      context.sendBroadcast(intent);
    }
  }

  /**
   * Sends the selected track, with the seek bar's chosen start and end, as an "item_add"
   * broadcast. Nothing is sent when the selected row is off screen.
   */
  private View.OnClickListener addClickListener = new View.OnClickListener() {
    public void onClick(View view)
    {
      AudioMusicInfo audioInfo = null;
      View itemView = getVisibleItemView();
      ExpRangeSeekBarBaidu seekBar;
      if (itemView != null)
      {
        seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
        if (seekBar != null)
        {
          DownloadMusicInfo info = getItemAt(selectedPosition).childs.getInfo();
          // The range values are millisecond positions, since the seek bar's range is set from
          // MediaPlayer.getDuration.
          audioInfo = new AudioMusicInfo(info.getLocalPath(), info.getName(), (int) seekBar.getSelectedMinValue().longValue(), (int)seekBar.getSelectedMaxValue().longValue(), (int) info.getDuration());
          Intent intent = new Intent("item_add");
          intent.putExtra("content_string", audioInfo);
          context.sendBroadcast(intent);
        }
      }
    }
  };

  private RangeSeekBarBaidu.RangeChangeListener<Long> seekBarListener = new RangeSeekBarBaidu.RangeChangeListener() {
    // Captured in onSeekStart and reused by onRangeValueChanged during the same drag.
    View contentView = null;

    // Runs when the seek bar reaches the end of its range: playback stops, the bar rewinds to the
    // selected start, and the player is prepared again. resumeOnPrepare is cleared so playback
    // does not start again on its own.
    public void onPlayEnd()
    {
      if(mediaPlayer != null) {
        mediaPlayer.pause();
      }
      resumeOnPrepare = false;
      if(mediaPlayer != null){
        mediaPlayer.stop();
      }

      View itemView = getVisibleItemView();
      ExpRangeSeekBarBaidu baidu;
      if (itemView != null)
      {
        baidu = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
        if(baidu != null) {
          baidu.setProgress(baidu.getSelectedMinValue());
          baidu.resetProgress();
        }
      }

      preparePlayer();
    }

    /**seek within range
     * @param value
     */
    public void onSeekEnd(long value)
    {
      if (mediaPlayer != null) {
        // Playback resumes from the released position immediately, whatever resumeOnPrepare holds.
        mediaPlayer.seekTo((int) value);
      }
      startPlayback();
    }

    public void onRangeValueChanged(Object value, Object sender)
    {
      // Each drag step moves both the bar and the player, and keeps the player paused until
      // onSeekEnd.
      Long progress = (Long)value;
      if(contentView != null){
        ExpRangeSeekBarBaidu seekBar = (ExpRangeSeekBarBaidu)contentView.findViewById(ResourceIds.IdRes.rangeSeekBar);
        if(seekBar != null) {
          seekBar.setProgress(progress);
        }
        seekBar.pauseProgress();
      }
      if(mediaPlayer != null){
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.pause();
        }
        mediaPlayer.seekTo(progress.intValue());
      }
    }

    /**
     * @param value
     */
    public void onSeekStart(long value)
    {
      // A drag pauses playback, shows the paused icon and moves the player to the touched
      // position.
      contentView = getVisibleItemView();
      ImageView pauseView;
      ExpRangeSeekBarBaidu seekBar;
      if (contentView != null)
      {
        pauseView = (ImageView)contentView.findViewById(ResourceIds.IdRes.playState);
        pauseView.setImageResource(ResourceIds.DrawableRes.paused);
        seekBar = (ExpRangeSeekBarBaidu)contentView.findViewById(ResourceIds.IdRes.rangeSeekBar);
        if (seekBar != null)
        {
          seekBar.invalidate();
          seekBar.resetProgress();
        }
      }
      if(mediaPlayer != null){
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.pause();
        }
        mediaPlayer.seekTo((int)value);
      }

    }
  };

  /**
   * Message codes for the handler, whose switch uses the same literal values. Code 1 comes from
   * the player's onPrepared listener, and 2001 to 2003 from MusicDownloadCallback.
   */
  private final int MSG_PREPARED = 1;
  private final int MSG_PROGRESS = 2001;
  private final int MSG_COMPLETE = 2002;
  private final int MSG_FAILED = 2003;
  /**
   * Created with no Looper argument, it handles messages on the thread that created the adapter,
   * so download callbacks update views on that thread.
   */
  Handler handler = new Handler() {
    public void handleMessage(Message msg)
    {
      CircleProgressBarView progressBar;
      switch (msg.what){
        // The duration is kept for getView, which sets the seek bar range of the selected row when
        // it is redrawn.
        case 1: duration = mediaPlayer.getDuration();
          setSeekbarValues();
          if (resumeOnPrepare) {
            startPlayback();
          }
          break;
        case 2001:
          View progressView = getVisibleItemView();
          // Progress is shown only when its id matches the selected item's URL hash; progress for
          // other rows is dropped.
          if (progressView != null && msg.arg1 == getItemAt(selectedPosition).childs.getInfo().getUrl().hashCode())
          {
            progressBar = (CircleProgressBarView)progressView.findViewById(ResourceIds.IdRes.downloadProgress);
            if (progressBar != null)
            {
              progressBar.setProgress(msg.arg2);
              if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
              }
            }
          }
          break;
        case 2002:
          if (!Integer.valueOf(selectedPosition).equals(msg.obj)) {
            // Another row's download ended: the selected row is left as it is.
            notifyDataSetChanged();
            break;
          }
          View completeView = getVisibleItemView();
          if (completeView != null)
          {
            completeView.findViewById(ResourceIds.IdRes.downloadIcon).setVisibility(View.GONE);
            completeView.findViewById(ResourceIds.IdRes.downloadContainer).setVisibility(View.GONE);
            completeView.findViewById(ResourceIds.IdRes.downloadProgress).setVisibility(View.GONE);
          }
          // Rebinding the selected row now finds the file downloaded, so bindPlayItem shows the
          // controls and prepares the player.
          notifyDataSetChanged();
          if (!stopped) {
            View playView = getVisibleItemView();
            if (playView != null) {
              bindPlayItem(playView, selectedPosition);
            }
          }
          break;
        case 2003:
          if (!Integer.valueOf(selectedPosition).equals(msg.obj)) {
            // Another row's download ended: the selected row is left as it is.
            notifyDataSetChanged();
            break;
          }
          View failedView = getVisibleItemView();
          if (failedView != null)
          {
            failedView.findViewById(ResourceIds.IdRes.downloadIcon).setVisibility(View.VISIBLE);
            failedView.findViewById(ResourceIds.IdRes.downloadContainer).setVisibility(View.VISIBLE);
            failedView.findViewById(ResourceIds.IdRes.downloadProgress).setVisibility(View.GONE);
            failedView.findViewById(ResourceIds.IdRes.addMusic).setVisibility(View.GONE);
          }
          // A failed download clears the selection.
          selectedPosition = -1;
          notifyDataSetChanged();
          if (!stopped)
          {
            // With selectedPosition at -1, the computed child index is negative, so this view is
            // null and no rebind happens.
            View playView = getVisibleItemView();
            if (playView != null) {
              bindPlayItem(playView, selectedPosition);
            }
          }
          break;
    }
  }
  };

  /**
   * 开始播放并更新进度条状态
   */
  private void startPlayback(){
    // Starts the player and sets the selected row's bar running with the playing icon.
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
    View itemView = getVisibleItemView();
    if (itemView != null)
    {
      ExpRangeSeekBarBaidu baidu = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
      ImageView pauseView = (ImageView)itemView.findViewById(ResourceIds.IdRes.playState);
      baidu.startProgress();
      pauseView.setImageResource(ResourceIds.DrawableRes.playing);
    }
  }

  /**
   * 设置SeekBar值
   */
  private void setSeekbarValues(){
    // Sets the bar's range to 0..duration, moves progress to the selected start and shows the
    // paused icon, leaving playback to the caller.
    View itemView = getVisibleItemView();
    if (itemView != null)
    {
      ExpRangeSeekBarBaidu baidu = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
      ImageView pauseView = (ImageView)itemView.findViewById(ResourceIds.IdRes.playState);
      baidu.setRangeValues(Long.valueOf(0), Long.valueOf(duration));
      baidu.setProgress(baidu.getSelectedMinValue());
      baidu.setSelectedMaxValue(baidu.getSelectedMaxValue());
      baidu.resetProgress();
      baidu.refreshRange();
      baidu.initState();
      pauseView.setImageResource(ResourceIds.DrawableRes.paused);
      baidu.invalidate();
    }
  }

  //播放准备音频
  private void preparePlayer(){
    // Loads the selected row's local file and prepares it synchronously. Nothing is loaded when
    // the player, the item, its node or the path is missing.
    if(mediaPlayer!=null) {
      mediaPlayer.reset();
      ListItem item = getItemAt(selectedPosition);
      if (item != null) {
        MusicNode nodeAudio = item.childs;
        if (nodeAudio != null) {
          String path = nodeAudio.getInfo().getLocalPath();
          if (!TextUtils.isEmpty(path)) {
            try {
              mediaPlayer.setDataSource(path);
              mediaPlayer.prepare();
              // Prepared and completion listeners are attached only after prepare() has returned.
              mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                  handler.sendEmptyMessage(MSG_PREPARED);
                }
              });

              mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                  // At the end of the track the bar rewinds to the selected start and the player
                  // is prepared again; resumeOnPrepare is cleared so playback does not restart.
                  resumeOnPrepare = false;
                  if(mediaPlayer!=null) mediaPlayer.stop();
                  View itemView = getVisibleItemView();
                  ExpRangeSeekBarBaidu seekBar;
                  if(itemView!=null) {
                    seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
                    if(seekBar != null){
                      seekBar.setProgress(seekBar.getSelectedMinValue());
                      seekBar.resetProgress();
                    }
                  }
                  preparePlayer();
                }
              });
            } catch (IllegalArgumentException e) {
              // Each failure is only printed, so the caller gets no signal and the player stays
              // unloaded.
              e.printStackTrace();
            } catch (SecurityException e) {
              e.printStackTrace();
            } catch (IllegalStateException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Maps selectedPosition to the list's on-screen child. For example, with row 12 selected and row
   * 10 first visible, child 2 is returned. Returns null when no list is set, or when the selected
   * row is above the visible range.
   */
  private View getVisibleItemView(){
    View itemView = null;
    if (listView != null)
    {
      int pos = selectedPosition - listView.getFirstVisiblePosition();
      if (pos >= 0) {
        try
        {
          itemView = listView.getChildAt(pos);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return itemView;
  }

  /**
   * 集合项目数量
   * @return 项目数量
   */
  public int getCount(){
    return this.items.size();
  }

  /**
   * Indexer method. 根据索引位置获取子项
   * @param position Index to look for.
   * @return Reference to the desired item.
   */
  public ListItem getItemAt(int position){
    ListItem listItem = null;
    try
    {
      // An out-of-range index falls back to the last item. For example, with 5 items, 7 yields
      // item 4, and -1 (no selection) also yields the last item; an empty list yields null.
      listItem = (ListItem)this.items.get(position);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      int i = getCount() - 1;
      if (i >= 0) {
        listItem = (ListItem)this.items.get(i);
      }
    }
    return listItem;
  }

  public Object getItem(int position){
    return getItemAt(position);
  }

  public long getItemId (int position){
    // The position doubles as the id, so ids change whenever items are replaced.
    return position;
  }

  /**
   * Reuses convertView through a ViewHolder and then rebinds it fully for position. This covers
   * header versus row layout, the download indicator, and the expanded controls for the selected
   * row.
   */
  public View getView(int position, View convertView, ViewGroup parent){
    final ListItem _item = getItemAt(position);
    ViewHolder _holder = null;
    View _view = convertView;
    if (convertView == null) {
      _view = inflater.inflate(ResourceIds.LayoutRes.musicListItem,null);
      _holder = new ViewHolder();
      _holder.titleView = (TextView)_view.findViewById(ResourceIds.IdRes.sectionTitle);
      _holder.playButton = (ImageView)_view.findViewById(ResourceIds.IdRes.playState);
      _holder.checkBox = (CheckBox)_view.findViewById(ResourceIds.IdRes.checkBox);
      _holder.artistView = (TextView)_view.findViewById(ResourceIds.IdRes.musicTitle);
      _holder.subtitleView = (TextView)_view.findViewById(ResourceIds.IdRes.subtitle);
      _holder.clickArea = _view.findViewById(ResourceIds.IdRes.addMusic);
      _holder.contentView = _view.findViewById(ResourceIds.IdRes.itemContent);
      _holder.dividerView = _view.findViewById(ResourceIds.IdRes.divider);
      _holder.seekBar = (ExpRangeSeekBarBaidu)_view.findViewById(ResourceIds.IdRes.rangeSeekBar);
      _holder.seekBar.initState();
      _holder.seekContainer = (FrameLayout)_view.findViewById(ResourceIds.IdRes.seekBarContainer);
      _holder.timeView = (TextView)_view.findViewById(ResourceIds.IdRes.musicDuration);
      _holder.progressContainer = (FrameLayout)_view.findViewById(ResourceIds.IdRes.downloadContainer);
      // One play listener is made per inflated view and kept as the button's tag.
      PlayClickListener pcl = new PlayClickListener();
      _holder.playButton.setOnClickListener(pcl);
      _holder.playButton.setTag(pcl);
      CheckBox.OnCheckedChangeListener listener = new CheckBox.OnCheckedChangeListener(){
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked)
        {
          // The row's current position is kept on the box, since the view is reused for others.
          getItemAt((Integer) buttonView.getTag()).checked = isChecked;
        }
      };
      _holder.checkBox.setOnCheckedChangeListener(listener);
      _holder.controlsView = _view.findViewById(ResourceIds.IdRes.controls);
      _view.setTag(_holder);
    } else {
      //加载缓存视图
      _holder = (ViewHolder)convertView.getTag();
      _holder.playButton.getTag();
    }
    // The tag is set before setChecked below, so a change fired while rebinding updates this row's
    // item and not the view's previous one.
    _holder.checkBox.setTag(position);
    //此阶段为隐藏空项,显示分组名称
    if (_item.type == 1)
    {
      _holder.contentView.setVisibility(View.GONE);
      _holder.titleView.setVisibility(View.VISIBLE);
      _holder.titleView.setText(_item.text);
      _view.findViewById(ResourceIds.IdRes.itemLayout).setVisibility(View.GONE);
      _view.findViewById(ResourceIds.IdRes.sectionLayout).setVisibility(View.VISIBLE);
      _view.setBackgroundColor(parent.getResources().getColor(ResourceIds.ColorRes.sectionBackground));
      if ((_item.kind == 2) || (_item.kind == 3)){
        _holder.titleView.setVisibility(View.GONE);
      }
    }
    else
    {
      _view.findViewById(ResourceIds.IdRes.itemLayout).setVisibility(View.VISIBLE);
      _view.findViewById(ResourceIds.IdRes.sectionLayout).setVisibility(View.GONE);
      _view.setBackgroundColor(0);
      _holder.titleView.setVisibility(View.GONE);
      _holder.contentView.setVisibility(View.VISIBLE);
      MusicNode nodeAudio = _item.childs;
      _holder.artistView.setText(nodeAudio.getInfo().getName());
      // The download area is shown for every track whose file is not yet local.
      if (!nodeAudio.getInfo().isDownloaded())
      {
        _holder.progressContainer.setVisibility(View.VISIBLE);
      }
      else
      {
        _holder.progressContainer.setVisibility(View.GONE);
      }
      if ((_item.kind != 2) && (_item.kind != 0)) {
        _holder.subtitleView.setText("");
      }
      _holder.timeView.setText(TimeFormat.format(nodeAudio.getInfo().getDuration()));
      //当前是否是项目选择
      if (position == selectedPosition)
      {
        if (duration > 0) {
          _holder.seekBar.setRangeValues(Long.valueOf(0), Long.valueOf((long) duration));
        }
        _holder.playButton.setVisibility(View.VISIBLE);
        _holder.seekContainer.setVisibility(View.VISIBLE);
        _holder.seekBar.setProgress(Long.valueOf(mediaPlayer.getCurrentPosition()));
        _holder.seekBar.setRangeChangeListener(seekBarListener);
        if (mediaPlayer.isPlaying()) {
          _holder.seekBar.startProgress();
        }
        _holder.controlsView.setVisibility(View.VISIBLE);
        _holder.clickArea.setVisibility(View.VISIBLE);
        _holder.clickArea.setOnClickListener(addClickListener);
        _holder.subtitleView.setVisibility(View.GONE);
      }
      else
      {
        if (_item.kind == 3)
        {
          _holder.checkBox.setVisibility(View.VISIBLE);
          _holder.checkBox.setChecked(_item.checked);
        }
        else
        {
          _holder.checkBox.setVisibility(View.GONE);
        }
        _holder.seekContainer.setVisibility(View.GONE);
        _holder.playButton.setVisibility(View.GONE);
        _holder.clickArea.setVisibility(View.INVISIBLE);
        _holder.controlsView.setVisibility(View.GONE);
        _holder.clickArea.setOnClickListener(null);
        _holder.seekBar.setRangeChangeListener(null);
        // Auto-selects the row that matches playingPath while nothing is selected; bindPlayItem
        // sets selectedPosition, so this happens once.
        if (TextUtils.equals(playingPath, nodeAudio.getInfo().getLocalPath())){
          if (selectedPosition == -1) {
            bindPlayItem(_view, position);
          }
        }
      }
    }
    return _view;
  }

  /**
   * URLs with a download in progress. MusicDownloadCallback removes one on failure, and
   * stopPlayback clears and nulls the list.
   */
  ArrayList<String> pendingDownloads = new ArrayList();

  private final class PlayClickListener
          implements View.OnClickListener
  {
    private PlayClickListener()
    {
    }

    /**
     * Toggles the shared player. Starting also sets resumeOnPrepare, so a later re-prepare of a
     * new selection begins playing automatically.
     */
    public void onClick(View v)
    {
      ExpRangeSeekBarBaidu seekBar = null;
      View itemView = getVisibleItemView();
      if (mediaPlayer.isPlaying())
      {
        mediaPlayer.pause();
        if (itemView != null)
        {
          seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
          if (seekBar != null) {
            seekBar.pauseProgress();
          }
          ((ImageView) itemView.findViewById(ResourceIds.IdRes.playState)).setImageResource(ResourceIds.DrawableRes.paused);
        }
      }
      else
      {
        mediaPlayer.start();
        setResumeOnPrepare(true);
        if (itemView != null)
        {
          seekBar = (ExpRangeSeekBarBaidu)itemView.findViewById(ResourceIds.IdRes.rangeSeekBar);
          if (seekBar != null) {
            seekBar.startProgress();
          }
          ((ImageView) itemView.findViewById(ResourceIds.IdRes.playState)).setImageResource(ResourceIds.DrawableRes.playing);
        }
      }
    }
  }

  private final class ViewHolder {
    TextView titleView;
    ImageView playButton;
    CheckBox checkBox;
    TextView artistView;
    TextView subtitleView;
    View clickArea;
    View contentView;
    View dividerView;
    ExpRangeSeekBarBaidu seekBar;
    FrameLayout seekContainer;
    TextView timeView;
    FrameLayout progressContainer;
    View controlsView;
  }

  /**
   * One list entry: type 1 is a section header, any other value a music row with its track in
   * childs. kind 3 shows a check box on unselected rows, and the two positions back the section
   * index.
   */
  public static final class ListItem
  {
    public boolean checked = false;
    public MusicNode childs;
    public int kind = 0;
    public int listPosition;
    public int sectionPosition;
    public String text;
    public int type = 0;

    public String toString(){
      StringBuilder builder = new StringBuilder().append("TreeNode [type=").append(this.type).append(", text=").append(this.text).append(", childs=");
      String str = null;
      if (this.childs != null) {
        str = this.childs.toString();
      }else {
        str = "null";
      }
      return builder.append(str).append(", sectionPosition=").append(this.sectionPosition).append(", listPosition=").append(this.listPosition).append("]").toString();
    }
  }

  /**
   * Track length in milliseconds from the last prepared message; 0 until then, and getView skips
   * setting the range while it is not positive.
   */
  private int duration;

  /**
   * 设置同步准备标识
   * @param resume
   */
  public void setResumeOnPrepare(boolean resume){
    this.resumeOnPrepare = resume;
  }

  public int getSelectedPosition(){
    return selectedPosition;
  }

  /**
   * 设置所有项目的选中状态
   * @param checked
   */
  public void setAllChecked(boolean checked){
    // Marks every item, headers included, and redraws so visible check boxes follow.
    Iterator<ListItem> iterator = items.iterator();
    while (iterator.hasNext()) {
      iterator.next().checked = checked;
    }
    notifyDataSetChanged();
  }
}
