/*
 * Lets the user record voice-over segments against a scrolling video timeline and turns them into
 * media objects for the host editor. Pressing the record button either deletes the segment under
 * the playhead or starts an Mp3Recorder at the current player position, mutes the music stream and
 * starts playback. Release, reaching the usable end, completion or view teardown calls
 * recordFinish, which stores the segment in effects and on the thumbnail line. Timeline pixels and
 * player milliseconds are converted in both directions through thumbSize[0] and total. Segments
 * are loaded from and saved to the TimelineState singleton, with a snapshot kept for revert and
 * change checks.
 */
package com.rd.xpkuisdk.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.recorder.Mp3Recorder;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.utils.ToastUtil;
import com.rd.xpkuisdk.ui.PlayerCallback;
import com.rd.xpkuisdk.ui.SubtitleInfo;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.ui.VerticalSeekBar;
import com.rd.xpkuisdk.videoeditor.widgets.TimeLineSeekListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音片段编辑Fragment。
 */
public final class RecordFragment extends BaseFragment {

    /**
     * Non-null only while a recorder is running; recordFinish nulls it, and its null check gates
     * the whole save path there.
     */
    Mp3Recorder MP3Recorder = null;// 录音
    /**
     * Temp mp3 created for each new recording; deleted in recordFinish when it holds 100 bytes or
     * less.
     */
    File recordFile = null;
    LinearLayout thumbContainer;
    /**
     * Video length in ms, assigned only in onCreate; it scales every pixel/time conversion.
     */
    int total = 0;// 视频总时长
    private AudioManager audioManager;
    /**
     * True from a successful recorder start until recordFinish; while set, scroll moves do not
     * seek and refreshTime leaves the record button alone.
     */
    boolean recording = false;// 是否正在录音
    /**
     * Player position in ms where the current recording starts; set to 0 when that position is
     * within 100 ms of the end.
     */
    int stime = 0;// 录音开始时间
    /**
     * Segment being recorded, or the segment most recently selected through thumbListener.onSeek.
     */
    AudioInfo currentEffect = null;
    /**
     * Holds a segment id as compared by indexOfSegment, not a list position; -1 means nothing
     * selected.
     */
    int selected = -1;// 当前选中的片段id
    int[] thumbSize = null;// w,h.缩略图的宽和高
    ArrayList<AudioInfo> effects = new ArrayList<AudioInfo>();// 所有录音片段的集合
    /**
     * Being static, the counter is shared by every instance and is not reset when a new fragment
     * is created; it is incremented before each use, so the first id in a process is 0.
     */
    static int index = -1;// 用于记录当前录音索引值（与selected不同！）
    /**
     * Last mute state sent to AudioManager, so setMuted only calls it on a change.
     */
    private boolean muted;
    /**
     * The attached activity; set in onAttach and set to null in onDestroy.
     */
    EditorCallback2 playbackHost;//播放管理器
    private EditorCallback2.PlayerListener playbackListener;

    /**
     * 录音播放面板
     */
    public RecordFragment() {
    }

    /**
     * 录音播放面板
     *
     * @param landscapeRootView 横屏时，自定义根视图
     */
    public RecordFragment(View landscapeRootView) {
        // Landscape mode looks up the clear, confirm, record and tips views in this root instead
        // of the inflated layout.
        this.landscapeRootView = landscapeRootView;
    }

    ThumbNailLine videoDurationLine;// 缩略图时间轴
    TimelineHorizontalScrollView timelineScrollView;// 视频时间轴
    /**
     * 定义一个时间轴滚动变量
     */
    private TimeLineSeekListener mScrollListener = new TimeLineSeekListener() {
        // Only written and passed on to the thumbnail line; holds the latest scroll x.
        int startSeekPos = 0;

        @Override
        public void onStartTracking(int seekScrollX, boolean byCode) {
            if (videoDurationLine != null && !recording)// 视频时长刷新不是录音时
                videoDurationLine.setScrollPosition(timelineScrollView.getScrollX());
            // Updates the time label and, outside a recording, switches the record button between
            // record and delete mode.
            refreshTime();
        }

        @Override
        public void onProgressChanged(int seekScrollX, boolean byCode) {

            startSeekPos = timelineScrollView.getScrollX();
            // Only scroll moves the user makes, outside a recording, seek the player; moves made
            // by playback do not.
            if (!byCode && playbackHost != null && !recording) {
                playbackHost.seekTo(pixelToTime(seekScrollX));
            }
            // Keeps the thumbnail line drawn in step with the scroll view, also while recording.
            if (videoDurationLine != null)
                videoDurationLine.setScrollPosition(startSeekPos);
            refreshTime();
        }

        @Override
        public void onStopTracking(int seekScrollX, boolean byCode) {
            // Same steps as onProgressChanged, run when the drag ends.
            startSeekPos = timelineScrollView.getScrollX();
            if (!byCode && playbackHost != null && !recording)
                playbackHost.seekTo(pixelToTime(seekScrollX));
            if (videoDurationLine != null)
                videoDurationLine.setScrollPosition(startSeekPos);
            refreshTime();
        }

    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement EditorCallback2, otherwise this cast throws
        // ClassCastException; onCreate relies on this field.
        playbackHost = (EditorCallback2) activity;
        // Used only by setMuted to mute the music stream during a recording.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private View landscapeRootView;
    boolean isLandscape;// 是否是横屏
    TextView timeDisplay;// 视频预览的当前时间
    TextView statusText;
    /**
     * 录音按钮
     */
    private ImageView audioButton;
    ImageView playButton;// 播放按键
    /**
     * 录音按钮提示文字
     */
    private TextView recordTips;

    /**
     * Supplied through setTimeView; in landscape it must be set, since onProgress and refreshTime
     * write to it unguarded.
     */
    TextView timeText;// 横屏时的时间显示
    /**
     * Bound in bindVolumeBar; recordFinish and onSeek read it, so it has to be bound before a
     * recording ends.
     */
    VerticalSeekBar volumeSeekBar;// 音量调节条

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title string for the inherited pageTag.
        pageTag = getString(ResourceIds.StringRes.record_title);
        // Orientation is read once here and decides which views onCreateView looks up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        playbackListener = new EditorCallback2.PlayerListener() {

            @Override
            public void onProgress(int times, int total) {
                // Stops the recording when the player passes the usable end. Example: total 60000
                // and offset 2000 give a limit of 58000, so a tick at 58100 ends the segment at
                // 58100.
                if (times > (total - TimelineState.getInstance().getOffset()) && recording) {
                    recordFinish(times);
                }
                // Keeps the timeline under the playhead during playback.
                scrollToTime(times);
                if (recording && videoDurationLine != null) {
                    // Stretches the segment being recorded on the thumbnail line from its start to
                    // the current time on each tick.
                    videoDurationLine.updateItem(index, stime, times);
                }
                if (isLandscape) {// 横屏
                    timeText.setText(TimeFormat.format(times));
                } else {// 竖屏
                    timeDisplay.setText(TimeFormat.format(times, true));
                }
            }

            @Override
            public void onCompleted() {
                // Playback ran to the end while recording, so the segment is closed at total.
                if (recording) {
                    if (videoDurationLine != null) {
                        videoDurationLine.updateItem(index, stime, total);
                    }
                    recordFinish(total);
                }
                playButton.setImageResource(ResourceIds.DrawableRes.btn_play);
            }

            @Override
            public void onPrepared() {
            }
        };
        // Needs playbackHost from onAttach; the listener is removed again in onDestroy.
        playbackHost.addPlaybackListener(playbackListener);// 注册播放监听
        total = playbackHost.getDuration();

    }

    private int pixelToTime(int pixelTime) {
        // Scroll x to ms, in proportion to the thumbnail strip width; the long cast keeps the
        // product from overflowing int. Example: x 1500, total 60000, width 3000 gives 30000.
        // thumbSize is set only by the delayed layout step below.
        return (int) (pixelTime * (long) total / thumbSize[0]);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, hence the lint suppression; the returned view is attached by
        // the framework.
        View view = inflater.inflate(ResourceIds.LayoutRes.fragment_record, null);

        if (isLandscape) {// 横屏,
            // In landscape the controls come from landscapeRootView, so the constructor taking a root view
            // must be used there.
            rootRetSave = (TextView) landscapeRootView.findViewById(ResourceIds.IdRes.record_clear);
            rootRetSave2 = (TextView) landscapeRootView.findViewById(ResourceIds.IdRes.record_confirm);
            audioButton = (ImageView) landscapeRootView.findViewById(ResourceIds.IdRes.record_button);
            recordTips = (TextView) landscapeRootView.findViewById(ResourceIds.IdRes.record_tips);
            if (timeText != null) {
                timeText.setVisibility(View.VISIBLE);
            }
        } else {// 竖屏
            // statusText exists only in portrait; every later use checks isLandscape first.
            statusText = (TextView) view.findViewById(ResourceIds.IdRes.record_status);
            if (ContextHolder.isRecordEnabled()) {
                statusText.setVisibility(View.VISIBLE);
            } else
                statusText.setVisibility(View.INVISIBLE);
            rootRetSave = (TextView) view.findViewById(ResourceIds.IdRes.record_clear);
            rootRetSave2 = (TextView) view.findViewById(ResourceIds.IdRes.record_confirm);
            audioButton = (ImageView) view.findViewById(ResourceIds.IdRes.record_button);
            recordTips = (TextView) view.findViewById(ResourceIds.IdRes.record_tips);
            timeDisplay = (TextView) view.findViewById(ResourceIds.IdRes.record_time);
            timeDisplay.setText("00:00.0");

        }
        // The play button always comes from the fragment's own layout, in both orientations.
        playButton = (ImageView) view.findViewById(ResourceIds.IdRes.play_button);
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playbackHost != null) {
                    if (playbackHost.isPlaying()) {
                        pausePlayback();
                    } else
                        startPlayback();
                }
            }
        });
        // Discards every segment in the fragment and on the thumbnail line, then reloads and
        // rewinds; TimelineState is not touched here.
        rootRetSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaObjects != null) {
                    mediaObjects.clear();
                }
                if (videoDurationLine != null)
                    videoDurationLine.clearItems();
                effects.clear();
                playbackHost.reloadPlayback(true);
                playbackHost.seekTo(0);
                playButton.setImageResource(ResourceIds.DrawableRes.btn_play);// 设置播放按钮的图片
                scrollToTime(0);
                // effects is now empty, so this hides both buttons.
                updateButtons();
            }
        });
        // Confirm: stores the list in TimelineState first, then reloads the player and plays from
        // the start.
        rootRetSave2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSegments();
                playbackHost.reloadPlayback(true);
                startPlayback();// 自动播放
                playbackHost.seekTo(0);

            }
        });

        // Press-and-hold recording. Returning true on the down event that starts a recording makes
        // the view receive the up or cancel that ends it.
        audioButton.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Runtime permission on API 23 and up, only when recording is enabled; the
                        // request is asynchronous and this handler carries on without waiting for
                        // the answer.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextHolder.isRecordEnabled()) {
                                // 检查该权限是否已经获取
                                int i = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                                if (i != PackageManager.PERMISSION_GRANTED) {
                                    // 没有权限时申请
                                    List<String> requestPermission = new ArrayList<>();
                                    if (i != PackageManager.PERMISSION_GRANTED) {
                                        requestPermission.add(Manifest.permission.RECORD_AUDIO);
                                    }
                                    if (!requestPermission.isEmpty()) {
                                        requestPermissions(requestPermission.toArray(new String[requestPermission.size()]), 1);//申请权限
                                    }
                                }
                            }
                        }

                        int seekPos = playbackHost.getCurrentPosition();
                        // With andPreview true, a still-valid selection or a segment under the
                        // playhead turns the press into a delete instead of a recording.
                        if (selectEffectAt(seekPos, true)) {// 选中了录音片段，删除它
                            if (selected != -1) {
                                // Removes the segment by id from both the thumbnail line and the
                                // list.
                                videoDurationLine.removeItem(selected);
                                int i = indexOfSegment(selected);
                                if (i != -1)
                                    effects.remove(i);
                                updateButtons();
                                selected = -1;
                                // Remembers position and play state, reloads the player, then
                                // restarts if it was playing and seeks back to the same spot.
                                int curPosition = playbackHost.getCurrentPosition();
                                boolean isPlaying = playbackHost.isPlaying();
                                playbackHost.reloadPlayback(true);
                                if (isPlaying)
                                    startPlayback();
                                playbackHost.seekTo(curPosition);
                                updateRecordUi(true);
                            }
                            // A delete ends here and returns false, so no recording starts from
                            // this press.
                            break;
                        }
                        // Three guards reject a start point: before the timeline start position,
                        // past total minus the end offset, or too near that end.
                        int position = TimelineState.getInstance().getPosition();
                        if (seekPos < position) {
                            ToastUtil.showToast(getActivity(), getString(ResourceIds.StringRes.record_too_early));
                            break;
                        }
                        int offset = TimelineState.getInstance().getOffset();
                        if (seekPos > (total - offset)) {
                            ToastUtil.showToast(getActivity(), getString(ResourceIds.StringRes.record_too_late));
                            break;
                        }
                        // datT is the usable span; the margin is datT/20 capped at 500 ms.
                        // Example: total 60000, position 0, offset 2000 gives datT 58000, margin
                        // 500, so starts after 57500 are refused.
                        int datT = total - position - offset;
                        if (seekPos > (position + (datT - Math.min(datT / 20, 500)))) {
                            ToastUtil.showToast(getActivity(), getString(ResourceIds.StringRes.record_not_enough_time));
                            break;
                        }

                        if (!selectEffectAt(seekPos, true)) {// 没有选中录音片段
                            // Scrolling is locked for the recording, and the player is moved to
                            // the exact time of the current scroll x.
                            timelineScrollView.setScrollEnabled(false);
                            int scx = timelineScrollView.getScrollX();
                            timelineScrollView.scrollTo(scx, 0);
                            playbackHost.seekTo(pixelToTime(scx));// 重新定位
                            setMuted(true);// 录音时全局静音
                            selected = -1;
                            long t = 0;
                            try {
                                recordFile = new File(PathUtil.getTempFilePath("recording", "mp3"));
                                MP3Recorder = new Mp3Recorder(recordFile);
                                // If creating or starting the recorder throws, the catch shows a
                                // message, undoes the mute and scroll lock and returns true.
                                if (MP3Recorder != null) {
                                    MP3Recorder.start();
                                    // 录音开始
                                    recording = true;
                                    t = System.currentTimeMillis();
                                }
                            } catch (Exception e) {
                                DialogHelper.showMessage(getActivity(), null, getString(ResourceIds.StringRes.record_start_failed), Toast.LENGTH_SHORT);
                                setMuted(false);
                                timelineScrollView.setScrollEnabled(true);
                                return true;
                            }

                            // Read after the seek above, so it matches the timeline position.
                            stime = playbackHost.getCurrentPosition();
                            if (!playbackHost.isPlaying()) {
                                startPlayback();// 录音同时播放视频
                            }

                            // Example: total 60000 and a position of 59950 are 50 ms apart, so the
                            // segment is recorded as starting at 0.
                            if (Math.abs(stime - total) < 100) {// 定位到末尾
                                stime = 0;
                            }
                            // Pre-increment: the new segment gets a fresh id, also used for its
                            // thumbnail item.
                            index++;
                            currentEffect = new AudioInfo(index, recordFile
                                    .getAbsolutePath());
                            currentEffect.setStartRecordTime(stime);// 开始录音时间
                            // A 10 ms placeholder item; onProgress widens it while recording, and
                            // recordFinish removes it if the take is too short.
                            videoDurationLine.addItem(stime, stime + 10, "", index);
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Only ends a recording started by this button; the local stime is the end
                        // time and shadows the field holding the start.
                        if (selected == -1 && recording) {
                            int stime = playbackHost.getCurrentPosition();
                            recordFinish(stime);
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }
        });
        updateButtons();
        timelineScrollView = (TimelineHorizontalScrollView) view
                .findViewById(ResourceIds.IdRes.timeline_scroll);
        // The scroll view reports drags through mScrollListener and touch phases through the
        // listener set in the delayed step.
        timelineScrollView.init();
        timelineScrollView.setSeekListener(mScrollListener);
        thumbContainer = (LinearLayout) view.findViewById(ResourceIds.IdRes.thumb_container);
        videoDurationLine = (ThumbNailLine) view
                .findViewById(ResourceIds.IdRes.thumb_line);
        videoDurationLine.setListener(thumbListener);
        videoDurationLine.setEditable(false);
        videoDurationLine.reset();
        // Deferred by 200 ms; the offsets read playButton.getWidth(), which is 0 until the view
        // has been laid out.
        timelineScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EnhanceVideoEditor dea = playbackHost.getEditor();
                //获取中间播放器的位置
                int middlePos = DeviceInfo.getDisplayMetrics().widthPixels / 2;
                int middlePos2 = 0;
                if (isLandscape) {// 横屏
                    // Landscape moves the start offset a further 65 dp to the left.
                    middlePos2 = DeviceInfo.getDisplayMetrics().widthPixels / 2 - playButton.getWidth() - DeviceInfo.dpToPx(65.0F);
                    timelineScrollView.setStartOffset(middlePos2);
                } else {
                    middlePos2 = DeviceInfo.getDisplayMetrics().widthPixels / 2 - playButton.getWidth();
                    timelineScrollView.setStartOffset(middlePos2);
                }
                //计算缩略图，timeline_startoffset = leftMargin
                thumbSize = videoDurationLine.loadThumbnails(dea,
                        timelineScrollView.getStartOffset());
                timelineScrollView.setLineWidth(thumbSize[0]);// 缩略图的宽度数
                timelineScrollView.setDuration(dea.getDuration());
                // Touch down pauses and remembers whether the player was running; when the scroll
                // stops, playback resumes only in that case.
                timelineScrollView.setScrollListener(new TimelineScrollListener() {
                    private boolean isPlaying = false;

                    @Override
                    public void onTouchDown() {
                        isPlaying = playbackHost.isPlaying();
                        pausePlayback();
                        playbackHost.seekTo(pixelToTime(timelineScrollView.getScrollX()));
                    }

                    @Override
                    public void onTouchUp() {
                        int timelineX = timelineScrollView.getScrollX();
                        videoDurationLine.setScrollPosition(timelineX);
                        playbackHost.seekTo(pixelToTime(timelineX));
                        refreshTime();
                    }

                    @Override
                    public void onScrollStopped() {
                        int timelineX = timelineScrollView.getScrollX();
                        videoDurationLine.setScrollPosition(timelineX);
                        playbackHost.seekTo(pixelToTime(timelineX));
                        refreshTime();
                        if (isPlaying) {
                            isPlaying = false;
                            startPlayback();
                        }
                        timelineScrollView.finishScroll();
                    }
                });
                // Example: strip 3000x100, padding 10, start offset 400, middlePos 540 gives a
                // 3020-wide line with margins 390 and 530, and a 3940-wide container.
                LinearLayout.LayoutParams timlineParams = new LinearLayout.LayoutParams(
                        thumbSize[0] + videoDurationLine.getPadding() * 2,
                        thumbSize[1]);

                timlineParams.setMargins(
                        timelineScrollView.getStartOffset() - videoDurationLine.getPadding(),
                        0, middlePos - videoDurationLine.getPadding(), 0);
                videoDurationLine.setLayoutParams(timlineParams);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                        timlineParams.width + timlineParams.leftMargin
                                + timlineParams.rightMargin, timlineParams.height);
                fl.setMargins(0, 0, 0, 0);
                thumbContainer.setLayoutParams(fl);

                videoDurationLine.setScreenOffset(middlePos + timelineScrollView.getStartOffset()); // 设置这条时间轴能被拖拽的最后一个点的X位置的值
                //同步时间线滚动位置
                videoDurationLine.setScrollPosition(timelineScrollView.getScrollX());
                videoDurationLine.refresh();

                // Loads the saved segments, then shows each as an item with its start, end and id.
                loadSegments();
                ArrayList<SubtitleInfo> subtitles = new ArrayList<SubtitleInfo>();
                int size = effects.size();
                for (int j = 0; j < size; j++) {
                    AudioInfo tmp = effects.get(j);
                    subtitles.add(new SubtitleInfo(tmp.getStartRecordTime(),
                            tmp.getEndRecordTime(), tmp.getAudioInfoId()));
                }
                videoDurationLine.setItems(subtitles);

                // After a further 150 ms, seeks and scrolls to 30 ms when segments exist, else to
                // 0.
                videoDurationLine.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (effects.size() > 0) {
                            playbackHost.seekTo(30);
                            scrollToTime(30);
                        } else {
                            playbackHost.seekTo(0);
                            scrollToTime(0);
                        }
                    }
                }, 150);

            }
        }, 200);
        return view;
    }

    /**
     * Mutes the whole music stream; synchronized, and it reaches AudioManager only when the state
     * changes, so repeated calls do nothing.
     */
    private synchronized void setMuted(boolean b) {
        if (this.muted != b) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, b);
            this.muted = b;
        }
    }

    /**
     * 录音完成调用此方法
     *
     * @param times 录音结束时间
     */
    void recordFinish(int times) {
        // Called on release, near the usable end, on completion and from onDestroyView; unmuting
        // at the end happens on every path.
        ContextHolder.onRecordFinished();
        if (!isLandscape) {
            statusText.setVisibility(View.INVISIBLE);
        }
        pausePlayback();// 暂停播放
        // Undoes the scroll lock set when recording began.
        timelineScrollView.setScrollEnabled(true);
        if (MP3Recorder != null) {
            try {
                // A failure while stopping is ignored; the file size check below then decides.
                MP3Recorder.stop();// 录音结束
            } catch (Exception e) {
                // 忽略停止录音时的异常
            }

            if (recordFile != null) {
                boolean save = true;

                File f = new File(recordFile.getAbsolutePath());

                // A file of 100 bytes or less counts as too short: the placeholder item is
                // removed, the file deleted, and effects left unchanged.
                if (currentEffect == null || f.length() <= 100) {
                    save = false;

                }
                if (!save) {
                    String errMsg = this.getString(ResourceIds.StringRes.record_too_short);
                    DialogHelper.showMessage(getActivity(), null, errMsg,
                            Toast.LENGTH_SHORT);
                    setMuted(false);
                    videoDurationLine.removeItem(index);
                    f.delete();
                    //按钮状态不用改变
                } else if (currentEffect != null) {// 进一步判断效果，防止停止异常
                    currentEffect.setEndRecordTime(times);
                    videoDurationLine.updateItem(index, currentEffect.getStartRecordTime(), currentEffect.getEndRecordTime());
                    // The segment takes the volume bar's current value as its volume.
                    currentEffect.setVolume(volumeSeekBar.getProgress());
                    effects.add(currentEffect);
                    // Example: an end at 30000 moves the player to 30025; an end at 59990 with
                    // total 60000 is capped at 60000.
                    times = Math.min(total, times + 25);
                    scrollToTime(times);// 滚动到录音结束位置
                    playbackHost.seekTo(times);
                    updateButtons();// 更新按钮状态
                }
            }
            // Reset here, so a second call finds no recorder and only unmutes.
            MP3Recorder = null;//释放录音机
            recording = false;
        }
        setMuted(false);
    }

    /**
     * 更新两个按钮的状态
     * 也可以理解为更新删除，确认按钮是否显示
     */
    void updateButtons() {
        // Both the clear and confirm buttons are hidden while there are no segments.
        if (effects.size() == 0) {
            rootRetSave2.setVisibility(View.INVISIBLE);
            rootRetSave.setVisibility(View.INVISIBLE);
        } else {
            rootRetSave2.setVisibility(View.VISIBLE);
            rootRetSave.setVisibility(View.VISIBLE);
        }
    }

    // 开始预览
    void startPlayback() {
        playbackHost.startPlayback();
        playButton.setImageResource(ResourceIds.DrawableRes.btn_pause);// 更改播放按钮的图片
    }

    // 暂停预览
    final void pausePlayback() {
        // Pausing goes through the host's showPausedState, with the icon switched to play.
        playbackHost.showPausedState();// 暂停播放
        playButton.setImageResource(ResourceIds.DrawableRes.btn_play);// 更改播放按钮的图片
    }

    /**
     * 更新录制界面状态
     *
     * @param isWrite true -- 录音状态，false -- 删除选中片段状态
     */
    private void updateRecordUi(boolean isWrite) {
        // true shows record mode; false shows delete mode and the volume tip, the tip only when
        // thumbVisible. tipLayout comes from bindVolumeBar.
        if (isWrite) {
            if (!isLandscape) {
                statusText.setText(ResourceIds.StringRes.record_status_hold);
            }
            audioButton.setImageResource(ResourceIds.DrawableRes.btn_record);
            tipLayout.setVisibility(View.INVISIBLE);
            recordTips.setText(ResourceIds.StringRes.record_tips_hold);
        } else {
            if (!isLandscape) {
                statusText.setText(ResourceIds.StringRes.record_status_delete);
            }

            recordTips.setText(ResourceIds.StringRes.record_tips_delete);
            audioButton.setImageResource(ResourceIds.DrawableRes.btn_record_delete);
            if (thumbVisible) {
                tipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 选中某个效果。
     *
     * @param seekPos    当前播放位置
     * @param andPreview 是否保留当前仍有效的选中
     * @return 是否选中了某个片段
     */
    boolean selectEffectAt(int seekPos, boolean andPreview) {
        // With andPreview true, a selection whose id is still in effects is kept and true returned
        // without searching.
        if (effects.size() > 0) {
            if (selected >= 0 && andPreview) {
                if (indexOfSegment(selected) != -1) {
                    return true;
                }
            }
            selected = -1;
            videoDurationLine.clearSelection();
            // Scans from the last added segment, so the newest of overlapping segments wins;
            // bounds are inclusive. Example: segments 1000-3000 and 2500-4000, position 2800 picks
            // the second.
            int i = effects.size() - 1;
            for (; i >= 0; i--) {
                AudioInfo tmp = effects.get(i);
                if (tmp != null) {
                    if (seekPos >= tmp.getStartRecordTime() && seekPos <= tmp.getEndRecordTime()) {
                        // 判断当前点在哪个起始范围
                        if (thumbListener != null)
                            thumbListener.onSeek(tmp.getAudioInfoId());
                        return true;

                    }
                }
            }
        }
        return false;

    }

    /**
     * 刷新时间轴的当前时间。
     */
    protected void refreshTime() {
        if (playbackHost != null) {
            if (isLandscape) {// 横屏
                timeText.setText(TimeFormat.format(playbackHost.getCurrentPosition()));
            } else {// 竖屏
                timeDisplay.setText(TimeFormat.format(playbackHost.getCurrentPosition(), true));

            }
            // Skipped while recording so the button keeps its recording state.
            if (!recording) {
                if (selectEffectAt(playbackHost.getCurrentPosition(), false))
                    updateRecordUi(false);
                else
                    updateRecordUi(true);
            }
        }
    }

    /**
     * 滚动到时间轴的某个位置。
     *
     * @param time 时间
     */
    private void scrollToTime(int time) {
        // This is the inverse of pixelToTime, also widened to long. Example: time 30000, width
        // 3000, total 60000 gives x 1500. Playback can report a time before the delayed layout
        // step has measured the timeline; there is nothing to scroll yet.
        if (thumbSize == null) {
            return;
        }
        int s = (int) ((long) time * thumbSize[0] / total);
        timelineScrollView.scrollToPosition(s);
    }

    /**
     * 滚动条的监听器。
     */
    private PlayerCallback thumbListener = new PlayerCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(int startRecordTime, int endRecordTime, int arg2) {
        }

        @Override
        public void onSeek(int audioInfoId) {
            // Selection changes are ignored while recording.
            if (!recording) {
                selected = audioInfoId;

                try {
                    // An unknown id gives -1, and effects.get(-1) throws
                    // IndexOutOfBoundsException, which is caught here.
                    currentEffect = effects.get(indexOfSegment(selected));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentEffect != null) {
                    // The volume bar shows the selected segment's volume so dragging edits that
                    // value.
                    volumeSeekBar.setValue(currentEffect.getVolume());
                    if (videoDurationLine != null)
                        videoDurationLine.selectItem(audioInfoId);
                    updateRecordUi(false);
                } else {
                    selected = -1;//防止异常
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Makes getMediaObjects use the live list instead of the saved one.
        resumed = true;
    }

    @Override
    public void onDestroyView() {
        // An active recording is finished before the views go away, which stops the recorder and
        // unmutes the stream.
        if (recording) {
            recordFinish(playbackHost.getCurrentPosition());
        }
        super.onDestroyView();

        thumbVisible = false;
        if (tipLayout != null)
            tipLayout.setVisibility(View.GONE);

        resumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloads the player while keeping its play state.
        boolean isPlaying = playbackHost.isPlaying();
        playbackHost.reloadPlayback(true);
        if (isPlaying) {
            playbackHost.startPlayback();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the player listener and drops the host reference.
        if (playbackHost != null && playbackListener != null) {
            playbackHost.removePlaybackListener(playbackListener);//删除接口
            playbackListener = null;
            playbackHost = null;
        }
        if (videoDurationLine != null) {
            videoDurationLine.recycle(false);
            videoDurationLine = null;
        }
        super.onDestroy();
    }

    private boolean resumed = false;
    /**
     * The same list instance is returned by every getMediaObjects call and rebuilt in place.
     */
    ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();

    public List<MediaObject> getMediaObjects() {
        // While resumed the objects come from the live, possibly unsaved, segments; otherwise from
        // the list saved in TimelineState.
        if (resumed)
            buildMediaObjects(effects);
        else {
            buildMediaObjects(TimelineState.getInstance().getEffects());
        }
        return mediaObjects;
    }

    public void saveSegments() {
        // A new list holding the same AudioInfo objects, so later volume edits on those items also
        // reach the saved list.
        ArrayList<AudioInfo> arrayList2 = new ArrayList<AudioInfo>();
        arrayList2.addAll(effects);
        TimelineState.getInstance().setEffects(arrayList2);// 保存音效List
    }

    /**
     * Snapshot taken at load time, used by clearSegments, revertSegments and hasChanges.
     */
    private ArrayList<AudioInfo> increaseEffects = new ArrayList<AudioInfo>();// 原始片段，用于还原

    void loadSegments() {
        increaseEffects.clear();
        effects.clear();
        ArrayList<AudioInfo> arrayList2 = TimelineState.getInstance()
                .getEffects();// 装载音效List
        int size = arrayList2.size();
        for (int i = 0; i < size; i++) {
            AudioInfo oable = arrayList2.get(i);
            // A new AudioInfo is built from each stored item twice, so effects and the snapshot
            // never hold the same instances.
            effects.add(new AudioInfo(oable));
            increaseEffects.add(new AudioInfo(oable));
        }
    }

    private void buildMediaObjects(ArrayList<AudioInfo> items) {
        if (mediaObjects != null) {
            mediaObjects.clear();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                AudioInfo oable = items.get(i);
                // Null entries are skipped.
                if (oable != null) {
                    mediaObjects.add(oable.getAudioObject());

                }
            }
        }
    }

    /**
     * 获取片断在列表中的位置。
     *
     * @param index 片断id
     * @return 列表的位置
     */
    int indexOfSegment(int index) {
        // Linear search by id; -1 when no segment has that id.
        int size = effects.size();
        for (int idx = 0; idx < size; idx++) {
            AudioInfo p = effects.get(idx);
            if (p.getAudioInfoId() == index) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * 清除所有音效
     */
    public void clearSegments() {
        // Passes the snapshot list to TimelineState, then empties the live segments and reloads
        // the player.
        TimelineState.getInstance().setEffects(increaseEffects);// 还原原来的音效片段
        if (videoDurationLine != null)
            videoDurationLine.clearItems();
        effects.clear();
        playbackHost.reloadPlayback(true);
        selected = -1;
    }

    /**
     * Clear-all and confirm buttons; their visibility follows updateButtons.
     */
    private TextView rootRetSave, rootRetSave2;
    private LinearLayout tipLayout;

    public void setTimeView(TextView timeText) {
        // Landscape time label; set it before the view is created, since onCreateView checks it.
        this.timeText = timeText;
    }

    /**
     * 设置缩略图条是否可见，否则，不显示音量大小
     *
     * @param visible true -- 显示缩略图条
     */
    public void setThumbsVisible(boolean visible) {
        this.thumbVisible = visible;
    }

    private boolean thumbVisible = false;

    /**
     * 绑定音量调节视图
     *
     * @param container 包含音量调节条的布局
     */
    public void bindVolumeBar(LinearLayout container) {
        // The container doubles as the volume tip shown in delete mode.
        this.tipLayout = container;
        volumeSeekBar = (VerticalSeekBar) tipLayout.findViewById(ResourceIds.IdRes.volume_seek_bar);
        volumeSeekBar.setValue(50);//初始化音量大小
        volumeSeekBar
                .setOnVolumeChangeListener(new VerticalSeekBar.VolumeChangeListener() {
                    // Segment captured when a drag starts, so the drag changes only that one;
                    // cleared when it ends.
                    AudioInfo item;

                    @Override
                    public void onStopTrackingTouch() {
                        item = null;// 清空选中
                    }

                    @Override
                    public void onStartTrackingTouch() {
                        int i = indexOfSegment(selected);
                        if (-1 != i) {
                            item = effects.get(i);
                        }

                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        if (selected != -1) {
                            if (null != item) {
                                item.setVolume(progress);
                            }
                        }
                    }
                });
    }

    /**
     * 还原音效到初始状态
     */
    public void revertSegments() {
        // Rebuilds the media objects from the snapshot without changing effects or TimelineState,
        // then replays from the start.
        buildMediaObjects(increaseEffects);
        if (playbackHost != null) {
            playbackHost.reloadPlayback(true);
            startPlayback();// 自动播放
            playbackHost.seekTo(0);// 播放时，光标回到开头
        }
    }

    /**
     * 录音片段是否有过改变
     *
     * @return true 有改变
     */
    public boolean hasChanges() {
        int size = effects.size();
        // Compared in order with AudioInfo.equals, so a different size, order or any changed item
        // counts as a change.
        if (size != increaseEffects.size()) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            if (!effects.get(i).equals(increaseEffects.get(i))) {
                return true;// 有改变
            }
        }
        return false;// 无变化
    }

}
