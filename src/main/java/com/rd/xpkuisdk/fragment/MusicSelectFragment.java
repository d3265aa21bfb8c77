/*
 * Edits the background-music segments laid over the video's timeline. It keeps a working copy of
 * TimelineState's music list in selectedMusic and draws it over a thumbnail strip. Segments can be
 * added or replaced through the music browser, or dragged. The list is written back to
 * TimelineState only in applyChanges. Playback progress scrolls the timeline, and scrolling by
 * hand seeks the editor, both through the host activity, which must implement EditorCallback2.
 * onDestroyView drops the strip size so the next view measures it again.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.MoreMusicActivity;
import com.rd.xpkuisdk.ResourceIds.DrawableRes;
import com.rd.xpkuisdk.ResourceIds.StringRes;
import com.rd.xpkuisdk.ResourceIds.id;
import com.rd.xpkuisdk.ResourceIds.layout;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.MoreMusicInfo;
import com.rd.xpkuisdk.model.MultiAudioInfo;
import com.rd.xpkuisdk.ui.PlayerCallback;
import com.rd.xpkuisdk.ui.SubtitleInfo;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.videoeditor.widgets.TimeLineSeekListener;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐编辑与套用界面，加载音频缩略图数据
 */
public final class MusicSelectFragment extends BaseFragment {
    private ImageView iconView;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private PlayerCallback thumbnailAdapter;
    private TimeLineSeekListener zoomListener;
    private TimelineScrollListener scrollListener;
    /**
     * When set, choosing a song first shows a hint dialog; onCreateView and onDestroyView set it
     * again.
     */
    private boolean showHint;
    /**
     * The segment added or replaced by the last song choice; null when there is none or the choice
     * was cancelled.
     */
    private MoreMusicInfo currentMusic;
    /**
     * Working copy of the music segments; each entry's id ties it to its item on the strip.
     */
    private ArrayList<MoreMusicInfo> selectedMusic = new ArrayList<MoreMusicInfo>();
    /**
     * Factor given to each new segment's audio and, through setVolume, to the current one.
     */
    private int volume;
    /**
     * The range a new song may fill: from the playhead when add was tapped up to the next
     * segment's start or the end.
     */
    private int startTime, endTime;
    /**
     * dirty is set by any edit, and modified when a chosen song replaced an existing segment;
     * reset clears both.
     */
    private boolean dirty, modified;
    private boolean ready;
    private ThumbNailLine thumbnailLine;
    private TimelineHorizontalScrollView timelineView;
    private EditorCallback2 editorHost;
    private LinearLayout container;
    private View.OnClickListener iconClickListener;
    private View.OnClickListener clickListener;
    private EditorCallback2.PlayerListener progressListener;
    private View placeholderView;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = getString(StringRes.music_title);
        // The add button picks a song for the gap under the playhead (request 119, answered by the
        // music browser through the editor); the other button applies the segments.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == leftButton) {
                    startTime = editorHost.getCurrentPosition();
                    endTime = gapEnd(startTime);
                    Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
                    intent.putExtra("menu", 0);
                    getActivity().startActivityForResult(intent, 119);
                } else if (v == rightButton) {
                    applyChanges();
                }
            }
        };
        // A segment dragged on the line moves on the timeline; a tap on one seeks to its start.
        thumbnailAdapter = new PlayerCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(int id, int start, int end) {
                moveSegment(id, start, end);
            }

            @Override
            public void onSeek(int id) {
                for (MoreMusicInfo info : selectedMusic) {
                    if (info.getId() == id) {
                        editorHost.seekTo(info.getMultiAudio().getStart());
                    }
                }
            }
        };
        progressListener = new EditorCallback2.PlayerListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onCompleted() {
            }

            // The timeline follows playback.
            @Override
            public void onProgress(int position, int duration) {
                if (lineSize != null && timelineView != null) {
                    // Maps time to pixels; the long product avoids int overflow, and max keeps a
                    // zero duration from dividing by zero. Example: position 2500 of 10000 on a
                    // 2000-pixel line scrolls to 500.
                    timelineView.scrollToPosition((int) ((long) position * lineSize[0] / Math.max(duration, 1)));
                }
            }
        };
        // Scrolling the timeline by hand seeks the preview; the strip follows the scroll.
        zoomListener = new TimeLineSeekListener() {
            @Override
            public void onProgressChanged(int value, boolean byCode) {
                thumbnailLine.setScrollPosition(value);
                // Seeking only when byCode is false keeps the scrolls made by onProgress from
                // seeking the player again.
                if (!byCode) {
                    editorHost.seekTo(timelineView.getProgress());
                }
            }

            @Override
            public void onStopTracking(int value, boolean byCode) {
            }

            @Override
            public void onStartTracking(int value, boolean byCode) {
                editorHost.showPausedState();
            }
        };
    }

    /** {width, height} of the thumbnail strip once laid out, else null. */
    private int[] lineSize;

    /**
     * Fills the strip with the editor's thumbnails, sized so time 0 and the end can each reach
     * the playhead in the middle, and draws the segments over it.
     */
    private void showSegments() {
        // Without a view there is nothing to draw; reset is public and may be called at any time.
        if (rootView == null) {
            return;
        }
        EnhanceVideoEditor editor = editorHost.getEditor();
        // The strip is measured once per view: lineSize stays set until onDestroyView clears it,
        // and stays null while the editor is missing.
        if (lineSize == null && editor != null) {
            // Example: on a 1080-pixel-wide screen half is 540, so the strip gets 540 minus its
            // padding as each side margin. Its width is lineSize[0] plus twice the padding, which
            // lets both ends scroll to the centre.
            int half = getResources().getDisplayMetrics().widthPixels / 2;
            lineSize = thumbnailLine.loadThumbnails(editor, half);
            timelineView.setStartOffset(half);
            timelineView.setLineWidth(lineSize[0]);
            timelineView.setDuration(editor.getDuration());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    lineSize[0] + thumbnailLine.getPadding() * 2, lineSize[1]);
            params.setMargins(half - thumbnailLine.getPadding(), 0, half - thumbnailLine.getPadding(), 0);
            thumbnailLine.setLayoutParams(params);
            thumbnailLine.setScreenOffset(half * 2);
        }
        // The strip's items are rebuilt from selectedMusic on each call, one per segment, carrying
        // its id.
        ArrayList<SubtitleInfo> items = new ArrayList<SubtitleInfo>();
        for (MoreMusicInfo info : selectedMusic) {
            MultiAudioInfo place = info.getMultiAudio();
            items.add(new SubtitleInfo(place.getStart(), place.getEnd(), info.getId()));
        }
        thumbnailLine.setItems(items);
    }

    /** Where a segment starting at time may end: at the next segment, else at the end. */
    private int gapEnd(int time) {
        // Every segment is scanned, in any order, and one starting exactly at time is no boundary.
        // Example: time 5000, duration 10000 and starts 3000 and 8000 give 8000; time 9000 gives
        // 10000.
        int end = editorHost.getDuration();
        for (MoreMusicInfo info : selectedMusic) {
            int start = info.getMultiAudio().getStart();
            if (start > time && start < end) {
                end = start;
            }
        }
        return end;
    }

    /** A moved segment replaces its entry with a copy, so reset can still bring the old one back. */
    private void moveSegment(int id, int start, int end) {
        for (MoreMusicInfo info : selectedMusic) {
            if (info.getId() == id) {
                // The audio object's timeline range and a new MultiAudioInfo both get the dragged
                // bounds, and the song itself is carried over.
                MoreMusicInfo moved = new MoreMusicInfo(info);
                moved.getAudioObject().setTimelineRange(start, end);
                MultiAudioInfo place = new MultiAudioInfo(start);
                place.setEnd(end);
                place.setAudio(info.getMultiAudio().getAudio());
                moved.setMultiAudio(place);
                upsertMusic(moved);
                dirty = true;
                return;
            }
        }
    }

    /** Drops the edits: the segments are those of the timeline again. */
    public void reset() {
        selectedMusic.clear();
        selectedMusic.addAll(TimelineState.getInstance().getMusicList());
        currentMusic = null;
        dirty = false;
        modified = false;
        showSegments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared here and refilled below from TimelineState, so each new view starts from the
        // applied segments.
        selectedMusic.clear();
        showHint = true;
        rootView = inflater.inflate(layout.fragment_music, null);
        titleView = (TextView) rootView
                .findViewById(id.title);
        iconView = (ImageView) rootView
                .findViewById(id.icon);
        timelineView = (TimelineHorizontalScrollView) rootView
                .findViewById(id.timeline);
        this.container = (LinearLayout) rootView
                .findViewById(id.timeline_container);
        thumbnailLine = (ThumbNailLine) rootView
                .findViewById(id.thumbnail_line);
        leftButton = (Button) rootView
                .findViewById(id.left_button);
        leftButton.setOnClickListener(clickListener);
        rightButton = (Button) rootView
                .findViewById(id.right_button);
        rightButton.setOnClickListener(clickListener);
        placeholderView = rootView
                .findViewById(id.placeholder);

        // The timeline is initialised before its listeners are attached; onDestroyView detaches
        // them again.
        timelineView.init();
        timelineView.setSeekListener(zoomListener);
        timelineView.setScrollListener(scrollListener);
        thumbnailLine.setListener(thumbnailAdapter);

        ArrayList<MoreMusicInfo> list = TimelineState.getInstance().getMusicList();
        for (int i = 0, lenth = list.size(); i < lenth; i++) {
            MoreMusicInfo item = list.get(i);
            selectedMusic.add(item);
        }

        int iconRes = DrawableRes.music_icon;
        iconView.setImageResource(iconRes);
        leftButton.setText(StringRes.music_label);

        // editorHost is set in onAttach; with it, progress starts arriving, the whole preview is
        // rebuilt and returns to time 0.
        if (editorHost != null) {
            editorHost.addPlaybackListener(progressListener);
            editorHost.reloadPlayback(false);
            editorHost.seekTo(0);
        }
        thumbnailLine.refresh();
        thumbnailLine.setEditable(true);
        // Posted so the strip is sized after this call returns and the views are attached.
        thumbnailLine.post(new Runnable() {
            @Override
            public void run() {
                showSegments();
            }
        });
        iconView.setOnClickListener(iconClickListener);
        leftButton.setText(StringRes.music_add);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(0,
                DrawableRes.music_add_icon, 0, 0);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 119: {
                if (resultCode == Activity.RESULT_OK) {// 选择的歌曲
                    if (data != null) {
                        if (showHint) {
                            DialogHelper.createDialog(getActivity(), StringRes.music_selected_hint, null).show();
                        }
                        leftButton.setCompoundDrawablesWithIntrinsicBounds(
                                0, DrawableRes.music_selected_icon, 0, 0);
                        leftButton.setText(StringRes.music_selected);

                        // The song replaces the segment under startTime, with a tolerance of 5 on
                        // each side, and the first match in list order wins. Example: for a
                        // segment from 3000 to 8000, positions 2995 to 8004 match.
                        int pos = startTime;
                        MoreMusicInfo moreInfo = null;
                        for (MoreMusicInfo info2 : selectedMusic) {
                            MultiAudioInfo audioObj = info2.getMultiAudio();
                            if (pos >= audioObj.getStart() - 5
                                    && pos < audioObj.getEnd() + 5) {
                                moreInfo = info2;
                                break;
                            }
                        }
                        if (moreInfo != null) {
                            // A copy of the matched entry is edited and then put back through
                            // upsertMusic.
                            currentMusic = new MoreMusicInfo(moreInfo);
                        } else {
                            currentMusic = null;
                        }
                        dirty = true;
                        AudioMusicInfo music = data
                                .getParcelableExtra("musicinfo.....");
                        if (currentMusic != null) {
                            modified = true;
                            MultiAudioInfo audioObj = currentMusic
                                    .getMultiAudio();
                            if (audioObj != null) {
                                audioObj.getAudio().copyFrom(music);// 更新音乐
                                // 然后更新MoreMusicInfo
                                // 包装的MediaObject
                                currentMusic.getAudioObject().setPath(
                                        music.getPath());
                                currentMusic.getAudioObject().setClipRange(
                                        music.getStart(), music.getEnd());
                                upsertMusic(currentMusic);
                                showSegments();
                            }
                        } else {//没有这段音乐
                            // The song plays once: the segment ends with it, or at the gap's end.
                            endTime = Math.min(endTime, startTime + music.getEnd() - music.getStart());
                            AudioObject object = (AudioObject) EnhanceVideoEditor
                                    .createMediaObject(music.getPath());
                            // The new audio takes the current volume, plays over startTime to
                            // endTime and is clipped to the chosen part of the song.
                            object.setFactor(volume);
                            object.setTimelineRange(startTime, endTime);
                            // 加裁剪
                            object.setClipRange(music.getStart(), music.getEnd());
                            currentMusic = new MoreMusicInfo(object);
                            MultiAudioInfo audioObj = new MultiAudioInfo(
                                    object.getTimelineStart());
                            audioObj.setEnd(object.getTimelineEnd());
                            audioObj.setAudio(music);
                            currentMusic.setMultiAudio(audioObj);
                            upsertMusic(currentMusic);
                            showSegments();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    //取消歌曲选择
                    currentMusic = null;
                    // Cancelling drops the pending segment and resets the strip; segments already
                    // added stay in selectedMusic.
                    thumbnailLine.reset();
                    modified = false;
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Before the view goes, a broadcast tells receivers to hide the factor control, with
        // progress 0.
        Intent intent = new Intent("actionfactorview_Action");// 发送广播
        intent.putExtra("canshow", false);// 隐藏
        intent.putExtra("factor_progress", 0);// 进度
        getActivity().sendBroadcast(intent);
        currentMusic = null;
        timelineView.setSmoothScrollingEnabled(true);
        ready = false;
        modified = false;
        // Reloads the preview's audio; onCreateView reloaded all of it.
        editorHost.reloadPlayback(true);
        if (timelineView != null) {
            timelineView.setSeekListener(null);
            timelineView.setScrollListener(null);
        }
        showHint = true;
        // The listener added in onCreateView is removed, and below lineSize is cleared, so the
        // next view measures the strip again.
        editorHost.removePlaybackListener(progressListener);
        super.onDestroyView();
        rootView = null;
        lineSize = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 应用同步所有音乐间的关系
     */
    public void applyChanges() {
        TimelineState state = TimelineState.getInstance();
        // Stores the working list in TimelineState, then reloads only the preview's audio.
        ArrayList<MoreMusicInfo> clone = selectedMusic;
        thumbnailLine.refresh();
        state.setMusicList(clone);
        editorHost.reloadPlayback(true);

    }

    /**
     * 是否有音乐调整
     */
    public boolean hasChanges() {
        // Order matters: the lists differ if their sizes differ or any pair at the same index is
        // not equal by MultiAudioInfo.equals. Example: the same two segments in swapped order
        // count as a change.
        ArrayList<MoreMusicInfo> ml = TimelineState.getInstance().getMusicList();
        int size = ml.size();
        boolean result = (size != selectedMusic.size());
        if (!result) {
            for (int i = 0; i < size; i++) {
                MultiAudioInfo obj = selectedMusic.get(i).getMultiAudio();
                MultiAudioInfo localObj = ml.get(i).getMultiAudio();
                if (!obj.equals(localObj)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement EditorCallback2.
        editorHost = (EditorCallback2) activity;
    }

    /**
     * 更新增加音频列表
     */
    private void upsertMusic(MoreMusicInfo moreMusicInfo) {
        // Null is ignored; an entry with the same id is replaced in place, otherwise the segment
        // is appended.
        if (moreMusicInfo != null) {
            int id = moreMusicInfo.getId();
            int index = -1;
            for (int i = 0, size = selectedMusic.size(); i < size; i++) {
                if (id == selectedMusic.get(i).getId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index <= selectedMusic.size() - 1) {
                selectedMusic.set(index, moreMusicInfo);
            } else {
                selectedMusic.add(moreMusicInfo);
            }
        }
    }

    /**
     * 将音乐列表转换为MediaObject列表
     */
    public List<MediaObject> getMediaObjects() {
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        MediaObject object = null;
        // Null entries are skipped, so the result can be shorter than selectedMusic.
        for (int i = 0, size = selectedMusic.size(); i < size; i++) {
            MoreMusicInfo info = selectedMusic.get(i);
            if (info != null) {
                object = info.getAudioObject();
                list.add(object);
            }
        }
        return list;
    }

    public void setVolume(int volume) {
        // Kept for segments added later; the segment being edited gets it at once.
        this.volume = volume;
        if (currentMusic != null) {
            currentMusic.getAudioObject().setFactor(volume);
        }
    }
}
