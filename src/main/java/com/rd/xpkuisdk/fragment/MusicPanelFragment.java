/*
 * Lets the user pick, trim and set the volume of background music for the editor timeline, and
 * previews the chosen track. A TrackLoader thread builds MusicItem rows from MusicLibrary and
 * posts them to the handler, which swaps the shown list and, when a row matched, loads that track
 * into a new AudioObject, stores it as TimelineState's background audio and prepares a MediaPlayer
 * preview. The preview's range bar and volume bar feed rangeStart/rangeEnd and the audio factor;
 * applyChange later writes them back into the selected item and starts another load. Portrait mode
 * needs bindRootView, and both modes need bindVolumeView and bindHeaderLayout, before the preview
 * controls are used.
 */
package com.rd.xpkuisdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorCallback2;
import com.rd.xpkuisdk.MoreMusicActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.TimelineState;
import com.rd.xpkuisdk.adapter.AlbumAdapter;
import com.rd.xpkuisdk.data.MusicLibrary;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.MusicItem;
import com.rd.xpkuisdk.model.TrackInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarBaidu;
import com.rd.xpkuisdk.ui.RangeSeekBarBaidu;
import com.rd.xpkuisdk.ui.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表.
 */
public final class MusicPanelFragment extends BaseFragment implements AlbumAdapter.DeleteClickListener {
    /**
     * Static, so the last chosen title and formatted length outlive this instance; onCreateView in
     * portrait and the previous-button handler read them back.
     */
    public static String currentTitle, currentDuration;
    /**
     * arg1 value a TrackLoader sends when no track matched, because its own selectedIndex starts
     * at -2.
     */
    private final int noSelection = -2;
    /**
     * Message code the loader posts and the handler accepts; other codes are ignored.
     */
    private final int loadedWhat = 2;
    private AlbumAdapter listAdapter;
    /**
     * Holds the one AudioObject made by loadAudio; cleared before each load and on a reset that
     * reloads playback.
     */
    private ArrayList<MediaObject> trackEntries = new ArrayList<MediaObject>();
    /**
     * The same list instance is given to AlbumAdapter, so the handler refills it in place with
     * clear/addAll instead of replacing it.
     */
    private List<MusicItem> musicItems = new ArrayList<MusicItem>();
    /**
     * Index into musicItems of the checked track, -1 when none; every use that indexes with it
     * first checks for -1.
     */
    private int selectedIndex = -1;
    private Context context4;
    private MusicAdapter adapter;
    private MediaPlayer mediaPlayer;
    private EditorCallback2 callback;
    private TextView nameView, titleView, startTimeView, endTimeView, durationView;
    private TextView durationInfoView;
    private RelativeLayout headerLayout, rangeLayout, emptyLayout;
    private ImageView clearButton, nextButton, prevButton, closeButton;
    TextView titleLabelView;
    ToggleButton toggleButton;
    private LinearLayout timeLayout, playerLayout;
    private View rootView6, volumeContainer;
    /**
     * newTrackPending is raised by a browser result and makes the next loadAudio call
     * reloadPlayback(false) once; firstShow, set only by the two-argument constructor, makes the
     * first onCreateView fire onMusicReload once.
     */
    private boolean showAllowed = false, firstShow = false, newTrackPending = false, showBackButton = true,
            landscape;
    private TextView durationLabelView;
    private ImageView playButton;
    /**
     * Source length of the loaded audio in ms, used by cancelSelection when the item has no stored
     * end.
     */
    private long totalDuration = 0;
    private View.OnClickListener itemClickListener;
    private ListView albumList;
    /**
     * Built with no Looper argument, so it runs on the thread that created the fragment; loader
     * threads post here so musicItems and views change only on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy callback is null, so results from loaders still running are dropped.
            if (msg.what == loadedWhat && callback != null) {
                musicItems.clear();
                musicItems.addAll((ArrayList<MusicItem>) msg.obj);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // No match: the panel is cleared only when the timeline also has no background
                // audio, so an existing choice survives a plain reload.
                if (msg.arg1 == noSelection) {
                    if (TimelineState.getInstance().getBackgroundAudio() == null) {
                        MvListFragment.disableLocalMode();
                        if (landscape) {
                            playerLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.GONE);
                            volumeContainer.setVisibility(View.GONE);
                            resetSelection(true);
                        } else {
                            nameView.setText(R.string.press_select_msc);
                            clearButton.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.GONE);
                            durationInfoView.setVisibility(View.GONE);
                            resetSelection(true);
                        }
                    }
                } else {
                    MvListFragment.enableLocalMode();
                    // Guards the index against a list shorter than the loader's.
                    final MusicItem e = musicItems != null && msg.arg1 < musicItems.size() ? musicItems
                            .get(msg.arg1) : null;
                    if (e == null) {
                        DialogHelper.showMessage(getActivity(), null, getString(R.string.load_track_fail), 0);
                    } else {
                        if (panelListener != null) {
                            panelListener.onAutoMusicChanged(true);
                        }
                        currentTitle = e.getName();
                        // Length shown is the trimmed span, e.g. start 2000 and end 12000 give
                        // 10000 ms to TimeFormat.format.
                        currentDuration = TimeFormat.format((int) (e.getEnd() - e.getStart()), false);
                        if (titleView != null)
                            titleView.setText(currentTitle);
                        if (landscape) {
                            bindPlayButton();
                            onDeleteClick();
                            emptyLayout.setVisibility(View.GONE);
                            playerLayout.setVisibility(View.VISIBLE);
                        } else {
                            nameView.setText(currentTitle);
                            durationInfoView.setText(currentDuration);
                            durationInfoView.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.VISIBLE);
                            clearButton.setVisibility(View.GONE);
                        }
                        // The item's volume is used unless the same file is already the background
                        // audio, in which case its current factor is kept so a reload does not
                        // reset it.
                        int volume = e.getVolume();

                        AudioObject audioObject = TimelineState.getInstance().getBackgroundAudio();

                        if (audioObject != null) {
                            if (e.getPath().equals(audioObject.getPath())) {
                                volume = audioObject.getFactor();
                            }
                        }
                        if (!loadAudio(e.getPath(), (int) e.getStart(), (int) e.getEnd(), volume)) {
                            DialogHelper.showMessage(getActivity(), null, getString(R.string.load_track_fail), 0);
                        } else {
                            MvListFragment.enableLocalMode();
                            TimelineState.getInstance().setBackgroundAudio(MusicPanelFragment.this.audioObject);
                            // Unchecks the old row before checking the new one, so only one row is
                            // marked.
                            if (selectedIndex != -1) {
                                musicItems.get(selectedIndex).setChecked(false);
                            }
                            musicItems.get(msg.arg1).setChecked(true);
                            if (listAdapter != null) {
                                listAdapter.setItems(musicItems);
                                listAdapter.notifyDataSetChanged();
                            }
                            selectedIndex = msg.arg1;
                            if (listAdapter != null) {
                                listAdapter.setSelectedPosition(selectedIndex);
                            }

                            // Switching to a different track resets the previous one to full
                            // length and volume 50, e.g. lastSelectedIndex 1 and new index 3 give
                            // item 1 start 0, end its duration, volume 50.
                            if (selectedIndex != lastSelectedIndex && lastSelectedIndex != -1) {
                                MusicItem item = musicItems.get(lastSelectedIndex);
                                item.setStart(0);
                                item.setEnd(item.getDuration());
                                item.setVolume(50);
                            }
                            lastSelectedIndex = selectedIndex;

                            MusicItem item = musicItems.get(selectedIndex);
                            AudioObject current = TimelineState.getInstance().getBackgroundAudio();
                            if (current != null) {
                                if (current.getPath().equals(item.getPath())) {
                                    item.setVolume(current.getFactor());
                                }
                            }
                            // An end of 0 means the whole file, so the duration is used instead,
                            // e.g. end 0 and duration 180000 preview 0..180000.
                            long start = item.getStart();
                            long end = 0;
                            if (item.getEnd() != 0) {
                                end = item.getEnd();
                            }
                            if (end == 0) {
                                end = item.getDuration();
                            }
                            int volume_ = item.getVolume();
                            String path = item.getPath(), name = item.getName();
                            // The old player is released first because preparePlayer reuses a
                            // non-null player and setDataSource cannot be called again on a
                            // prepared one.
                            releasePlayer();
                            preparePlayer(path, start, end);
                            if (volumeSeekBar != null) {
                                volumeSeekBar.setValue(volume_);
                            }
                            bindPlayButton();
                            if (!landscape) {
                                if (titleLabelView != null) {
                                    titleLabelView.setText(name);
                                }
                            }
                        }
                    }
                }
                // waitingForConfirm is raised by applyChange(true) in landscape, so the layout is
                // told to change once, after the confirmed track has been reloaded.
                if (panelListener != null && waitingForConfirm) {
                    panelListener.onLayoutChanged();
                    waitingForConfirm = false;
                }
            }
        }

    };
    AudioObject audioObject;
    /**
     * Opens the music browser with request code 226; the request goes through the host activity,
     * so onActivityResult here runs only if that activity passes the result on.
     */
    private View.OnClickListener browseClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
            intent.putExtra("menu", 0);
            getActivity().startActivityForResult(intent, 226);
            getActivity().overridePendingTransition(R.anim.music_enter, R.anim.music_exit);
        }
    };

    private int lastSelectedIndex = -1;
    private VerticalSeekBar volumeSeekBar;
    private final int maxVolume = 50;
    private ExpRangeSeekBarBaidu rangeSeekBar;
    /**
     * Selected preview range in ms; stopAtStart seeks back to rangeStart.
     */
    private long rangeStart, rangeEnd;
    /**
     * Keeps rangeStart/rangeEnd and the landscape time labels in step with the bar, and moves the
     * preview to the new start.
     */
    private RangeSeekBarBaidu.RangeChangeListener<Long> rangeListener = new RangeSeekBarBaidu.RangeChangeListener<Long>() {
        @Override
        public void onRangeValueChanged(Long minValue, Long maxValue) {
            rangeStart = minValue;
            rangeEnd = maxValue;
            if (landscape) {
                startTimeView.setText(TimeFormat.format(rangeStart));
                endTimeView.setText(TimeFormat.format(rangeEnd));
            }
            if (mediaPlayer != null) {
                if (minValue != mediaPlayer.getCurrentPosition())
                    mediaPlayer.seekTo(Integer.parseInt(String.valueOf(minValue)));
            }
        }

        @Override
        public void onSeekStart(long time) {
            // Pauses and resets the progress marker while the user drags, then seeks to the
            // dragged time.
            pause();
            if (rangeSeekBar != null) {
                rangeSeekBar.invalidate();
                rangeSeekBar.resetProgress();
            }
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) time);
            }
        }

        @Override
        public void onSeekEnd(long time) {
            // Resumes preview playback, then seeks to where the drag ended.
            play();
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) time);
            }
        }

        @Override
        public void onPlayEnd() {

        }

    };
    /**
     * Mirrors the play button icon; set by play/pause/stopAtStart and completion, not read from
     * the MediaPlayer.
     */
    boolean playing = false;

    /**
     * With this constructor firstShow stays false, so onMusicReload is not fired on view creation.
     */
    public MusicPanelFragment() {
    }

    public MusicPanelFragment(boolean showAllowed, boolean withBackButton) {
        super();
        this.showAllowed = showAllowed;
        firstShow = true;
        showBackButton = withBackButton;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context4 = getActivity();
        // The host activity must implement EditorCallback2 or this cast throws ClassCastException.
        callback = (EditorCallback2) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once here and fixes which layout branch every later method takes for
        // this instance.
        Configuration configuration = this.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        // The library is set up before the first TrackLoader reads its tracks.
        MusicLibrary.getInstance().init(getActivity());
        pageTag = getString(R.string.tag2);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View v6 = inflater.inflate(R.layout.fragment_album_fwd, null);
        adapter = new MusicAdapter();
        // The songs of the library: a tap selects one through the loader, as a browser pick does.
        albumList = (ListView) v6.findViewById(R.id.album_list);
        // Starts a loader with the tapped row's path and trim range; the handler then selects that
        // row.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicItem item = musicItems.get(position);
                new Thread(new TrackLoader(item.getPath(), item.getStart(), item.getEnd())).start();
            }
        });
        // Landscape lists the library through MusicAdapter; portrait gets AlbumAdapter in
        // onActivityCreated.
        if (landscape) {
            albumList.setAdapter(adapter);
        }
        nameView = (TextView) v6.findViewById(R.id.track_name);
        View backButton = v6.findViewById(R.id.back);
        // The back view is optional in the layout and is shown only when the constructor asked for
        // it.
        if (backButton != null) {
            if (showBackButton) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (panelListener != null) {
                            panelListener.onDubbingClick();
                        }
                    }
                });
            }
        }
        // Landscape finds the play button and range bar in this layout; portrait gets them from
        // the view given to bindRootView.
        if (landscape) {
            playerLayout = (LinearLayout) v6.findViewById(R.id.playerlayout);
            emptyLayout = (RelativeLayout) v6.findViewById(R.id.emptylayout);

            playButton = (ImageView) v6.findViewById(R.id.play);
            rangeSeekBar = (ExpRangeSeekBarBaidu) v6.findViewById(R.id.range_seek);
            startTimeView = (TextView) v6.findViewById(R.id.start);
            endTimeView = (TextView) v6.findViewById(R.id.end);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playing) {
                        pause();
                    } else {
                        play();
                    }
                }
            });
            initRangeSeekBar();

            nextButton = (ImageView) v6.findViewById(R.id.next);
            // In landscape the next button clears the chosen music and shows the empty layout.
            itemClickListener = new ShowPanelClickListener();
            nextButton.setOnClickListener(itemClickListener);
        } else {
            v6.findViewById(R.id.rl_range);
            prevButton = (ImageView) v6.findViewById(R.id.alt);
            nextButton = (ImageView) v6.findViewById(R.id.ahead);
            clearButton = (ImageView) v6.findViewById(R.id.delete);
            durationInfoView = (TextView) v6.findViewById(R.id.duration_hom);
            // Portrait restores the last title and length from the static fields.
            durationInfoView.setText(currentDuration);
            nameView.setText(currentTitle);
            rangeLayout = (RelativeLayout) v6.findViewById(R.id.rang_layout);
            timeLayout = (LinearLayout) v6.findViewById(R.id.timelayout);
            // Opens the editing panel; bindPlayButton must run first so titleLabelView is looked
            // up from the root view.
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindPlayButton();
                    titleLabelView.setText(currentTitle);
                    onDeleteClick();
                }
            });
            itemClickListener = new CancelClickListener();
            nextButton.setOnClickListener(itemClickListener);

            rangeLayout.setOnClickListener(browseClickListener);
            clearButton.setOnClickListener(browseClickListener);
        }
        toggleButton = (ToggleButton) v6.findViewById(R.id.toggleButton);
        // Uses panelListener without a null check, so setPanelListener must be called before the
        // toggle is tapped.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleButton.isChecked()) {
                    panelListener.onOriginalSoundOn();
                } else {
                    panelListener.onOriginalSoundOff();
                }
            }
        });
        closeButton = (ImageView) v6.findViewById(R.id.close);
        nameView.setOnClickListener(browseClickListener);
        closeButton.setOnClickListener(browseClickListener);
        // Local variable that hides the audioObject field.
        AudioObject audioObject = TimelineState.getInstance().getBackgroundAudio();
        if (landscape) {
            sendHeaderVisibility(true);
            // Shows the empty state when there is no background audio, its path is empty, or the
            // file is gone.
            if (audioObject == null || TextUtils.isEmpty(audioObject.getPath()) || !new File(audioObject.getPath()).exists()) {
                //音乐为空的情况.
                playerLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                playerLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // headerLayout and volumeContainer exist only after bindHeaderLayout and
                // bindVolumeView.
                if (headerLayout != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                    volumeContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        if (panelListener != null && firstShow) {
            panelListener.onMusicReload();
            firstShow = false;
        }
        return v6;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because context4 and musicItems are ready; the handler's in-place refills
        // show up when it is notified.
        listAdapter = new AlbumAdapter(context4, musicItems);
        if (!landscape) {
            albumList.setAdapter(listAdapter);
        }
        // The null path makes the loader select whatever track matches the timeline's current
        // background audio.
        Thread g = new Thread(new TrackLoader(null, 0, 0));
        g.start();
        listAdapter.setDeleteListener(this);
    }

    /**
     * 绑定音乐播放到音频对像中.
     */
    private boolean loadAudio(String path, long start, long end, int volume) {
        // Replaces the field's audio object, applies volume and trim, makes it the timeline's
        // background audio and restarts editor playback from 0; any exception, including a failed
        // cast of createMediaObject's result, returns false.
        try {
            if (audioObject != null) {
                audioObject.release();
                audioObject = null;
            }
            audioObject = (AudioObject) EnhanceVideoEditor.createMediaObject(path);
            if (audioObject != null) {
                trackEntries.clear();
                audioObject.setFactor(volume);
                // End 0 leaves the clip range unset, so the whole file plays.
                if (end != 0) {
                    audioObject.setClipRange((int) start, (int) end);
                }
                trackEntries.add(audioObject);
                TimelineState.getInstance().setBackgroundAudio(audioObject);
                totalDuration = audioObject.getSourceDuration();
                // reloadPlayback gets false only for the first load after a browser pick, then the
                // flag is cleared.
                callback.reloadPlayback(!newTrackPending);
                callback.seekTo(0);
                callback.startPlayback();
                newTrackPending = false;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In portrait rootView6 must already be bound; the 0..10000 range lasts until onPrepared sets
     * the track's real duration.
     */
    private void initRangeSeekBar() {
        if (!landscape) {
            rangeSeekBar = (ExpRangeSeekBarBaidu) rootView6.findViewById(R.id.range_seek);
        }
        rangeSeekBar.setRangeValues(0l, 10000l);
        rangeSeekBar.resetProgress();
        rangeSeekBar.refreshRange();
        rangeSeekBar.initState();
        rangeSeekBar.setRangeChangeListener(rangeListener);

        // When the bar reports the end of the range, the preview returns to rangeStart and pauses.
        rangeSeekBar.setOnRangeTouchListener(new RangeSeekBarBaidu.RangeTouchListener() {
            @Override
            public void onFinish() {
                //播放结束，回到起点.
                stopAtStart();
            }
        });
    }

    /**
     * 绑定播放按钮.
     */
    final void bindPlayButton() {
        // Does nothing until a root view is bound; it also sets playing to false without pausing
        // the player.
        if (rootView6 != null) {
            if (!landscape) {
                playButton = (ImageView) rootView6.findViewById(R.id.play);
                titleLabelView = (TextView) rootView6.findViewById(R.id.confirm);
            }
            playButton.setImageResource(R.drawable.music_play);
            playing = false;
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playing) {
                        pause();
                    } else {
                        play();
                    }
                }
            });
        }
    }

    public final boolean isPlaying() {
        return playing;
    }

    /**
     * 开始播放.
     */
    public final void play() {
        // When the editor reports playing, showPausedState is called on it before the preview
        // starts.
        if (callback.isPlaying()) {
            callback.showPausedState();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            rangeSeekBar.startProgress();
        }
        // The icon and flag change even without a player, so playButton must be non-null.
        playing = true;
        playButton.setImageResource(R.drawable.music_pause);
    }

    public final void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                rangeSeekBar.pauseProgress();
            }
        }
        playing = false;
        playButton.setImageResource(R.drawable.music_play);
    }

    /**
     * The player seeks back only if it was playing; a paused preview keeps its position while the
     * bar is reset.
     */
    public final void stopAtStart() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo((int) rangeStart);
                mediaPlayer.pause();
            }
        }
        rangeSeekBar.resetProgress();
        playing = false;
        playButton.setImageResource(R.drawable.music_play);
    }

    /**
     * Callers release the previous player first, so this normally creates a new one; prepare()
     * blocks on the calling thread.
     */
    private void preparePlayer(String path, long s, long e) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        rangeStart = s;
        rangeEnd = e;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) rangeStart);
                        if (rangeSeekBar != null) {
                            // Bar range becomes 0..file duration, e.g. duration 180000, rangeStart
                            // 30000 and rangeEnd 0 select 30000..180000.
                            rangeSeekBar.setRangeValues(0l, Long.valueOf(mp.getDuration()));
                            rangeSeekBar.setSelectedMinValue(rangeStart);
                            if (rangeEnd != 0)
                                rangeSeekBar.setSelectedMaxValue(rangeEnd);
                            else
                                rangeSeekBar.setSelectedMaxValue(Long.valueOf(mp.getDuration()));
                        }
                        // Landscape updates the header duration and both range labels; portrait
                        // only the duration label from bindRootView.
                        if (landscape) {
                            if (durationView != null) {
                                durationView.setText(TimeFormat.format(mp.getDuration()));
                                startTimeView.setText(TimeFormat.format(rangeStart));
                                endTimeView.setText(TimeFormat.format(rangeEnd));
                            }
                        } else {
                            if (durationLabelView != null) {
                                durationLabelView.setText(TimeFormat.format(mp.getDuration()));
                            }
                        }
                    }
                }
            });
            // At the end of the file the button, flag and progress marker return to the stopped
            // state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    playButton.setImageResource(R.drawable.music_play);
                    rangeSeekBar.resetProgress();
                }
            });
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 删除音乐播放器.
     */
    private void releasePlayer() {
        // Stops only if playing, then releases and nulls the field so preparePlayer builds a new
        // player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 重置音乐播放.
     */
    private void resetSelection(boolean b) {
        // Drops the loaded audio, restores the selected item's defaults (volume 50, full length)
        // and removes the timeline's background audio; b true skips reloading the editor, which
        // the handler's no-match path uses.
        if (audioObject != null) {
            audioObject.release();
            audioObject = null;
        }
        // panelListener must be set, since it is called without a null check.
        panelListener.onAutoMusicChanged(false);
        if (selectedIndex != -1) {
            MusicItem item = musicItems.get(selectedIndex);
            item.setChecked(false);
            item.setVolume(50);
            item.setStart(0);
            item.setEnd(item.getDuration());
            selectedIndex = -1;
            listAdapter.setSelectedPosition(selectedIndex);
        }
        TimelineState.getInstance().releaseBackgroundAudio();
        // Reloads the editor without background music and plays from the start.
        if (callback != null && !b) {
            trackEntries.clear();
            callback.reloadPlayback(true);
            callback.seekTo(0);
            callback.startPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the preview when the fragment stops being in front.
        if (playing) {
            pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public void onDestroy() {
        // Clearing callback makes any late loader message be ignored by the handler.
        super.onDestroy();
        if (musicItems != null)
            musicItems.clear();
        releasePlayer();
        callback = null;
    }

    /**
     * 释放音量条.
     */
    public final void releaseVolumeBar() {
        // Detaches the listener so the bar no longer changes the audio factor.
        if (volumeSeekBar != null) {
            volumeSeekBar.setOnVolumeChangeListener(null);
            volumeSeekBar = null;
        }
    }

    /**
     * Portrait takes its play button, confirm label and range bar from this view; it swallows taps
     * and then sets up the range bar.
     */
    public final void bindRootView(View view) {
        rootView6 = view;
        durationLabelView = (TextView) rootView6.findViewById(R.id.duration);
        rootView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，防止穿透到下层.
            }
        });
        initRangeSeekBar();
    }

    /**
     * Volume runs 0..100 starting at 50; each change goes straight to the audio factor, e.g. 80
     * calls setFactor(80).
     */
    public final void bindVolumeView(View view) {
        volumeContainer = view;
        volumeSeekBar = (VerticalSeekBar) volumeContainer.findViewById(R.id.dep);
        volumeSeekBar.setMax(100);
        volumeSeekBar.setValue(50);
        volumeSeekBar.setOnVolumeChangeListener(new VerticalSeekBar.VolumeChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (audioObject != null) {
                    audioObject.setFactor(progress);
                }
            }

            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {

            }
        });
    }

    /**
     * Tapping the header opens the same browser as browseClickListener; its title and duration
     * views are filled by the handler and onPrepared.
     */
    public final void bindHeaderLayout(RelativeLayout view) {
        headerLayout = view;
        headerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), MoreMusicActivity.class);
                intent.putExtra("menu", 0);
                getActivity().startActivityForResult(intent, 226);
                getActivity().overridePendingTransition(R.anim.music_enter, R.anim.music_exit);
            }
        });
        durationView = (TextView) headerLayout.findViewById(R.id.duration_compile);
        titleView = (TextView) headerLayout.findViewById(R.id.title);
    }

    /**
     * 清除音乐[再次选择音乐.]
     */
    private final class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            nameView.setText(R.string.press_select_msc);
            clearButton.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            durationInfoView.setVisibility(View.GONE);
            resetSelection(false);
        }
    }

    /**
     * Landscape: hides player, header and volume, shows the empty layout and clears the selection
     * with a reload.
     */
    private final class ShowPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            playerLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            volumeContainer.setVisibility(View.GONE);
            resetSelection(false);
        }
    }

    /**
     * 取消音乐修改.
     */
    private void cancelSelection() {
        sendHeaderVisibility(false);
        volumeContainer.setVisibility(View.GONE);
        if (landscape) {
            headerLayout.setVisibility(View.GONE);
        } else {
            rootView6.setVisibility(View.GONE);
        }
        // Also skips the restore when selectedIndex is -1.
        if (selectedIndex < musicItems.size() && selectedIndex >= 0) {
            MusicItem item = musicItems.get(selectedIndex);
            volumeSeekBar.setValue(item.getVolume());
            if (audioObject != null) {
                audioObject.setFactor(item.getVolume());
            }
            // An item with end 0 is shown as the whole file, 0..totalDuration.
            if (item.getEnd() != 0) {
                rangeSeekBar.setSelectedMinValue(item.getStart());
                rangeSeekBar.setSelectedMaxValue(item.getEnd());
            } else {
                rangeSeekBar.setSelectedMinValue(0l);
                rangeSeekBar.setSelectedMaxValue(totalDuration);
            }
        }
        rangeSeekBar.resetProgress();
        stopAtStart();
    }

    /**
     * 确认音乐修改.
     */
    private void confirmSelection() {
        sendHeaderVisibility(false);
        // With no audio object nothing is saved, and waitingForConfirm is cleared so the handler
        // does not signal a layout change.
        if (audioObject == null) {// 说明添加音频失败了，此时进行容错处理
            waitingForConfirm = false;
            return;
        }
        volumeContainer.setVisibility(View.GONE);
        if (landscape) {
            headerLayout.setVisibility(View.GONE);
        } else {
            rootView6.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Read before stopAtStart, which resets only the progress marker, e.g. range 5000..20000
        // and volume 70 give item start 5000, end 20000, volume 70 and clip 5000..20000.
        long start = rangeSeekBar.getSelectedMinValue(), end = rangeSeekBar.getSelectedMaxValue();
        int volume = volumeSeekBar.getProgress();
        stopAtStart();
        MusicItem item = null;
        // With no row selected the item comes from setAudio's pendingItem.
        if (selectedIndex == -1) {// 说明是后来添加的.
            item = pendingItem;
        } else {// 选择音乐.
            item = musicItems.get(selectedIndex);
        }
        item.setVolume(volume);
        item.setStart(start);
        item.setEnd(end);
        audioObject.setClipRange((int) start, (int) end);
        audioObject.setFactor(volume);
        MvListFragment.enableLocalMode();
        TimelineState.getInstance().setBackgroundAudio(audioObject);
        MusicLibrary.getInstance().addTrack(item.getPath(), item.getName(), item.getDuration());
        Thread g = new Thread(new TrackLoader(item.getPath(), item.getStart(), item
                .getEnd()));
        g.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 226 is used; the track is added to the library and
        // loaded with the range the browser returned.
        if (requestCode == 226 && resultCode == Activity.RESULT_OK) {
            AudioMusicInfo music = data.getParcelableExtra("musicinfo.....");
            MusicLibrary.getInstance().addTrack(music.getPath(), music.getName(), music.getDuration());
            newTrackPending = true;
            Thread g = new Thread(new TrackLoader(music.getPath(), music.getStart(), music.getEnd()));
            g.start();
        }
    }

    private MusicItem pendingItem;

    /**
     * 选择音乐文件.
     */
    public final void setAudio(AudioObject audioObject, String name, String path, int endTime) {
        this.audioObject = audioObject;
        pendingItem = new MusicItem();
        pendingItem.setName(name);
        pendingItem.setPath(path);
        pendingItem.setDuration(endTime);
        pendingItem.setVolume(50);
        pendingItem.setStart(0);
        pendingItem.setEnd(endTime);

        if (titleView != null) {
            titleView.setText(name);
        }
        releasePlayer();
        preparePlayer(path, 0, endTime);
    }

    /**
     * 显示选择窗口.
     */
    @Override
    public void onDeleteClick() {
        if (rootView6 != null) {
            if (landscape) {
                volumeContainer.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                sendHeaderVisibility(true);
            } else {
                if (rootView6.getVisibility() != View.VISIBLE) {
                    rootView6.setVisibility(View.VISIBLE);
                    volumeContainer.setVisibility(View.VISIBLE);
                    callback.stopPlayback();
                    sendHeaderVisibility(true);
                }
            }
            callback.startPlayback();
        }
    }

    /**
     * Broadcasts the header state with extra "bshowsave"; needs an attached activity.
     */
    private void sendHeaderVisibility(boolean visible) {
        Intent intent = new Intent("aciton_show_headeraciton_show_header");
        intent.putExtra("bshowsave", visible);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Set only in landscape by applyChange(true) and cleared by the handler or by a failed
     * confirm.
     */
    private boolean waitingForConfirm = false;

    /**
     * Returns true when it handled the change: always in landscape, and in portrait only while the
     * editing panel is visible; after confirm or cancel the editor is reloaded and played from 0.
     */
    public final boolean applyChange(boolean confirmChanges) {
        boolean consumed = false;
        if (landscape) {
            if (confirmChanges) {
                waitingForConfirm = true;
                confirmSelection();
            } else {
                cancelSelection();
            }
            if (callback != null) {
                callback.reloadPlayback(true);
                callback.seekTo(0);
                callback.startPlayback();
            }
            consumed = true;
        } else {
            if (rootView6 != null) {
                if (rootView6.getVisibility() == View.VISIBLE) {
                    if (confirmChanges) {
                        confirmSelection();
                    } else {
                        cancelSelection();
                    }
                    if (callback != null) {
                        callback.reloadPlayback(true);
                        callback.seekTo(0);
                        callback.startPlayback();
                    }
                    consumed = true;
                }
            }
        }
        return consumed;
    }

    /**
     * 读本地缓存.
     *
     */
    private final class TrackLoader implements Runnable {
        /**
         * Hides the fragment's selectedIndex; it starts at -2 so a run with no match posts
         * noSelection.
         */
        private int selectedIndex = -2;
        private String audioPath;
        private long startTime, endTime;

        /**
         * Runs on the caller's thread, so the library is set up before run() starts on the worker.
         */
        TrackLoader(String path, long start, long end) {
            audioPath = path;
            startTime = start;
            endTime = end;
            MusicLibrary.getInstance().init(getActivity());
        }

        @Override
        public void run() {
            // When the library returns null, no message is posted and the shown list stays as it
            // is.
            ArrayList<TrackInfo> list = MusicLibrary.getInstance().getTracks();
            // Filled here and handed to the handler, so the lists shown change only on its thread.
            ArrayList<MusicItem> items = new ArrayList<MusicItem>();
            if (list != null) {
                int s = list.size();
                AudioObject object = TimelineState.getInstance().getBackgroundAudio();
                // A given path alone decides the match; only with a null path is the timeline's
                // background audio used.
                boolean selected = (audioPath != null);
                boolean removeVideo2 = (object != null);

                for (int i = 0; i < s; i++) {
                    TrackInfo trackInfo = list.get(i);
                    MusicItem item = new MusicItem();
                    item.setName(trackInfo.getName());
                    item.setPath(trackInfo.getPath());
                    item.setDuration(trackInfo.getDuration());
                    item.setStart(0);
                    item.setEnd(item.getDuration());

                    // If several rows match, the last one wins, e.g. tracks A,B,C with audioPath
                    // of B, start 1000 and end 5000 give row 1 that trim, volume 50 and arg1 1.
                    if (selected) {
                        if (item.getPath().equals(audioPath)) {
                            item.setStart(startTime);
                            item.setEnd(endTime);
                            item.setVolume(50);
                            selectedIndex = i;
                        }
                    } else if (removeVideo2) {
                        if (trackInfo.getPath().equals(object.getPath())) {
                            item.setStart(object.getClipStart());
                            item.setEnd(object.getClipEnd());
                            selectedIndex = i;
                        }
                    }
                    items.add(item);
                }
                handler.obtainMessage(loadedWhat, selectedIndex, -1, items).sendToTarget();
            }
        }
    }

    public final void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    PanelListener panelListener;

    /**
     * Host callbacks for sound, music-change, layout, reload and back events.
     */
    public interface PanelListener {
        void onOriginalSoundOn();

        void onAutoMusicChanged(boolean selected);

        void onOriginalSoundOff();

        void onLayoutChanged();

        void onMusicReload();

        void onDubbingClick();
    }

    /**
     * Landscape list; each call reads MusicLibrary's tracks afresh, so the count follows the
     * library rather than musicItems.
     */
    private final class MusicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MusicLibrary.getInstance().getTracks().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context4).inflate(R.layout.fragment_album_play,
                        parent, false);
            }
            TrackInfo trackInfo = MusicLibrary.getInstance().getTracks().get(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            nameView.setText(trackInfo.getName());
            TextView duration = (TextView) convertView.findViewById(R.id.item_duration);
            duration.setText(TimeFormat.format(trackInfo.getDuration()));
            return convertView;
        }
    }

}
