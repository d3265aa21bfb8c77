/*
 * Runs the main editing screen: clips and transition slots arrive in the launching intent, a
 * preview playlist is built for EnhancePlaybackView, the tool panels are hosted (music, dubbing,
 * captions, stickers, filters, MV, themes, transitions and doodles), and an EnhanceVideoEditor
 * exports the result. Most edits are kept in the TimelineState singleton and in the panel
 * fragments. reloadPlayer and collectExportMedia gather them back into one media list, so each
 * preview reload and the export see the same layering. Portrait drives tools through a RadioGroup
 * and selectTool, while landscape uses clickView and the landscapePanel number. Two 500 ms timers
 * handle control auto-hide and orientation release through uiHandler. The round trip to the clip
 * editor strips transitions before leaving and rebuilds them from the AddItems on return.
 */
package com.rd.xpkuisdk;

import com.rd.xpkuisdk.utils.ToastUtil;
import com.rd.xpkuisdk.utils.FileUtil;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BlendVideoObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.data.LocalAdLoader;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.config.AppConfigManager;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.data.ImageLoader;
import com.rd.xpkuisdk.data.MusicLibrary;
import com.rd.xpkuisdk.database.MvInfoStore;
import com.rd.xpkuisdk.data.MusicManager;
import com.rd.xpkuisdk.data.TaskRunner;
import com.rd.xpkuisdk.fragment.AudioInfo;
import com.rd.xpkuisdk.fragment.BaseFragment;
import com.rd.xpkuisdk.fragment.BlankFragment;
import com.rd.xpkuisdk.fragment.DoodleFragment;
import com.rd.xpkuisdk.fragment.FilterCategoryFragment;
import com.rd.xpkuisdk.fragment.FilterOptionFragment;
import com.rd.xpkuisdk.fragment.MusicLibraryFragment;
import com.rd.xpkuisdk.fragment.MusicPanelFragment;
import com.rd.xpkuisdk.fragment.MusicSelectFragment;
import com.rd.xpkuisdk.fragment.MvListFragment;
import com.rd.xpkuisdk.fragment.RecordFragment;
import com.rd.xpkuisdk.fragment.ThemeListFragment;
import com.rd.xpkuisdk.fragment.TitleEditorFragment;
import com.rd.xpkuisdk.fragment.TransitionPickerFragment;
import com.rd.xpkuisdk.subtitle.EffectListCallback;
import com.rd.xpkuisdk.subtitle.ModelListCallback;
import com.rd.xpkuisdk.manager.ExportConfiguration;
import com.rd.xpkuisdk.manager.ListenerRegistry;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.MusicItem;
import com.rd.xpkuisdk.model.Sticker;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.theme.ThemeTitleInfo;
import com.rd.xpkuisdk.theme.ThemeMetrics;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.DrawingView;
import com.rd.xpkuisdk.ui.FeatureFlags;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.ui.RdSeekBar;
import com.rd.xpkuisdk.util.AssetUtils;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.util.TempCache;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.util.ViewAnimator;
import com.rd.xpkuisdk.util.WordSync;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频编辑页面，预览所导入的所有图片视频及编辑功能所在的界面
 */
@SuppressLint("HandlerLeak")
public class VideoEditActivity extends BaseActivity implements EditorCallback2, EditorCallback2.ProgressCallback {
    /**
     * Filter id kept as a static, so it is shared by every instance. applyFilter and the filter
     * confirm and back paths write it, and each full reload and the export apply it to the player
     * or encoder again.
     */
    public static int filterType = 0;
    /**
     * Copied from the UI configuration in onCreate. Mode 1 and mode 2 make onCreate recreate the
     * activity when it opens in landscape or portrait respectively, and they pick what the
     * orientation timer requests.
     */
    public static int orientationMode = 0;
    /**
     * The editor's seek position kept with the timeline state; TimelineState.recycle sets it back
     * to 0.
     */
    public static int seekPosition = 0;
    /**
     * Static handler on the main looper. Its only use is posting subtitleRunnable, and removing
     * the callback before each post leaves at most one pending copy.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    ImageView playStateView;
    /**
     * Position to restore in onResume. The value -1 means nothing to restore, 0 makes onResume
     * seek to the start, and a positive value resumes there and plays.
     */
    private int resumePosition;
    EnhancePlaybackView playbackView;
    private ExtButton cancelButton;
    private ExtButton saveButton;
    private TextView titleView;
    private RadioGroup toolGroup;
    SubtitleEditor subtitleEditor;
    SpecialEffectPanel effectPanel;
    private MusicPanelFragment musicPanel;
    private MusicLibraryFragment musicLibrary;
    private ThemeListFragment themeFragment;
    private MvListFragment mvFragment;
    RecordFragment recordFragment;
    private FilterCategoryFragment filterFragment;
    private MusicSelectFragment musicSelectFragment;
    private TransitionPickerFragment transitionFragment;
    private DoodleFragment doodleFragment;
    private BlankFragment blankFragment;
    /**
     * Portrait tool that resetToolSelection checks and selects again. selectTool updates it only
     * when the chosen tool stays in the main panel, that is, when toolId is not replaced by -1.
     */
    private int lastToolId;
    private ArrayList<ImageObject> imageObjects;
    /**
     * Clip list taken from the intent. After rebuildAddItems the transitions built from addItems
     * are appended at its end. Every hand-off to another activity or to the retained intent
     * removes them first, and the receiving side appends them again.
     */
    ArrayList<MediaObject> mediaObjects;
    /**
     * Count of 500 ms ticks since the portrait play controls were last touched. The tick that
     * reaches exactly 6 posts msgHideControls, so resetting the count to 0 keeps the controls on
     * screen about three more seconds.
     */
    int controlHideTicks;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageView fullScreenButton;
    ImageView backIcon;
    ImageView panelCancelIcon;
    ImageView panelConfirmIcon;
    RelativeLayout headerLayout;
    /**
     * True while setFullScreen(true) is in effect. onBackPressed leaves full screen before
     * anything else is handled.
     */
    private boolean fullScreen;
    /**
     * Set just before setFullScreen requests an orientation itself. onConfigurationChanged then
     * skips msgConfigChanged, which would otherwise toggle full screen again in answer to the
     * change it caused.
     */
    private boolean selfOrientationChange;
    /**
     * Aspect ratio for the landscape preview: screen width less 130dp over screen height less
     * 70dp, computed in loadEditData.
     */
    private float landscapePreviewAspect;
    TextView saveTextView;
    TextView landscapePositionView;
    private RadioGroup recordToolGroup;
    /**
     * Screen width over real screen height. setFullScreen uses it or its inverse as the preview
     * aspect, depending on whether the video is wider than tall.
     */
    private float screenAspect;
    /**
     * Proportion code that travels with proportion. When it comes from the UI configuration, 0, 1
     * and 2 go with proportion 0, 1.0 and 16:9. It is passed to the clip editor and read back from
     * its result.
     */
    int proportionStatus;
    View contentView;
    XpkSdk.TrailerConfig trailerConfig;
    private IntentFilter fontFilter;
    private IntentFilter effectFilter;
    private IntentFilter subtitleFilter;
    ProgressView progressView;
    private FrameLayout editorContainer;
    private RelativeLayout musicLayout;
    boolean paused;
    private boolean reloadFromList;
    private DrawingView drawingView;
    private PreviewFrameLayout previewFrame;
    /**
     * Output size computed by EnhanceVideoEditor.calculateOutputSize from the clips and the
     * proportion. Caption effects are built at this size, and the watermark is placed inside it.
     */
    private EnhanceVideoEditor.OutputSize exportSize;
    Handler uiHandler;
    /**
     * One AddItem per clip slot. Item i, for i of 1 or more, holds the transition between clips
     * i-1 and i, set up by rebuildAddItems. Item 0 never gets media bound to it.
     */
    ArrayList<AddItem> addItems;
    RotateRelativeLayout playControls;
    /**
     * Half-second task counting controlHideTicks. It is created on the first tap that reveals the
     * controls and cancelled only in onDestroy.
     */
    TimerTask hideControlsTask;
    /**
     * Half-second task created once by startAutoHideTimer. It posts to uiHandler, so
     * orientationTicks changes on the main thread.
     */
    private TimerTask orientationTask;
    Timer hideControlsTimer;
    private Timer orientationTimer;
    private BaseFragment currentFragment;
    /**
     * Window y of the bottom layout, recorded when the landscape caption or effect panel opens.
     */
    int panelTop;
    boolean hardwareEncode;
    /**
     * Non-null while an export runs. startExport refuses to begin a second export until
     * exportListener clears this field on success, cancel or failure.
     */
    EnhanceVideoEditor exporter;
    /**
     * Export length limit from the export configuration, compared against millisecond durations. A
     * value of 0 or less disables trimming in prepareExportEditor and the over-length dialog in
     * handleBackPress.
     */
    private int maxExportDuration;
    Dialog exitDialog;
    private int visibleToolCount;
    private FilterOptionFragment filterOptionFragment;
    RelativeLayout proportionBar;
    private int duration;
    /**
     * When false, switchFragment replaces the panel at once. When true, it fades the bottom layout
     * out and back in. selectTool sets it true only for tools that stay in the main panel.
     */
    protected boolean animateSwitch;
    protected String exportPath;
    protected String cachePath;
    private PreviewFrameLayout previewLayout;
    RdSeekBar seekBar;
    private final String tag;
    private final int permissionRequestCode;
    /**
     * True while the dubbing panel is open. reloadPlayer then feeds the recorded segments instead
     * of the timeline's audio effects, and the back paths ask before discarding them.
     */
    private boolean dubbing;
    /**
     * True while the segment music picker (music layout type 1) is open. It gates the volume
     * listener and the back and confirm handling of that picker.
     */
    private boolean musicSelecting;
    ArrayList<VideoOb> videoObs;
    /**
     * Listeners keyed by their hashCode. A second listener with the same hash code replaces the
     * first in the SparseArray, and removal uses that same key.
     */
    private SparseArray<EditorCallback2.PlayerListener> playerListeners;
    /**
     * True when no sub-panel is open. It decides whether onReady and the header broadcast restart
     * the orientation countdown, and whether handleBackPress confirms a panel or starts the
     * export.
     */
    private boolean inMainPanel;
    /**
     * Whether the central play icon may be shown. Caption, effect, dubbing and doodle panels turn
     * it off, and the progress view is then hidden and stops taking touches.
     */
    boolean showPlayButton;
    boolean fromRecord;
    /**
     * True at start and after the clip editor returns changed clips. The next onReady then resizes
     * the preview to the new video size and runs applyConfigChange once.
     */
    private boolean needResize;
    /**
     * Preview and export aspect as width over height. Record mode forces 16:9.
     */
    float proportion;
    private final int editPreviewRequestCode;
    private String tempFile;
    /**
     * Set by loadEditData. onDestroy unregisters the receivers and releases the editor objects
     * only when it is true, since those are registered and created there.
     */
    private boolean initialized;
    /**
     * Ticks counted by the orientation task every 500 ms. Setting it to 0 lets the count reach 4
     * about two seconds later and release the orientation. Setting it to 10 holds the orientation,
     * because the count is already past 4 and never equals 4 again.
     */
    int orientationTicks;
    private String savePath;
    boolean allMediaMute;
    /**
     * Set by retainObject for a configuration change. onDestroy then keeps the timeline state, the
     * reverse temp folder and the temp file for the new instance.
     */
    private boolean retainedForConfig;
    /**
     * Whether a random bundled soundtrack is chosen when no background audio is set yet. It is
     * carried across recreation in AudioState.
     */
    private boolean autoMusic;
    private boolean recordMode;
    /**
     * Orientation at creation. Most portrait-only views, such as titleView, toolGroup and
     * saveButton, are looked up only when it is false.
     */
    boolean landscape;
    boolean firstLaunch;
    /**
     * Set when onCreate recreates the activity for orientationMode. onPause, onResume and
     * retainObject then skip their work for the instance being thrown away.
     */
    private boolean recreating;
    private boolean musicHidden;
    private boolean dubbingHidden;
    private boolean editHidden;
    private boolean captionHidden;
    private boolean effectHidden;
    private boolean filterHidden;
    /**
     * Defaults to hidden, and onCreate sets it from the MV switch in the UI configuration.
     */
    private boolean mvHidden;
    /**
     * Voice layout type from the UI configuration. Type 2 hides the dubbing tool and disables
     * dubbing in the music panel.
     */
    private int voiceLayoutType;
    private ExportConfiguration exportConfig;
    UIConfiguration uiConfig;
    private Runnable subtitleRunnable;
    /**
     * Lets the loading dialog show only on the first full reload that builds its own playlist.
     */
    boolean loadingHintPending;
    /**
     * When true, closing the caption or effect panel exports or finishes right away, and back asks
     * to exit instead of returning to the main panel.
     */
    boolean directExport;
    private MusicLibraryFragment.Callback musicLibraryCallback;
    EnhancePlaybackView.PlaybackListener playbackListener;
    private ProgressView.OnSeekListener progressListener;
    private ProgressView.OnThemeClickListener themeClickListener;
    /**
     * Cleared by saveEffects while effects are built and set again by msgEffectsSaved or
     * msgExportFailed. The music tool starts playback or rewinds only while it is true.
     */
    boolean playbackEnabled;
    private View.OnClickListener toolClickListener;
    /**
     * Tool id 15 stands for the blank panel. selectTool and resetToolSelection use it when music
     * and filters are both hidden.
     */
    private final int blankToolId;
    private boolean dubbingEnabled;
    /**
     * Open landscape panel: 0 is none, and the panel fields below give 1 to 7. clickView acts only
     * while it is 0.
     */
    private int landscapePanel;
    private final int panelMusic;
    private final int panelDubbing;
    private final int panelCaption;
    private final int panelFilter;
    private final int panelEffect;
    private final int panelEdit;
    private final int panelMv;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private SubtitleEditor.SubtitleListener subtitleListener;
    private SpecialEffectPanel.PanelListener effectPanelListener;
    private EnhanceVideoEditor.EncodeListener exportListener;
    /**
     * Message codes handled by uiHandler. Some senders use the raw numbers 11 and 55.
     */
    private final int msgHideControls;
    private final int msgEffectsSaved;
    private final int msgExportFailed;
    private final int msgLandscapeMusic;
    int msgConfigChanged;
    boolean controlsAutoHide;
    private BroadcastReceiver headerReceiver;
    private SeekBar.OnSeekBarChangeListener volumeListener;
    private BroadcastReceiver factorViewReceiver;
    /**
     * Ids for onCreateDialog: 1 is the exit confirmation and 2 the over-length export warning.
     */
    private final int dialogExit;
    private final int dialogOverLength;
    private MusicPanelFragment.PanelListener musicPanelListener;

    /**
     * Builds every listener as a field so it exists before onCreate hands it to views. Each
     * listener calls back into the activity through VideoEditActivity.this.
     */
    public VideoEditActivity() {
        tag = "VideoEditActivity";
        permissionRequestCode = 1;
        dubbing = false;
        musicSelecting = false;
        videoObs = null;
        playerListeners = new SparseArray<>();
        inMainPanel = true;
        showPlayButton = true;
        fromRecord = false;
        needResize = true;
        proportion = 0.0F;
        editPreviewRequestCode = 1;
        tempFile = null;
        initialized = false;
        orientationTicks = 0;
        savePath = null;
        allMediaMute = false;
        retainedForConfig = false;
        autoMusic = true;
        recordMode = false;
        landscape = false;
        firstLaunch = false;
        recreating = false;
        musicHidden = false;
        dubbingHidden = false;
        editHidden = false;
        captionHidden = false;
        effectHidden = false;
        filterHidden = false;
        mvHidden = true;
        voiceLayoutType = 1;
        exportConfig = null;
        uiConfig = null;
        subtitleRunnable = new Runnable() {
            @Override
            public final void run() {
                // Caption effects are built at the export size and stored in TimelineState. The
                // reload and play that follow are what first fill the player after loadEditData,
                // so saved captions are in the very first playlist.
                ArrayList<SubtitleEffectsObject> list = VideoEditActivity.this.subtitleEditor.getEffects(
                        VideoEditActivity.this.exportSize.width, VideoEditActivity.this.exportSize.height);
                TimelineState.getInstance().setSubtitles(list);
                VideoEditActivity.this.reloadPlayback(false);
                VideoEditActivity.this.startPlayback();
            }
        };
        loadingHintPending = true;
        directExport = false;
        musicLibraryCallback = new MusicLibraryFragment.Callback() {
            @Override
            public final void onOriginalSoundChanged(boolean enabled) {
                // Both branches differ only in the value stored in allMediaMute. Original sound on
                // stores false and off stores true, and that value is passed to setEnabledFlag on
                // each VideoObject in mediaObjects and in videoObs before the preview is rebuilt
                // and restarted.
                if (enabled) {
                    VideoEditActivity.this.allMediaMute = false;
                    for (MediaObject object : VideoEditActivity.this.mediaObjects) {
                        if (object instanceof VideoObject) {
                            ((VideoObject) object).setEnabledFlag(VideoEditActivity.this.allMediaMute);
                        }
                    }
                    // videoObs stays null when the intent carried no list under that key.
                    if (VideoEditActivity.this.videoObs != null) {
                        for (VideoOb ob : VideoEditActivity.this.videoObs) {
                            if (ob.item instanceof VideoObject) {
                                ((VideoObject) ob.item).setEnabledFlag(VideoEditActivity.this.allMediaMute);
                            }
                        }
                    }
                    VideoEditActivity.this.reloadPlayback(false);
                    VideoEditActivity.this.startPlayback();
                } else {
                    VideoEditActivity.this.allMediaMute = true;
                    for (MediaObject object : VideoEditActivity.this.mediaObjects) {
                        if (object instanceof VideoObject) {
                            ((VideoObject) object).setEnabledFlag(VideoEditActivity.this.allMediaMute);
                        }
                    }
                    if (VideoEditActivity.this.videoObs != null) {
                        for (VideoOb ob : VideoEditActivity.this.videoObs) {
                            if (ob.item instanceof VideoObject) {
                                ((VideoObject) ob.item).setEnabledFlag(VideoEditActivity.this.allMediaMute);
                            }
                        }
                    }
                    VideoEditActivity.this.reloadPlayback(false);
                    VideoEditActivity.this.startPlayback();
                }
            }

            @Override
            public final void onToolClick(View view) {
                // In landscape the click goes through clickView with landscapePanel reset to 0,
                // because clickView ignores clicks while a panel number is set. Portrait clicks go
                // to selectTool.
                if (VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.landscapePanel = 0;
                    VideoEditActivity.this.clickView(view);
                } else {
                    VideoEditActivity.this.toolClickListener.onClick(view);
                }
            }
        };
        playbackListener = new EnhancePlaybackView.PlaybackListener() {
            // seekPending makes the stored filterType apply on the first ready with a nonzero
            // filter and never again from this listener.
            private boolean seekPending = true;
            private boolean firstLoad = true;

            @Override
            public final void onReady(EnhancePlaybackView view) {
                // Runs each time the player finishes preparing a playlist. It refreshes duration,
                // the time labels and the seek bar range, then notifies the registered player
                // listeners.
                VideoEditActivity.this.duration = view.getDuration();
                // A reload from applyMediaList keeps the existing timeline limit. Other reloads
                // set the limit to the new duration.
                if (!VideoEditActivity.this.reloadFromList) {
                    TimelineState.getInstance().setLimit(VideoEditActivity.this.duration);
                }
                if (seekPending && VideoEditActivity.filterType != 0) {
                    VideoEditActivity.this.playbackView.setFilterType(VideoEditActivity.filterType);
                    seekPending = false;
                }
                VideoEditActivity.this.progressView.setDuration(VideoEditActivity.this.duration);
                DialogHelper.dismissLoading();
                // Only the main panel restarts the orientation countdown. Sub-panels keep
                // orientationTicks at 10, so the orientation stays fixed.
                if (VideoEditActivity.this.inMainPanel) {
                    VideoEditActivity.this.orientationTicks = 0;
                    VideoEditActivity.this.startAutoHideTimer();
                }
                VideoEditActivity.this.setViewText(ResourceIds.IdRes.durationText,
                        TimeFormat.format(VideoEditActivity.this.playbackView.getDuration(), true));
                if (!VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.totalTimeView.setText(
                            TimeFormat.format(VideoEditActivity.this.playbackView.getDuration(), true));
                }
                // The seek bar range is the duration in milliseconds, so progress values from
                // onProgress map one to one.
                VideoEditActivity.this.seekBar.setMax(VideoEditActivity.this.playbackView.getDuration());
                int size = VideoEditActivity.this.playerListeners.size();
                for (int i = 0; i < size; i++) {
                    VideoEditActivity.this.playerListeners.valueAt(i).onPrepared();
                }
                // After the first prepare, or after the clip editor changes the clips, the preview
                // is resized to the video size. applyConfigChange(true) selects the default tool
                // only on the very first ready, because firstLoad then becomes false.
                if (VideoEditActivity.this.needResize) {
                    VideoEditActivity.this.setPreviewAspect(view.getVideoWidth(), view.getVideoHeight());
                    VideoEditActivity.this.needResize = false;
                    VideoEditActivity.this.applyConfigChange(firstLoad);
                    firstLoad = false;
                }
            }

            @Override
            public final boolean onError(int what, int extra) {
                DialogHelper.dismissLoading();
                ToastUtil.showToast(VideoEditActivity.this, ResourceIds.StringRes.playbackError);
                return false;
            }

            @Override
            public final void onCompleted(EnhancePlaybackView view) {
                // While the caption editor, the effect panel or the dubbing fragment is open,
                // those panels handle the end of playback themselves. Otherwise the play icon
                // returns and the preview rewinds to 0.
                if (!VideoEditActivity.this.subtitleEditor.isShowing() && !VideoEditActivity.this.effectPanel.isShown()
                        && !(VideoEditActivity.this.currentFragment instanceof RecordFragment)) {
                    VideoEditActivity.this.playStateView.setImageResource(ResourceIds.DrawableRes.icPlay);
                    if (VideoEditActivity.this.showPlayButton) {
                        VideoEditActivity.this.playStateView.setVisibility(View.VISIBLE);
                    }
                    VideoEditActivity.this.seekTo(0);
                }
                // Player listeners hear about completion in every case.
                for (int i = 0; i < VideoEditActivity.this.playerListeners.size(); i++) {
                    VideoEditActivity.this.playerListeners.valueAt(i).onCompleted();
                }
            }

            @Override
            public final void onProgress(EnhancePlaybackView view, int position) {
                // Progress updates both position views and remembers the position for onPause and
                // onResume.
                VideoEditActivity.this.progressView.setProgress(position);
                VideoEditActivity.this.seekBar.setProgress(position);
                VideoEditActivity.this.resumePosition = position;
                if (!VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.currentTimeView.setText(TimeFormat.format(position, true));
                }
                for (int i = 0; i < VideoEditActivity.this.playerListeners.size(); i++) {
                    VideoEditActivity.this.playerListeners.valueAt(i).onProgress(position, view.getDuration());
                }
            }
        };
        progressListener = new ProgressView.OnSeekListener() {
            boolean wasPlaying = false;

            @Override
            public final void onSeekStart() {
                // The play state at the start of the drag decides whether playback resumes when
                // the drag ends.
                wasPlaying = VideoEditActivity.this.isPlaying();
                if (wasPlaying) {
                    VideoEditActivity.this.showPausedState();
                }
            }

            @Override
            public final void onSeek(int position) {
                VideoEditActivity.this.seekTo(position);
                // After seeking, the progress callback is fed by hand so the time labels and
                // player listeners update even while paused.
                VideoEditActivity.this.playbackListener.onProgress(VideoEditActivity.this.playbackView,
                        VideoEditActivity.this.getCurrentPosition());
            }

            @Override
            public final void onSeekEnd() {
                // Playback resumes only if it was running and the theme tool is not selected; the
                // theme tool leaves the preview paused.
                if (wasPlaying && !VideoEditActivity.this.isThemeSelected()) {
                    VideoEditActivity.this.startPlayback();
                }
            }

            @Override
            public final void onClick() {
                VideoEditActivity.this.onPreviewClick();
            }

            @Override
            public final void onSeekTo(int position) {}
        };
        themeClickListener = new ProgressView.OnThemeClickListener() {
            @Override
            public final void onThemeClick(View view, Rect rect) {
                // The theme clip under the current playback position is looked up. A tap where no
                // clip shows does nothing.
                ThemeTitleInfo.Clip effect = VideoEditActivity.this.themeFragment
                        .getEffectAt(VideoEditActivity.this.getCurrentPosition());
                if (effect != null) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int measuredHeight = VideoEditActivity.this.findViewById(ResourceIds.IdRes.headerBar).getMeasuredHeight();
                    // The tapped rect is moved from view coordinates to screen coordinates, less
                    // the header bar's height, before the title editor popup is placed.
                    rect.offset(location[0], location[1] - measuredHeight);
                    TitleEditorFragment popup = TitleEditorFragment.show(VideoEditActivity.this.getOverlayManager(), rect);
                    // The text scale is the view width over ThemeMetrics.unitWidth; for example, a
                    // 720-pixel view over a unit width of 360 gives 2.0.
                    popup.setTextScale((float) view.getWidth() / ThemeMetrics.unitWidth);
                    popup.setItem(effect);
                    VideoEditActivity.this.showConfirmButtons();
                }
            }
        };
        playbackEnabled = true;
        toolClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int id = view.getId();
                // All portrait tool buttons share this listener and pass their view id to
                // selectTool.
                VideoEditActivity.this.selectTool(id);
            }
        };
        blankToolId = 15;
        dubbingEnabled = true;
        landscapePanel = 0;
        panelMusic = 1;
        panelDubbing = 2;
        panelCaption = 3;
        panelFilter = 4;
        panelEffect = 5;
        panelEdit = 6;
        panelMv = 7;
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying;

            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek the player. Progress set by code, such as from onProgress,
                // is ignored here.
                if (fromUser) {
                    com.rd.xpk.editor.util.Logger.debug("VideoEditActivity", "SeekBar.onProgressChanged:" + progress);
                    VideoEditActivity.this.progressListener.onSeek(progress);
                    // Dragging resets the hide count, so the portrait controls stay visible while
                    // the user seeks.
                    VideoEditActivity.this.controlHideTicks = 0;
                }
            }

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {
                if (VideoEditActivity.this.playbackView.isPlaying()) {
                    VideoEditActivity.this.showPausedState();
                    wasPlaying = true;
                } else {
                    wasPlaying = false;
                }
            }

            @Override
            public final void onStopTrackingTouch(SeekBar bar) {
                if (wasPlaying && !VideoEditActivity.this.isThemeSelected()) {
                    VideoEditActivity.this.startPlayback();
                }
            }
        };
        subtitleListener = new SubtitleEditor.SubtitleListener() {
            @Override
            public final void setHintRes(int resId) {
                // titleView exists only in portrait, so hints are dropped in landscape.
                if (!VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.titleView.setText(resId);
                }
            }

            @Override
            public final void onClose() {
                // Closing the caption editor rebuilds caption effects through saveEffects before
                // the panel layout is restored.
                VideoEditActivity.this.saveEffects(true, false);
                if (VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.hideView(ResourceIds.IdRes.subtitleActionBar);
                    VideoEditActivity.this.landscapePositionView.setVisibility(View.GONE);
                    VideoEditActivity.this.inMainPanel = true;
                } else {
                    // Opening the tool hid the main panel; closing it returns there.
                    VideoEditActivity.this.setViewVisible(ResourceIds.IdRes.fragmentContainer, true);
                    VideoEditActivity.this.resetToolSelection();
                }
            }

            @Override
            public final void setSaveEnabled(boolean enabled) {
                if (!VideoEditActivity.this.landscape) {
                    // saveButton exists only in portrait.
                    VideoEditActivity.this.saveButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public final void setPreviewEnabled(boolean enabled) {
                if (enabled) {
                    // Both preview toggles are posted to previewFrame so they run on the UI thread
                    // after pending layout.
                    VideoEditActivity.this.postPreviewEnabled();
                } else {
                    VideoEditActivity.this.postPreviewDisabled();
                }
            }

            @Override
            public final void setLocked(boolean locked) {
                // postLockState disables the portrait cancel and save buttons while the caption
                // editor reports a lock.
                VideoEditActivity.this.postLockState(locked);
            }
        };
        effectPanelListener = new SpecialEffectPanel.PanelListener() {
            @Override
            public final void setEditorVisible(boolean visible) {
                if (!VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.saveButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public final void onPanelClosed() {
                // Closing the effect panel rebuilds the sticker list through saveEffects before
                // the layout is restored.
                VideoEditActivity.this.saveEffects(false, false);
                if (VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.hideView(ResourceIds.IdRes.effectActionBar);
                    VideoEditActivity.this.landscapePositionView.setVisibility(View.GONE);
                    VideoEditActivity.this.inMainPanel = true;
                } else {
                    // Opening the tool hid the main panel; closing it returns there.
                    VideoEditActivity.this.setViewVisible(ResourceIds.IdRes.fragmentContainer, true);
                    VideoEditActivity.this.resetToolSelection();
                }
            }

            @Override
            public final void setPreviewVisible(boolean visible) {
                if (visible) {
                    VideoEditActivity.this.postPreviewEnabled();
                } else {
                    VideoEditActivity.this.postPreviewDisabled();
                }
            }

            @Override
            public final void setFilterVisible(boolean visible) {
                // The effect panel's flag is passed straight to postLockState, so true disables
                // the portrait header buttons.
                VideoEditActivity.this.postLockState(visible);
            }
        };
        exportListener = new EnhanceVideoEditor.EncodeListener() {
            @Override
            public final void onStart() {
                // The loading dialog stays until success, cancel or a final failure dismisses it.
                DialogHelper.showLoading(VideoEditActivity.this,
                        VideoEditActivity.this.getString(ResourceIds.StringRes.loading), false, null);
            }

            @Override
            public final void onProgress(float progress) {}

            @Override
            public final void onCancelled() {
                // Clearing exporter lets a later startExport run.
                VideoEditActivity.this.exporter = null;
                DialogHelper.dismissLoading();
            }

            @Override
            public final void onSuccess() {
                // A successful export finishes the activity with the export path.
                VideoEditActivity.this.exporter = null;
                DialogHelper.dismissLoading();
                VideoEditActivity.this.finishWithResult(true);
            }

            @Override
            public final void onEnd(boolean success) {
                // onEnd handles failure only. A hardware attempt is retried once with the software
                // encoder by rebuilding the export editor. A software failure dismisses the dialog
                // and posts msgExportFailed.
                if (!success) {
                    VideoEditActivity.this.exporter = null;
                    if (VideoEditActivity.this.hardwareEncode) {
                        // retry the export with the software encoder
                        VideoEditActivity.this.hardwareEncode = false;
                        VideoEditActivity.this.prepareExportEditor();
                    } else {
                        DialogHelper.dismissLoading();
                        VideoEditActivity.this.uiHandler.sendEmptyMessage(VideoEditActivity.this.msgExportFailed);
                    }
                }
            }
        };
        msgHideControls = 6;
        msgEffectsSaved = 55;
        msgExportFailed = 7;
        msgLandscapeMusic = 11;
        msgConfigChanged = 21;
        controlsAutoHide = true;
        headerReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Header broadcast: bshowsave true means a sub-panel opened, so the header shows
                // confirm buttons and portrait is requested (orientation 1). False means the main
                // panel is back, so the countdown restarts and Save returns.
                if (TextUtils.equals(action, "aciton_show_headeraciton_show_header")) {
                    if (intent.getBooleanExtra("bshowsave", false)) {
                        VideoEditActivity.this.inMainPanel = false;
                        if (!VideoEditActivity.this.landscape) {
                            VideoEditActivity.this.setRequestedOrientation(1);
                        }
                        VideoEditActivity.this.showConfirmButtons();
                    } else {
                        VideoEditActivity.this.orientationTicks = 0;
                        VideoEditActivity.this.startAutoHideTimer();
                        VideoEditActivity.this.inMainPanel = true;
                        VideoEditActivity.this.showSaveButton();
                    }
                } else if (TextUtils.equals(action, "action_show_right_btn")) {
                    // The second action passes the download state to both panels, defaulting to
                    // busy when the extra is missing.
                    boolean downloading = intent.getBooleanExtra("item_is_downloading", true);
                    VideoEditActivity.this.effectPanel.setBusy(downloading);
                    VideoEditActivity.this.subtitleEditor.setEditing(downloading);
                }
            }
        };
        volumeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar bar) {}

            @Override
            public final void onStartTrackingTouch(SeekBar bar) {}

            @Override
            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Volume changes reach the segment music picker only while it is open.
                if (VideoEditActivity.this.musicSelectFragment != null && VideoEditActivity.this.musicSelecting) {
                    VideoEditActivity.this.musicSelectFragment.setVolume(progress);
                }
            }
        };
        factorViewReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra("canshow", false)) {
                    VideoEditActivity.onFactorViewHidden();
                }
            }
        };
        dialogExit = 1;
        dialogOverLength = 2;
        musicPanelListener = new MusicPanelFragment.PanelListener() {
            @Override
            public final void onOriginalSoundOn() {
                // Original sound on passes false to setEnabledFlag on each VideoObject, and off
                // passes true, matching the musicLibraryCallback values. allMediaMute is not
                // changed by this listener.
                for (MediaObject object : VideoEditActivity.this.mediaObjects) {
                    if (object instanceof VideoObject) {
                        ((VideoObject) object).setEnabledFlag(false);
                    }
                }
                VideoEditActivity.this.reloadPlayback(false);
                VideoEditActivity.this.startPlayback();
            }

            @Override
            public final void onOriginalSoundOff() {
                for (MediaObject object : VideoEditActivity.this.mediaObjects) {
                    if (object instanceof VideoObject) {
                        ((VideoObject) object).setEnabledFlag(true);
                    }
                }
                VideoEditActivity.this.reloadPlayback(false);
                VideoEditActivity.this.startPlayback();
            }

            @Override
            public final void onAutoMusicChanged(boolean enabled) {
                VideoEditActivity.this.autoMusic = enabled;
            }

            @Override
            public final void onLayoutChanged() {
                if (VideoEditActivity.this.landscape) {
                    // 11 is msgLandscapeMusic, which reloads and restarts the preview.
                    VideoEditActivity.this.uiHandler.sendEmptyMessage(11);
                }
            }

            @Override
            public final void onMusicReload() {
                // The panel is refilled from the timeline's background audio and the static title
                // kept in MusicPanelFragment.
                AudioObject object = TimelineState.getInstance().getBackgroundAudio();
                if (object != null) {
                    VideoEditActivity.this.musicPanel.setAudio(object, MusicPanelFragment.currentTitle, object.getPath(), object.getDuration());
                }
            }

            @Override
            public final void onDubbingClick() {
                VideoEditActivity.this.selectTool(ResourceIds.IdRes.dubbingEntry);
            }
        };
    }

    /**
     * Posted to previewFrame so the change runs on the UI thread even when a panel calls from
     * elsewhere.
     */
    private void postPreviewEnabled() {
        previewFrame.post(new Runnable() {
            @Override
            public void run() {
                previewFrame.setEnabled(true);
            }
        });
    }

    private void postPreviewDisabled() {
        previewFrame.post(new Runnable() {
            @Override
            public void run() {
                previewFrame.setEnabled(false);
            }
        });
    }

    /**
     * Runs on the UI thread via previewFrame. In portrait, a lock disables both header buttons and
     * an unlock enables them.
     */
    private void postLockState(final boolean locked) {
        previewFrame.post(new Runnable() {
            @Override
            public void run() {
                if (!landscape) {
                    cancelButton.setEnabled(!locked);
                    saveButton.setEnabled(!locked);
                }
            }
        });
    }

    /**
     * Fades the proportion bar out when it is showing and sets it to GONE when the fade ends.
     */
    private void hideProportionBarAnimated() {
        Animation animation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.fadeOut);
        if (proportionBar.getVisibility() == View.VISIBLE) {
            proportionBar.startAnimation(animation);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}

            @Override
            public void onAnimationRepeat(Animation anim) {}

            @Override
            public void onAnimationEnd(Animation anim) {
                proportionBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the proportion bar visible at once.
     */
    private void showProportionBar() {
        Animation animation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.fadeOut);
        proportionBar.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}

            @Override
            public void onAnimationRepeat(Animation anim) {}

            @Override
            public void onAnimationEnd(Animation anim) {
                proportionBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void openEditPreview() {
        // Playback stops before the clip editor opens, so the preview does not keep running
        // underneath it.
        stopPlayback();
        Intent intent = new Intent(this, EditPreviewActivity.class);
        ArrayList<MediaObject> list = new ArrayList<>();
        // Transitions are collected in a first pass and removed in a second, which keeps the
        // for-each loop from changing the list it walks. Each remaining clip's sort weight is
        // reset before it is parcelled.
        for (MediaObject object : mediaObjects) {
            if (object != null) {
                if (object instanceof Transition) {
                    list.add(object);
                }
                object.resetSortWeight();
            }
        }
        for (MediaObject object : list) {
            mediaObjects.remove(object);
        }
        intent.putExtra("extra_additem_list", addItems);
        intent.putExtra("extra_media_list", mediaObjects);
        intent.putExtra("extra_media_proportion", proportion);
        intent.putExtra("extra_mediaob_list", videoObs);
        intent.putExtra("edit_proportion_status", proportionStatus);
        intent.putExtra("xpk_all_media_mute", allMediaMute);
        // Request code 1 comes back to onActivityResult, which rebuilds the transitions from
        // addItems.
        startActivityForResult(intent, 1);
        overridePendingTransition(0, 0);
    }

    private static void clearTimelineEffects() {
        // Replaces the words, subtitles, stickers and second words in TimelineState with empty
        // lists.
        TimelineState.getInstance().setWords(new ArrayList<WordInfo>());
        TimelineState.getInstance().setSubtitles(new ArrayList<SubtitleEffectsObject>());
        TimelineState.getInstance().setStickers(new ArrayList<Sticker>());
        TimelineState.getInstance().setSecondWords(new ArrayList<WordInfo>());
    }

    private void closeDubbingPanel() {
        // Acts only when the dubbing fragment is showing: segments are saved and the dubbing
        // thumbnails and layout are hidden.
        if (recordFragment != null && recordFragment.isVisible()) {
            recordFragment.saveSegments();
            recordFragment.setThumbsVisible(false);
            findViewById(ResourceIds.IdRes.dubbingLayout).setVisibility(View.GONE);
        }
    }

    private static void onFactorViewHidden() {}

    private void onPreviewClick() {
        // Landscape has no control overlay, so a tap always toggles play and pause.
        if (landscape) {
            if (isPlaying()) {
                showPausedState();
                // When the theme tool is selected, the progress callback is fed after pausing so
                // the labels match the paused frame.
                if (isThemeSelected()) {
                    playbackListener.onProgress(playbackView, getCurrentPosition());
                }
            } else {
                startPlayback();
            }
        } else {
            // In portrait, a tap toggles play only while the controls are visible. Otherwise it
            // reveals them, and the hide timer starts on the first reveal.
            if (playControls.getVisibility() == View.VISIBLE) {
                if (isPlaying()) {
                    showPausedState();
                    if (isThemeSelected()) {
                        playbackListener.onProgress(playbackView, getCurrentPosition());
                    }
                } else {
                    startPlayback();
                }
            } else {
                if (hideControlsTask == null) {
                    hideControlsTask = new TimerTask() {
                        @Override
                        public void run() {
                            controlHideTicks++;
                            // The task counts up every 500 ms. Only the tick that reaches exactly
                            // 6 sends the hide message, so after that the timer keeps counting
                            // without effect until a touch resets it.
                            if (controlHideTicks == 6) {
                                uiHandler.sendEmptyMessage(msgHideControls);
                            }
                        }
                    };
                }
                if (hideControlsTimer == null) {
                    hideControlsTimer = new Timer();
                    hideControlsTimer.schedule(hideControlsTask, 0L, 500L);
                }
            }
            // Each tap resets the count, giving the controls about three more seconds.
            controlHideTicks = 0;
            playControls.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Configuration values are read before super.onCreate so later setup can use them.
        firstLaunch = true;
        MvInfoStore.getInstance().init(this);
        exportConfig = XpkSdk.getConfig().getExportConfiguration();
        uiConfig = XpkSdk.getConfig().getUIConfiguration();
        orientationMode = uiConfig.orientation;
        mvHidden = !uiConfig.enableMV;
        voiceLayoutType = uiConfig.voiceLayoutType;
        // super.onCreate runs only after the SDK configuration has been read.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activityVideoEdit);
        pageName = getString(ResourceIds.StringRes.editPageName);
        // landscape records the orientation at creation and decides which view set is looked up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        // Without SDK initialisation, ContextHolder falls back to its defaults.
        if (!XpkSdk.isInitialized()) {
            ContextHolder.initDefaults();
        }
        // Handles the codes in the msg fields. Timer tasks and panel callbacks send messages here
        // so UI changes happen on the main thread.
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Effects are saved: the screen may sleep again, playback is allowed, and the
                // preview reloads with the new effects.
                if (msg.what == msgEffectsSaved) {
                    DialogHelper.dismissLoading();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    playbackEnabled = true;
                    reloadPlayback(false);
                    startPlayback();
                } else if (msg.what == msgLandscapeMusic) {
                    reloadPlayback(false);
                    startPlayback();
                } else if (msg.what == msgConfigChanged) {
                    // A device rotation in a portrait-created screen enters full screen when the
                    // new orientation is landscape and leaves it otherwise.
                    if (!landscape) {
                        setFullScreen(getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE);
                    }
                } else if (msg.what == msgHideControls) {
                    if (playControls != null) {
                        playControls.setVisibility(View.INVISIBLE);
                    }
                } else if (msg.what == msgExportFailed) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    playbackEnabled = true;
                }
            }
        };
        // When the screen opens in the orientation that orientationMode rules out, it is
        // recreated. The recreating flag makes pause, resume and retainObject skip this instance.
        if (landscape && orientationMode == 1 || !landscape && orientationMode == 2) {
            recreating = true;
            recreate();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Only write access to external storage is requested. Loading waits for the answer,
            // which arrives with request code 1.
            // From Android 13 on, an app that targets it is never granted this permission and writes
            // its own folders without it.
            int writePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && com.rd.lib.utils.DeviceInfo.getTargetSdkVersion(this) >= Build.VERSION_CODES.TIRAMISU
                    ? 0 : checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            // Only a missing write permission is requested; an empty list means loading can start
            // at once.
            List<String> list = new ArrayList<>();
            if (writePermission != 0) {
                list.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (!list.isEmpty()) {
                requestPermissions(list.toArray(new String[list.size()]), 1);
            } else {
                loadEditData();
            }
        } else {
            // Below API 23, permissions are granted at install, so loading starts directly.
            loadEditData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only request code 1 is handled here. Each result of 0 (PERMISSION_GRANTED) loads
                // the data, and any other result shows a message and finishes.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == 0) {
                        loadEditData();
                    } else {
                        DialogHelper.showMessage(this, null, getString(ResourceIds.StringRes.permissionDenied), 0);
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void loadEditData() {
        TempCache.init();
        // A retained AudioState from a configuration change restores the background audio and the
        // auto-music flag. Its mute field holds the autoMusic value saved by retainObject.
        Object cache = getRetainedObject();
        if (cache != null) {
            AudioState state = (AudioState) cache;
            TimelineState.getInstance().setBackgroundAudio(state.audio);
            autoMusic = state.mute;
        }
        Intent intent = getIntent();
        // The media lists come from the launching intent, or from the intent that retainObject
        // rewrote before a configuration change.
        mediaObjects = intent.getParcelableArrayListExtra("extra_media_list");
        imageObjects = intent.getParcelableArrayListExtra("extra_media_list");
        addItems = intent.getParcelableArrayListExtra("extra_additem_list");
        recordMode = XpkSdk.getRecordMode() == 1;
        videoObs = intent.getParcelableArrayListExtra("extra_mediaob_list");
        savePath = exportConfig.savePath;
        maxExportDuration = exportConfig.videoMaxDuration;
        trailerConfig = new XpkSdk.TrailerConfig(exportConfig.trailerDuration, exportConfig.trailerFadeDuration,
                exportConfig.trailerPath);
        musicHidden = FeatureFlags.isMusicHidden();
        dubbingHidden = FeatureFlags.isDubbingHidden();
        // Hiding music also starts the original sound as muted in the saved result.
        allMediaMute = musicHidden;
        editHidden = FeatureFlags.isEditHidden();
        filterHidden = FeatureFlags.isFilterHidden();
        effectHidden = FeatureFlags.isEffectHidden();
        captionHidden = FeatureFlags.isCaptionHidden();
        proportionStatus = intent.getIntExtra("edit_proportion_status", 0);
        proportion = intent.getFloatExtra("extra_media_proportion", 0.0F);
        contentView = findViewById(android.R.id.content);
        // Record mode forces 16:9 (1.7777778). Otherwise a fresh start that is not returning to
        // the caller takes the proportion from the UI configuration.
        if (recordMode) {
            proportion = 1.7777778F;
        } else if (cache == null && !uiConfig.returnToCaller) {
            if (uiConfig.videoProportion == 0) {
                proportion = 0.0F;
                proportionStatus = 0;
            } else if (uiConfig.videoProportion == 1) {
                proportion = 1.0F;
                proportionStatus = 1;
            } else {
                proportion = 1.7777778F;
                proportionStatus = 2;
            }
        }
        // With no AddItems from the caller, one plain item per clip is created, using the byte
        // constructor in record mode.
        if (addItems == null) {
            addItems = new ArrayList<>();
            for (int i = 0; i < mediaObjects.size(); i++) {
                if (recordMode) {
                    addItems.add(new AddItem((byte) 0));
                } else {
                    addItems.add(new AddItem());
                }
            }
        }
        // Transitions are bound to their neighbouring clips and appended to mediaObjects before
        // any duration is computed.
        rebuildAddItems();
        initialized = true;
        IconRepository.getInstance().init(this);
        ImageLoader.getInstance().init(this);
        AppConfigManager.getInstance().init(this);
        ListenerRegistry.getInstance().init(this);
        MusicManager.getInstance().init(this);
        // Flag read from the launching intent under the key shown, defaulting to false.
        fromRecord = getIntent().getBooleanExtra("\u6765\u81ea\u5f55\u50cf\u754c\u9762->editpriview->videoedit", false);
        tempFile = getIntent().getStringExtra("temp_file");
        WindowManager windowManager = (WindowManager) getSystemService("window");
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // getRealScreenHeight returns 0 when the reflection fails, and the height from getSize is
        // used instead. Example: 1080 by 2340 gives screenAspect 0.4615.
        int realHeight = getRealScreenHeight();
        int height = realHeight == 0 ? point.y : realHeight;
        screenAspect = (float) point.x / height;
        // Example: a 1920 by 1080 landscape screen at density 3 gives (1920 - 390) / (1080 - 210)
        // = 1530 / 870, about 1.76.
        landscapePreviewAspect = (float) (point.x - com.rd.lib.utils.DeviceInfo.dpToPx(130.0F))
                / (point.y - com.rd.lib.utils.DeviceInfo.dpToPx(70.0F));
        previewFrame = (PreviewFrameLayout) findViewById(ResourceIds.IdRes.previewFrame);
        if (landscape) {
            // Each hidden feature removes its landscape button. The edit button is also removed
            // when results go back to the caller.
            if (musicHidden) {
                setViewVisible(ResourceIds.IdRes.btnMusicLand, false);
            }
            if (dubbingHidden) {
                setViewVisible(ResourceIds.IdRes.btnDubbingLand, false);
            }
            if (captionHidden) {
                setViewVisible(ResourceIds.IdRes.btnCaptionLand, false);
            }
            if (filterHidden) {
                setViewVisible(ResourceIds.IdRes.btnFilterLand, false);
            }
            if (effectHidden) {
                setViewVisible(ResourceIds.IdRes.btnEffectLand, false);
            }
            if (editHidden || uiConfig.returnToCaller) {
                setViewVisible(ResourceIds.IdRes.btnEditLand, false);
            }
            if (mvHidden) {
                setViewVisible(ResourceIds.IdRes.btnMvLand, false);
            }
            // Landscape shows the playback position in a separate text view that the caption,
            // effect and dubbing panels also use.
            landscapePositionView = (TextView) findViewById(ResourceIds.IdRes.positionTextLand);
            landscapePositionView.setText("00:00");
            saveTextView = (TextView) findViewById(ResourceIds.IdRes.saveTextLand);
            // In landscape the Save text and the confirm icon both run handleBackPress, while back
            // and cancel run onBackPressed.
            saveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPress();
                }
            });
            previewFrame.setAspectRatio(landscapePreviewAspect);
            backIcon = (ImageView) findViewById(ResourceIds.IdRes.ivBackLand);
            panelConfirmIcon = (ImageView) findViewById(ResourceIds.IdRes.ivConfirmLand);
            panelCancelIcon = (ImageView) findViewById(ResourceIds.IdRes.ivCancelLand);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            panelCancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            panelConfirmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPress();
                }
            });
        } else {
            titleView = (TextView) findViewById(ResourceIds.IdRes.titleText);
            // Record mode shows its own tool group with the first tab checked and hides the
            // default tools and the proportion bar. The first tab hides the proportion bar, and
            // the other three show it.
            if (recordMode) {
                titleView.setText(ResourceIds.StringRes.recordTitle);
                proportionBar = (RelativeLayout) findViewById(ResourceIds.IdRes.proportionBar);
                recordToolGroup = (RadioGroup) findViewById(ResourceIds.IdRes.rgRecordTools);
                recordToolGroup.setVisibility(View.VISIBLE);
                findViewById(ResourceIds.IdRes.defaultToolsLayout).setVisibility(View.GONE);
                recordToolGroup.check(ResourceIds.IdRes.rbRecordFirst);
                hideProportionBar();
                RadioButton firstButton = (RadioButton) findViewById(ResourceIds.IdRes.rbRecordFirst);
                RadioButton secondButton = (RadioButton) findViewById(ResourceIds.IdRes.rbRecordSecond);
                RadioButton thirdButton = (RadioButton) findViewById(ResourceIds.IdRes.rbRecordThird);
                RadioButton fourthButton = (RadioButton) findViewById(ResourceIds.IdRes.rbRecordFourth);
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideProportionBarAnimated();
                    }
                });
                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProportionBar();
                    }
                });
                thirdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProportionBar();
                    }
                });
                fourthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProportionBar();
                    }
                });
                if (mvHidden) {
                    setViewVisible(ResourceIds.IdRes.rbMv, false);
                }
                // Dubbing is hidden outright by the feature flag. With voice layout type 2 the tab
                // is hidden and dubbing is disabled for the music panel. Otherwise the tab shows
                // and the separate dubbing entry is hidden.
                if (FeatureFlags.isDubbingHidden()) {
                    setViewVisible(ResourceIds.IdRes.rbDubbing, false);
                    setViewVisible(ResourceIds.IdRes.dubbingEntry, false);
                } else if (voiceLayoutType == 2) {
                    setViewVisible(ResourceIds.IdRes.rbDubbing, false);
                    dubbingEnabled = false;
                } else {
                    setViewVisible(ResourceIds.IdRes.rbDubbing, true);
                    setViewVisible(ResourceIds.IdRes.dubbingEntry, false);
                }
            } else {
                titleView.setText(ResourceIds.StringRes.editTitle);
                toolGroup = (RadioGroup) findViewById(ResourceIds.IdRes.rgTools);
                // Each portrait tool button routes its id through toolClickListener to selectTool.
                findViewById(ResourceIds.IdRes.rbTheme).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbMusic).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbDubbing).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbCaption).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbFilter).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbEffectFilter).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbSpecialEffect).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbDoodle).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbTransition).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbEditClips).setOnClickListener(toolClickListener);
                findViewById(ResourceIds.IdRes.rbMv).setOnClickListener(toolClickListener);
                // visibleToolCount starts at 7 and drops by one for each hidden tool. Later the
                // edit button counts as one more, so the padding formulas spread the right number
                // of buttons.
                visibleToolCount = 7;
                if (mvHidden) {
                    setViewVisible(ResourceIds.IdRes.rbMv, false);
                    visibleToolCount--;
                }
                if (FeatureFlags.isDubbingHidden()) {
                    setViewVisible(ResourceIds.IdRes.rbDubbing, false);
                    setViewVisible(ResourceIds.IdRes.dubbingEntry, false);
                    visibleToolCount--;
                } else if (voiceLayoutType == 2) {
                    setViewVisible(ResourceIds.IdRes.rbDubbing, false);
                    visibleToolCount--;
                    dubbingEnabled = false;
                } else {
                    setViewVisible(ResourceIds.IdRes.rbDubbing, true);
                    setViewVisible(ResourceIds.IdRes.dubbingEntry, false);
                }
                // With music hidden, the filter tool moves to the effect-filter button, and the
                // tool bar is fixed at 75dp.
                if (musicHidden) {
                    setViewVisible(ResourceIds.IdRes.rbMusic, false);
                    setViewVisible(ResourceIds.IdRes.rbFilter, false);
                    setViewVisible(ResourceIds.IdRes.rbEffectFilter, true);
                    View view = findViewById(ResourceIds.IdRes.toolBarLayout);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.height = com.rd.lib.utils.DeviceInfo.dpToPx(75.0F);
                    view.setLayoutParams(layoutParams);
                    visibleToolCount--;
                } else {
                    int musicLayoutType = uiConfig.musicLayoutType;
                }
                if (captionHidden) {
                    setViewVisible(ResourceIds.IdRes.rbCaption, false);
                    visibleToolCount--;
                }
                if (filterHidden) {
                    setViewVisible(ResourceIds.IdRes.rbFilter, false);
                    setViewVisible(ResourceIds.IdRes.rbEffectFilter, false);
                    visibleToolCount--;
                }
                if (effectHidden) {
                    setViewVisible(ResourceIds.IdRes.rbSpecialEffect, false);
                    visibleToolCount--;
                }
                // spread the remaining tool buttons evenly over the screen width
                findViewById(ResourceIds.IdRes.rbCaption).measure(0, 0);
                int measuredWidth = findViewById(ResourceIds.IdRes.rbCaption).getMeasuredWidth();
                if (!editHidden && !uiConfig.returnToCaller) {
                    // The padding is recomputed only when fewer than six tools remain besides the
                    // edit button.
                    if (visibleToolCount < 6) {
                        findViewById(ResourceIds.IdRes.rbEditClips).measure(0, 0);
                        int editWidth = findViewById(ResourceIds.IdRes.rbEditClips).getMeasuredWidth();
                        // Padding in front of each button: the screen width, less the other
                        // buttons, the edit button and n + 1 gaps, split over n + 1 slots. Here n
                        // is visibleToolCount and G is the result of com.rd.lib.utils.DeviceInfo.dpToPx(15.0F).
                        // Example: width 1080, n = 5, buttons 120 wide, edit button 150, G = 45
                        // gives (1080 - 480 - 150 - 270) / 6 = 30.
                        int padding = (point.x - measuredWidth * (visibleToolCount - 1) - editWidth
                                - (visibleToolCount + 1) * com.rd.lib.utils.DeviceInfo.dpToPx(15.0F)) / (visibleToolCount + 1);
                        findViewById(ResourceIds.IdRes.rbEffectFilter).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbCaption).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbMusic).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbDubbing).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbFilter).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbSpecialEffect).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbEditClips).setPadding(padding, 0, 0, 0);
                        findViewById(ResourceIds.IdRes.rbMv).setPadding(padding, 0, 0, 0);
                    }
                } else {
                    // Without the edit button, the padding is (W - (M + G) * n - G) / (n + 1),
                    // where M is the caption button width and G is
                    // com.rd.lib.utils.DeviceInfo.dpToPx(15.0F). Example: W 1080, n 5, M 120, G 45
                    // gives (1080 - 825 - 45) / 6 = 35.
                    setViewVisible(ResourceIds.IdRes.rbEditClips, false);
                    visibleToolCount--;
                    int padding = (point.x - (measuredWidth + com.rd.lib.utils.DeviceInfo.dpToPx(15.0F)) * visibleToolCount
                            - com.rd.lib.utils.DeviceInfo.dpToPx(15.0F)) / (visibleToolCount + 1);
                    findViewById(ResourceIds.IdRes.rbEffectFilter).setPadding(padding, 0, 0, 0);
                    findViewById(ResourceIds.IdRes.rbCaption).setPadding(padding, 0, 0, 0);
                    findViewById(ResourceIds.IdRes.rbFilter).setPadding(padding, 0, 0, 0);
                    findViewById(ResourceIds.IdRes.rbSpecialEffect).setPadding(padding, 0, 0, 0);
                    findViewById(ResourceIds.IdRes.rbMusic).setPadding(padding, 0, 0, 0);
                    findViewById(ResourceIds.IdRes.rbDubbing).setPadding(padding, 0, 0, 0);
                    findViewById(ResourceIds.IdRes.rbMv).setPadding(padding, 0, 0, 0);
                }
                if (visibleToolCount == 1) {
                    getDefaultToolId();
                }
            }
            // Header and full-screen controls exist only in the portrait layout.
            headerLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.headerBar);
            cancelButton = (ExtButton) findViewById(ResourceIds.IdRes.btnLeft);
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableRes.icBack, 0, 0, 0);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            cancelButton.setPadding(25, 0, 0, 0);
            saveButton = (ExtButton) findViewById(ResourceIds.IdRes.btnRight);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText(ResourceIds.StringRes.save);
            saveButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.saveText));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPress();
                }
            });
            // ContextHolder.previewAspect is the portrait aspect, which setFullScreen(false)
            // restores.
            previewFrame.setAspectRatio(ContextHolder.previewAspect);
            playControls = (RotateRelativeLayout) findViewById(ResourceIds.IdRes.playControls);
            currentTimeView = (TextView) findViewById(ResourceIds.IdRes.currentTimeText);
            totalTimeView = (TextView) findViewById(ResourceIds.IdRes.totalTimeText);
            // The current-time label is sized to the measured total-time label plus 5dp, so its
            // width stays fixed as the time changes.
            totalTimeView.measure(0, 0);
            int measuredWidth = totalTimeView.getMeasuredWidth();
            currentTimeView.setWidth(measuredWidth + com.rd.lib.utils.DeviceInfo.dpToPx(5.0F));
            fullScreenButton = (ImageView) findViewById(ResourceIds.IdRes.btnFullScreen);
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping full screen holds the orientation by pushing the tick count past 4.
                    orientationTicks = 10;
                    setFullScreen(!fullScreen);
                }
            });
        }
        previewLayout = (PreviewFrameLayout) findViewById(ResourceIds.IdRes.previewLayout);
        editorContainer = (FrameLayout) findViewById(ResourceIds.IdRes.editContainer);
        musicLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.musicWaveLayout);
        progressView = (ProgressView) findViewById(ResourceIds.IdRes.progressView);
        // The progress view takes touches for seeking, and taps on it behave like taps on the
        // preview.
        progressView.setTouchEnabled(true);
        progressView.setOnSeekListener(progressListener);
        progressView.setOnThemeClickListener(themeClickListener);
        showSaveButton();
        playStateView = (ImageView) findViewById(ResourceIds.IdRes.playState);
        this.seekBar = (RdSeekBar) findViewById(ResourceIds.IdRes.seekBar);
        this.seekBar.setOnSeekBarChangeListener(seekBarListener);
        // A placeholder range of 100 until onReady sets the real duration.
        this.seekBar.setMax(100);
        // -1 means there is no position to restore on the first resume.
        resumePosition = -1;
        playbackView = (EnhancePlaybackView) findViewById(ResourceIds.IdRes.playbackView);
        playbackView.setPlaybackListener(playbackListener);
        playbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviewClick();
            }
        });
        playbackView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        drawingView = (DrawingView) findViewById(ResourceIds.IdRes.drawingView);
        View subtitleLayout = findViewById(ResourceIds.IdRes.subtitleLayout);
        // The caption editor and the effect panel share editorContainer and the landscape position
        // label. Both report back through the listeners built in the constructor.
        subtitleEditor = new SubtitleEditor(subtitleLayout, subtitleListener, this, editorContainer,
                findViewById(ResourceIds.IdRes.subtitleActionBar), landscapePositionView);
        subtitleEditor.attach(subtitleLayout, landscape);
        effectPanel = new SpecialEffectPanel(findViewById(ResourceIds.IdRes.effectLayout), this, editorContainer,
                effectPanelListener, findViewById(ResourceIds.IdRes.effectActionBar), landscape, landscapePositionView);
        // Posted so the bottom layout has its window position. The overlay then spans from that y
        // to the screen bottom; for example, a 2340 high screen with y 1500 gives an overlay 840
        // high.
        subtitleLayout.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = com.rd.lib.utils.DeviceInfo.getDisplayMetrics();
                View bottom = findViewById(ResourceIds.IdRes.bottomLayout);
                int[] location = new int[2];
                bottom.getLocationInWindow(location);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(metrics.widthPixels,
                        metrics.heightPixels - location[1]);
                params.setMargins(0, location[1], 0, metrics.heightPixels);
                findViewById(ResourceIds.IdRes.editorOverlay).setLayoutParams(params);
            }
        });
        // The total excludes transitions, because rebuildAddItems has already appended them to
        // mediaObjects. The timeline is trimmed and limited to that length.
        int totalDuration = getTotalDuration();
        TimelineState.getInstance().trimTo(totalDuration);
        TimelineState.getInstance().setLimit(totalDuration);
        playbackView.setProportion(proportion);
        ArrayList<MediaObject> mediaList = getIntent().getParcelableArrayListExtra("extra_media_list");
        // The export size is computed from the clip list as delivered, without the appended
        // transitions.
        exportSize = new EnhanceVideoEditor.OutputSize();
        EnhanceVideoEditor.calculateOutputSize(mediaList, proportion, exportSize);
        // Record mode gets a 75dp tool bar and no default music. Outside it, a bundled soundtrack
        // is chosen only when music is shown, the layout is not type 2, auto music is on and no
        // background audio is set.
        if (recordMode) {
            findViewById(ResourceIds.IdRes.toolBarLayout).setLayoutParams(
                    new LinearLayout.LayoutParams(-1, com.rd.lib.utils.DeviceInfo.dpToPx(75.0F)));
        } else if (!FeatureFlags.isMusicHidden() && uiConfig.musicLayoutType != 2 && autoMusic
                && TimelineState.getInstance().getBackgroundAudio() == null) {
            // pick a random bundled soundtrack as default background music
            String json = AssetUtils.readText(getAssets(), "soundtrack/soundtrack.json");
            MusicItem musicItem = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    int length = array.length();
                    // An empty soundtrack list finishes the activity, and so does malformed JSON
                    // below.
                    if (length <= 0) {
                        Log.e("VideoEditActivity", "initMusic-> at least need one music");
                        finish();
                    } else {
                        // Picks a uniform index from 0 to length - 1. Example: length 5 and random
                        // 0.99 give (int) 5.95 - 1 = 4.
                        JSONObject jsonObject = array.getJSONObject((int) (1.0 + Math.random() * length) - 1);
                        musicItem = prepareSoundtrack("kxp", jsonObject.getString("Caption"),
                                "soundtrack/" + jsonObject.getString("AssetName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("VideoEditActivity", "initMusic->Json\u683c\u5f0f\u5f02\u5e38");
                    finish();
                }
            } else {
                try {
                    // Without the JSON file, index 1 to 11 picks one of the eleven bundled tracks
                    // with its title string. Any exception leaves musicItem null.
                    int index = (int) (1.0 + Math.random() * 11.0);
                    Resources resources = getResources();
                    if (index == 1) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle1), "soundtrack/1.mp3");
                    } else if (index == 2) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle3), "soundtrack/3.mp3");
                    } else if (index == 3) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle5), "soundtrack/5.mp3");
                    } else if (index == 4) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle6), "soundtrack/6.mp3");
                    } else if (index == 5) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle9), "soundtrack/9.mp3");
                    } else if (index == 6) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle10), "soundtrack/10.mp3");
                    } else if (index == 7) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle4), "soundtrack/4.mp3");
                    } else if (index == 8) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle7), "soundtrack/7.mp3");
                    } else if (index == 9) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle2), "soundtrack/2.mp3");
                    } else if (index == 10) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle8), "soundtrack/8.mp3");
                    } else if (index == 11) {
                        musicItem = prepareSoundtrack("kxp", resources.getString(ResourceIds.StringRes.soundtrackTitle11), "soundtrack/11.mp3");
                    }
                } catch (Exception e) {}
            }
            // When a track is found, it becomes the timeline's background audio, and its name
            // becomes the music panel's current title.
            if (musicItem == null) {
                Log.w("VideoEditActivity", "Not found music.");
            } else {
                TimelineState.getInstance().setBackgroundAudio(
                        new AudioObject(musicItem.getPath(), (int) musicItem.getDuration()));
                MusicPanelFragment.currentTitle = musicItem.getName();
            }
        }
        fontFilter = new IntentFilter("action_ttf");
        effectFilter = new IntentFilter("special_downLoaded");
        subtitleFilter = new IntentFilter("sub_downLoaded");
        // These receivers are unregistered in onDestroy only when initialized is true, which is
        // set earlier in this method.
        registerReceiver(subtitleEditor.downloadReceiver, subtitleFilter);
        registerReceiver(subtitleEditor.fontReceiver, fontFilter);
        registerReceiver(effectPanel.downloadReceiver, effectFilter);
        IntentFilter controlFilter = new IntentFilter();
        controlFilter.addAction("aciton_show_headeraciton_show_header");
        controlFilter.addAction("action_show_right_btn");
        registerReceiver(headerReceiver, controlFilter);
        registerReceiver(factorViewReceiver, new IntentFilter("actionfactorview_Action"));
        // The overlay sizing is posted again after the receivers are registered; both orientations
        // use the same size.
        previewFrame.post(new Runnable() {
            @Override
            public final void run() {
                DisplayMetrics metrics = com.rd.lib.utils.DeviceInfo.getDisplayMetrics();
                View view = VideoEditActivity.this.findViewById(ResourceIds.IdRes.bottomLayout);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                LinearLayout.LayoutParams params;
                if (VideoEditActivity.this.landscape) {
                    params = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels - location[1]);
                } else {
                    params = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels - location[1]);
                }
                params.setMargins(0, location[1], 0, metrics.heightPixels);
                VideoEditActivity.this.findViewById(ResourceIds.IdRes.editorOverlay).setLayoutParams(params);
            }
        });
        // The first caption build and preview load run 100 ms later on the main looper.
        mainHandler.removeCallbacks(subtitleRunnable);
        mainHandler.postDelayed(subtitleRunnable, 100L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by recreation is skipped. Otherwise the panels and renderer pause, and
        // the position is saved for onResume.
        if (!recreating) {
            paused = true;
            if (subtitleEditor != null && effectPanel != null && playbackView != null) {
                subtitleEditor.pause();
                effectPanel.onPause();
                playbackView.onRenderPause();
                resumePosition = playbackView.getCurrentPosition();
                showPausedState();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!recreating) {
            paused = false;
            if (subtitleEditor != null && effectPanel != null && playbackView != null) {
                subtitleEditor.resume();
                effectPanel.onResume();
                playbackView.onRenderResume();
                // onActivityResult runs before onResume, so a 0 stored there rewinds the preview
                // here.
                if (resumePosition == 0) {
                    playbackView.seekTo(0);
                }
                // A positive saved position is restored and played only when no caption or effect
                // panel, music picker or export is active. The theme tool stays paused.
                if (!subtitleEditor.isShowing() && !effectPanel.isShown() && resumePosition > 0 && !musicSelecting
                        && exporter == null && playbackView != null) {
                    playbackView.seekTo(resumePosition);
                    resumePosition = -1;
                    if (!isThemeSelected()) {
                        startPlayback();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Changes that setFullScreen requested itself are not forwarded, and the flag is cleared
        // for the next change.
        if (!selfOrientationChange) {
            uiHandler.sendEmptyMessage(msgConfigChanged);
        }
        selfOrientationChange = false;
        super.onConfigurationChanged(newConfig);
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener cancelListener,
            DialogInterface.OnClickListener confirmListener) {
        // Shows a two-button alert with the shared title, cancel on the left and confirm on the
        // right.
        DialogHelper.showAlert(this, getString(ResourceIds.StringRes.dialogTitle), message,
                getString(ResourceIds.StringRes.cancel), cancelListener,
                getString(ResourceIds.StringRes.confirm), confirmListener);
    }

    private void confirmDiscardDubbing() {
        showConfirmDialog(getString(ResourceIds.StringRes.discardChanges), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {}
        }, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Confirming reverts the recorded segments, then runs handleBackPress, which
                // closes the dubbing panel the way a save does.
                if (VideoEditActivity.this.recordFragment != null) {
                    VideoEditActivity.this.recordFragment.revertSegments();
                }
                VideoEditActivity.this.handleBackPress();
            }
        });
    }

    private void confirmDiscardMusic() {
        showConfirmDialog(getString(ResourceIds.StringRes.discardChanges), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {}
        }, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Confirming resets the music picker and returns to the main panel in the current
                // orientation.
                VideoEditActivity.this.musicSelectFragment.reset();
                VideoEditActivity.this.musicSelecting = false;
                if (VideoEditActivity.this.landscape) {
                    VideoEditActivity.this.returnToEditPanel();
                } else {
                    VideoEditActivity.this.resetToolSelection();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        DialogHelper.dismissLoading();
        // When loading never ran, for example after a refused permission, nothing was registered,
        // so only the superclass cleanup runs.
        if (!initialized) {
            super.onDestroy();
        } else {
            unregisterReceiver(subtitleEditor.fontReceiver);
            unregisterReceiver(effectPanel.downloadReceiver);
            unregisterReceiver(subtitleEditor.downloadReceiver);
            unregisterReceiver(headerReceiver);
            unregisterReceiver(factorViewReceiver);
            if (playbackView != null) {
                playbackView.destroy();
                playbackView = null;
            }
            LegacyRenderBridge.clear();
            LegacyRenderBridge.release();
            RenderBridge.clear();
            RenderBridge.release();
            // After a configuration change, or when returning to the caller, the timeline state,
            // the reverse temp folder and the temp file are kept for the next user.
            if (!retainedForConfig && !uiConfig.returnToCaller) {
                PathUtil.deleteTempDir("reverse");
                if (TimelineState.getInstance() != null) {
                    TimelineState.getInstance().recycle();
                }
                if (!TextUtils.isEmpty(tempFile)) {
                    try {
                        new File(tempFile).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempFile = null;
                }
            }
            // Timers and their tasks are cancelled so no tick posts to a destroyed screen.
            if (hideControlsTask != null) {
                hideControlsTask.cancel();
                hideControlsTask = null;
            }
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
            if (orientationTimer != null) {
                orientationTimer.cancel();
                orientationTimer = null;
            }
            if (orientationTask != null) {
                orientationTask.cancel();
                orientationTask = null;
            }
            // Panels and shared singletons are released, the timeline scale is reset, and the
            // cache path is deleted.
            effectPanel.destroy();
            subtitleEditor.release();
            LocalAdLoader.clear();
            IconRepository.getInstance().release();
            ImageLoader.getInstance().release();
            AppConfigManager.getInstance().release();
            ListenerRegistry.getInstance().release();
            MusicLibrary.getInstance().release();
            MusicManager.getInstance().release();
            TimelineState.getInstance().setScale(0);
            MvInfoStore.getInstance().release();
            TaskRunner.getInstance().release();
            FileUtil.deleteFile(cachePath);
            super.onDestroy();
            if (musicPanel != null) {
                musicPanel.releaseVolumeBar();
                musicPanel = null;
            }
            if (mvFragment != null) {
                mvFragment = null;
            }
            // TempCache.items is cleared and dropped at the very end.
            if (TempCache.items != null) {
                TempCache.items.clear();
                TempCache.items = null;
            }
        }
    }

    @Override
    public final void applyMediaList(List<MediaObject> list) {
        // Plays exactly the given list. The reloadFromList flag keeps the timeline limit unchanged
        // in onReady.
        reloadPlayer(false, true, list);
    }

    private void reloadPlayer(boolean audioOnly, boolean fromList, List<MediaObject> list) {
        this.reloadFromList = fromList;
        // Audio-only reload: all audio is cleared from the player and added back, while the video
        // stays loaded.
        if (audioOnly) {
            if (playbackView.isPlaying()) {
                playbackView.pause();
            }
            // Only a successful clear of the audio leads to the tracks being added again; a failed
            // clear is logged and skipped.
            if (playbackView.setAudioObject(null, true)) {
                AudioObject object = TimelineState.getInstance().getBackgroundAudio();
                if (object != null) {
                    if (trailerConfig != null) {
                        // The background track gets the trailer fade duration as both of its
                        // offsets.
                        object.setOffsets(trailerConfig.fadeDuration, trailerConfig.fadeDuration);
                    }
                    playbackView.setAudioObject(object, false);
                }
                // While dubbing, the recorded segments are added instead of the timeline's audio
                // effects, so both are never played together.
                if (dubbing) {
                    if (recordFragment != null) {
                        for (MediaObject audio : recordFragment.getMediaObjects()) {
                            playbackView.setAudioObject((AudioObject) audio, false);
                        }
                    }
                } else {
                    ArrayList<AudioInfo> infos = TimelineState.getInstance().getEffects();
                    int size = infos.size();
                    for (int i = 0; i < size; i++) {
                        playbackView.setAudioObject(infos.get(i).getAudioObject(), false);
                    }
                }
                // Audio from the music picker, the theme and the MV is added after the dubbing or
                // effect audio.
                if (musicSelectFragment != null) {
                    for (MediaObject audio : musicSelectFragment.getMediaObjects()) {
                        playbackView.setAudioObject((AudioObject) audio, false);
                    }
                }
                if (themeFragment != null) {
                    List<MediaObject> audios = themeFragment.getEffectMedia();
                    if (audios != null) {
                        for (MediaObject audio : audios) {
                            playbackView.setAudioObject((AudioObject) audio, false);
                        }
                    }
                }
                if (mvFragment != null) {
                    List<MediaObject> audios = mvFragment.getMediaObjectsForEdit();
                    if (audios != null) {
                        for (MediaObject audio : audios) {
                            playbackView.setAudioObject((AudioObject) audio, false);
                        }
                    }
                }
            } else {
                Log.e("VideoEditActivity", "Clear audio failed");
            }
        } else if (playbackView != null) {
            // The old video aspect is taken before release. A list reload keeps that aspect and
            // does not take the new clips' shape.
            float aspect = (float) playbackView.getVideoWidth() / playbackView.getVideoHeight();
            playbackView.release();
            if (this.reloadFromList) {
                playbackView.setProportion(aspect);
            }
            ArrayList<MediaObject> playList = new ArrayList<>();
            // A given list is played as is. With music hidden, each VideoObject in mediaObjects
            // first gets setEnabledFlag(true).
            if (list != null && list.size() > 0) {
                if (musicHidden) {
                    for (MediaObject object : mediaObjects) {
                        if (object instanceof VideoObject) {
                            ((VideoObject) object).setEnabledFlag(true);
                        }
                    }
                }
                playList.addAll(list);
            } else {
                // With no list, the playlist is built like the export, and the loading dialog
                // shows only the first time and only when no caption or effect panel is open.
                if (!effectPanel.isShown() && !subtitleEditor.isShowing() && loadingHintPending) {
                    loadingHintPending = false;
                    DialogHelper.showLoading(this, getString(ResourceIds.StringRes.loading), false, null);
                }
                collectExportMedia(playList);
            }
            // Seek bar marks are cleared before the new objects are added.
            this.seekBar.setMarks(null);
            for (MediaObject object : playList) {
                playbackView.addMediaObject(object);
            }
            // The shared filter is applied again because release reset the player.
            playbackView.setFilterType(filterType);
        }
    }

    @Override
    public final void reloadPlayback(boolean audioOnly) {
        reloadPlayer(audioOnly, false, null);
    }

    @Override
    public final void startPlayback() {
        // Playing switches the icon to pause. In portrait, the caption and effect tools show the
        // pause icon in their own panels, and otherwise the central icon fades out.
        if (playbackView != null) {
            playbackView.play();
            playStateView.setImageResource(ResourceIds.DrawableRes.icPause);
            int checkedId = 0;
            // In landscape and record mode toolGroup is not used, so checkedId stays 0.
            if (!landscape && !recordMode) {
                checkedId = toolGroup.getCheckedRadioButtonId();
            }
            if (checkedId == ResourceIds.IdRes.rbCaption) {
                subtitleEditor.setPlayIcon(ResourceIds.DrawableRes.icPanelPause);
            } else if (checkedId == ResourceIds.IdRes.rbSpecialEffect) {
                effectPanel.setPlayIcon(ResourceIds.DrawableRes.icPanelPause);
            } else if (showPlayButton) {
                ViewAnimator.fadeOut(this, playStateView);
            }
            // A running music preview in the music panel is stopped so two tracks never play
            // together.
            if (musicPanel != null && musicPanel.isPlaying()) {
                musicPanel.stopAtStart();
            }
        }
    }

    @Override
    public final void showPausedState() {
        // Pausing mirrors startPlayback: the play icon shows in the caption or effect panel when
        // either tool is checked, and otherwise in the centre.
        if (playbackView.isPlaying()) {
            playbackView.pause();
        }
        int checkedId;
        if (!landscape && !recordMode) {
            checkedId = toolGroup.getCheckedRadioButtonId();
        } else {
            checkedId = 0;
        }
        if (checkedId == ResourceIds.IdRes.rbCaption) {
            subtitleEditor.setPlayIcon(ResourceIds.DrawableRes.icPanelPlay);
        } else if (checkedId == ResourceIds.IdRes.rbSpecialEffect) {
            effectPanel.setPlayIcon(ResourceIds.DrawableRes.icPanelPlay);
        } else {
            playStateView.clearAnimation();
            playStateView.setImageResource(ResourceIds.DrawableRes.icPlay);
            if (showPlayButton) {
                playStateView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void seekTo(int position) {
        // The seek bar, the progress view and, in portrait, the time label are moved along with
        // the player.
        playbackView.seekTo(position);
        seekBar.setProgress(position);
        progressView.setProgress(position);
        if (!landscape) {
            currentTimeView.setText(TimeFormat.format(position, true));
        }
    }

    @Override
    public final int getCurrentPosition() {
        return playbackView != null ? playbackView.getCurrentPosition() : 0;
    }

    @Override
    public final void stopPlayback() {
        // Stopping also rewinds the seek bar and clears the saved resume position. The icons are
        // updated only in portrait outside record mode.
        playbackView.stop();
        seekBar.setProgress(0);
        resumePosition = -1;
        if (!landscape && !recordMode) {
            // The caption check and the effect check are separate ifs. With captions checked, the
            // else of the effect check also resets the central icon.
            if (toolGroup.getCheckedRadioButtonId() == ResourceIds.IdRes.rbCaption) {
                subtitleEditor.setPlayIcon(ResourceIds.DrawableRes.icPanelPlay);
            }
            if (toolGroup.getCheckedRadioButtonId() == ResourceIds.IdRes.rbSpecialEffect) {
                effectPanel.setPlayIcon(ResourceIds.DrawableRes.icPanelPlay);
            } else {
                playStateView.clearAnimation();
                playStateView.setImageResource(ResourceIds.DrawableRes.icPlay);
                if (showPlayButton) {
                    playStateView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final boolean isPlaying() {
        return playbackView != null && playbackView.isPlaying();
    }

    @Override
    public final void applyFilter(int filterId) {
        // A paused preview starts playing first so the filter choice shows on moving video.
        if (playbackView != null) {
            if (!playbackView.isPlaying()) {
                startPlayback();
            }
            playbackView.setFilterType(filterId);
        }
        // When both filter fragments exist, the category fragment's value wins because it is read
        // last. Opened as a sub-panel, the category fragment's choice is kept only by its confirm,
        // so that back can restore the previous filter.
        if (filterOptionFragment != null) {
            filterType = FilterOptionFragment.currentValue;
        }
        if (filterFragment != null && inMainPanel) {
            filterType = FilterCategoryFragment.selectedValue;
        }
    }

    @Override
    public final int getDuration() {
        return playbackView.getDuration();
    }

    @Override
    public final void addPlaybackListener(EditorCallback2.PlayerListener listener) {
        // The listener's hash code is the key, so removePlaybackListener needs the same instance
        // or an equal hash.
        playerListeners.append(listener.hashCode(), listener);
    }

    @Override
    public final void removePlaybackListener(EditorCallback2.PlayerListener listener) {
        playerListeners.remove(listener.hashCode());
    }

    @Override
    public final List<ImageObject> getImageObjects() {
        return imageObjects;
    }

    private int getTotalDuration() {
        // Transitions appended by rebuildAddItems are skipped so they are not counted as clip
        // time.
        int total = 0;
        for (int i = 0; i < mediaObjects.size(); i++) {
            if (!(mediaObjects.get(i) instanceof Transition)) {
                total += mediaObjects.get(i).getDuration();
            }
        }
        return total;
    }

    /**
     * Blocks playback and shows a loading dialog while the effects are built. FLAG_KEEP_SCREEN_ON is
     * added here; the msgEffectsSaved and msgExportFailed handlers clear the same flag.
     */
    private void saveEffects(boolean subtitle, final boolean export) {
        // Playback is stopped and blocked until the message handler or the direct-export path
        // continues.
        playbackEnabled = false;
        stopPlayback();
        DialogHelper.showLoading(this, getString(ResourceIds.StringRes.loading), false, null).show();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Captions are built at the player's video size and stickers are fetched for it. Either
        // result is stored in TimelineState before the follow-up step runs.
        if (subtitle) {
            subtitleEditor.buildEffects(playbackView.getVideoWidth(), playbackView.getVideoHeight(), new EffectListCallback() {
                @Override
                public final void onResult(ArrayList<SubtitleEffectsObject> list) {
                    TimelineState.getInstance().setSubtitles(list);
                    // In direct export, the result either starts the export or finishes with the
                    // edited lists. Otherwise message 55 (msgEffectsSaved) reloads the preview.
                    if (VideoEditActivity.this.directExport) {
                        if (export) {
                            DialogHelper.dismissLoading();
                            VideoEditActivity.this.startExport();
                        } else {
                            VideoEditActivity.this.finishWithResult(false);
                        }
                    } else {
                        VideoEditActivity.this.uiHandler.sendEmptyMessage(55);
                    }
                }
            });
        } else {
            effectPanel.requestThumbnails(playbackView.getVideoWidth(), playbackView.getVideoHeight(), new ModelListCallback() {
                @Override
                public final void onResult(ArrayList<Sticker> list) {
                    TimelineState.getInstance().setStickers(list);
                    if (VideoEditActivity.this.directExport) {
                        if (export) {
                            DialogHelper.dismissLoading();
                            VideoEditActivity.this.startExport();
                        } else {
                            VideoEditActivity.this.finishWithResult(false);
                        }
                    } else {
                        VideoEditActivity.this.uiHandler.sendEmptyMessage(55);
                    }
                }
            });
        }
    }

    final void returnToEditPanel() {
        // Only the landscape paths call this; saveTextView exists only in landscape. It restores
        // the main panel state, and swapFragment(null) brings the tool bar back.
        showPlayButton = true;
        inMainPanel = true;
        progressView.setTouchEnabled(true);
        progressView.setVisibility(View.VISIBLE);
        saveTextView.setVisibility(View.VISIBLE);
        hidePanelActionButtons();
        swapFragment(null);
    }

    @Override
    public void onBackPressed() {
        // The order below is full screen, then direct export, then the open panel, and finally the
        // exit prompt or the return to the caller.
        if (fullScreen) {
            setFullScreen(false);
        } else if (directExport) {
            if (subtitleEditor != null && subtitleEditor.isShowing()) {
                // A result of 1 from a panel's back handling means the panel has nothing more to
                // undo, so the activity exits.
                if (subtitleEditor.onBackPressed() == 1) {
                    if (uiConfig.returnToCaller) {
                        finishWithResult(false);
                    } else {
                        onCreateDialog(1).show();
                    }
                }
            } else if (effectPanel != null && effectPanel.isShown()) {
                if (effectPanel.handleBack() == 1) {
                    if (uiConfig.returnToCaller) {
                        finishWithResult(false);
                    } else {
                        onCreateDialog(1).show();
                    }
                }
            } else if (uiConfig.returnToCaller) {
                finishWithResult(false);
            } else {
                onCreateDialog(1).show();
            }
        } else {
            if (landscape) {
                // Landscape panel numbers: 7 MV, 1 music, 4 filter. Dubbing, captions and effects
                // are found through their own state.
                if (landscapePanel == 7) {
                    landscapePanel = 0;
                    stopPlayback();
                    returnToEditPanel();
                    inMainPanel = true;
                    saveTextView.setVisibility(View.VISIBLE);
                    return;
                }
                if (landscapePanel == 1) {
                    landscapePanel = 0;
                    // Back from the music picker asks before discarding changes. The music panel
                    // may consume the press through applyChange(false), and the music library just
                    // closes.
                    if (musicSelecting && musicSelectFragment != null) {
                        stopPlayback();
                        if (musicSelectFragment.hasChanges()) {
                            confirmDiscardMusic();
                        } else {
                            musicSelecting = false;
                            returnToEditPanel();
                        }
                    } else if (musicPanel != null && musicPanel.applyChange(false)) {
                        returnToEditPanel();
                        saveTextView.setVisibility(View.VISIBLE);
                    } else if (musicLibrary != null) {
                        returnToEditPanel();
                        saveTextView.setVisibility(View.VISIBLE);
                    }
                    inMainPanel = true;
                    return;
                }
                if (dubbing) {
                    // Unsaved dubbing asks first. Otherwise the segments are cleared and the
                    // dubbing views are hidden.
                    if (recordFragment != null && recordFragment.hasChanges()) {
                        confirmDiscardDubbing();
                        return;
                    }
                    recordFragment.clearSegments();
                    dubbing = false;
                    returnToEditPanel();
                    landscapePositionView.setVisibility(View.GONE);
                    hideView(ResourceIds.IdRes.dubbingActionBar);
                    recordFragment.setThumbsVisible(false);
                    findViewById(ResourceIds.IdRes.dubbingLayout).setVisibility(View.GONE);
                    return;
                }
                if (subtitleEditor != null && subtitleEditor.isShowing()) {
                    // The caption or effect panel closes only when its own back handling returns
                    // 1; otherwise the press stays inside the panel.
                    if (subtitleEditor.onBackPressed() == 1) {
                        landscapePanel = 0;
                        subtitleListener.onClose();
                        hideView(ResourceIds.IdRes.subtitleActionBar);
                    }
                    return;
                }
                if (effectPanel != null && effectPanel.isShown()) {
                    if (effectPanel.handleBack() == 1) {
                        landscapePanel = 0;
                        effectPanelListener.onPanelClosed();
                        hideView(ResourceIds.IdRes.effectActionBar);
                    }
                    return;
                }
                // Filter back restores the stored filterType on both the player and the grid,
                // throwing away the unconfirmed choice.
                if (landscapePanel == 4) {
                    landscapePanel = 0;
                    returnToEditPanel();
                    setViewVisible(ResourceIds.IdRes.filterActionBar, false);
                    playbackView.setFilterType(filterType);
                    filterFragment.selectValue(filterType);
                    return;
                }
            } else if (!recordMode) {
                // In portrait, open overlay popups and an active doodle take the back press first.
                if (getOverlayManager().handleBack()) {
                    return;
                }
                if (doodleFragment != null && doodleFragment.isEditing()) {
                    doodleFragment.cancelDoodle();
                    return;
                }
                if (subtitleEditor != null && subtitleEditor.isShowing()) {
                    if (subtitleEditor.onBackPressed() == 1) {
                        subtitleListener.onClose();
                    }
                    return;
                }
                if (effectPanel != null && effectPanel.isShown()) {
                    if (effectPanel.handleBack() == 1) {
                        effectPanelListener.onPanelClosed();
                    }
                    return;
                }
                if (toolGroup == null) {
                    return;
                }
                int checkedId = toolGroup.getCheckedRadioButtonId();
                // This matches selectTool, which opens the category filter as a sub-panel only
                // when music is shown and the layout type is not 2. Back restores the stored
                // filter.
                if (checkedId == ResourceIds.IdRes.rbFilter && !musicHidden && uiConfig.filterLayoutType != 2) {
                    resetToolSelection();
                    playbackView.setFilterType(filterType);
                    filterFragment.selectValue(filterType);
                    return;
                }
                if (checkedId == ResourceIds.IdRes.rbMusic) {
                    if (musicSelecting && musicSelectFragment != null) {
                        stopPlayback();
                        if (musicSelectFragment.hasChanges()) {
                            confirmDiscardMusic();
                            return;
                        }
                        musicSelecting = false;
                        resetToolSelection();
                        return;
                    }
                    // A true result from applyChange(false) means the music panel consumed the
                    // back press.
                    if (musicPanel != null && musicPanel.applyChange(false)) {
                        return;
                    }
                } else if (checkedId == ResourceIds.IdRes.rbTransition) {
                    if (transitionFragment != null) {
                        TransitionPickerFragment.noop();
                    }
                    resetToolSelection();
                    return;
                }
                // Dubbing back mirrors the landscape case but returns to the previous tool.
                if (dubbing) {
                    if (recordFragment != null && recordFragment.hasChanges()) {
                        confirmDiscardDubbing();
                        return;
                    }
                    recordFragment.clearSegments();
                    dubbing = false;
                    recordFragment.setThumbsVisible(false);
                    findViewById(ResourceIds.IdRes.dubbingLayout).setVisibility(View.GONE);
                    resetToolSelection();
                    return;
                }
                if (toolGroup.getCheckedRadioButtonId() == ResourceIds.IdRes.rbTransition) {
                    resetToolSelection();
                    return;
                }
            }
            // With nothing left to close, the screen returns to the caller when that option is set
            // and editing is shown. Otherwise the scale is reset and the exit prompt appears.
            if (uiConfig.returnToCaller && !editHidden) {
                finishWithResult(false);
            } else {
                TimelineState.getInstance().setScale(TimelineState.UNSET);
                onCreateDialog(1).show();
            }
        }
    }

    private void finishWithResult(boolean exported) {
        // After export, result code 0 is set with the output path under the key shown. Otherwise
        // the lists go back with RESULT_OK, transitions removed, sort weights reset, together with
        // proportion and mute state.
        if (exported) {
            Intent intent = new Intent();
            intent.putExtra("\u7f16\u8f91\u8fd4\u56de\u5a92\u4f53\u5730\u5740", exportPath);
            setResult(0, intent);
            finish();
        } else {
            Intent intent = new Intent();
            ArrayList<MediaObject> list = new ArrayList<>();
            for (MediaObject object : mediaObjects) {
                if (object != null) {
                    if (object instanceof Transition) {
                        list.add(object);
                    }
                    object.resetSortWeight();
                }
            }
            for (MediaObject object : list) {
                mediaObjects.remove(object);
            }
            intent.putExtra("extra_additem_list", addItems);
            intent.putExtra("extra_media_list", mediaObjects);
            intent.putExtra("extra_mediaob_list", videoObs);
            intent.putExtra("edit_proportion_status", proportionStatus);
            intent.putExtra("extra_media_proportion", proportion);
            intent.putExtra("xpk_all_media_mute", allMediaMute);
            setResult(RESULT_OK, intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    private int getRealScreenHeight() {
        // Display.getRealMetrics is called by reflection to include system bars. Any failure is
        // printed and returns 0, which callers treat as unknown.
        int height = 0;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(defaultDisplay, metrics);
            height = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    final void hideProportionBar() {
        // Fades the bar out when it is visible. The end listener sets it to GONE.
        Animation animation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.fadeOut);
        if (proportionBar.getVisibility() == View.VISIBLE) {
            proportionBar.startAnimation(animation);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation anim) {}

            @Override
            public final void onAnimationRepeat(Animation anim) {}

            @Override
            public final void onAnimationEnd(Animation anim) {
                VideoEditActivity.this.proportionBar.setVisibility(View.GONE);
            }
        });
    }

    private void setFullScreen(boolean enable) {
        // Entering full screen hides the header and tool area, holds the orientation at tick 10,
        // and picks the preview aspect from the video shape.
        if (enable) {
            headerLayout.setVisibility(View.GONE);
            if (com.rd.lib.utils.DeviceInfo.isSystemUiSupported()) {
                // 5894 is the sum of the View flags for hidden navigation, full screen, stable
                // layout, layout behind navigation, layout full screen and sticky immersive mode.
                contentView.setSystemUiVisibility(5894);
            }
            findViewById(ResourceIds.IdRes.bottomLayout).setVisibility(View.GONE);
            controlHideTicks = 0;
            orientationTicks = 10;
            fullScreen = true;
            // A wide video switches to sensor landscape (6) with the inverted screen aspect. A
            // tall one uses portrait (1) with the screen aspect.
            if (playbackView.getWidth() > playbackView.getHeight()) {
                previewFrame.setAspectRatio(1.0F / screenAspect);
                if (getRequestedOrientation() != 6) {
                    // selfOrientationChange is set before the request so the resulting
                    // configuration change does not toggle full screen back.
                    selfOrientationChange = true;
                    setRequestedOrientation(6);
                }
            } else {
                previewFrame.setAspectRatio(screenAspect);
                setRequestedOrientation(1);
            }
            fullScreenButton.setBackgroundResource(ResourceIds.DrawableRes.icExitFullScreen);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            if (com.rd.lib.utils.DeviceInfo.isSystemUiSupported()) {
                // 1024 keeps only the layout-full-screen flag.
                contentView.setSystemUiVisibility(1024);
            }
            findViewById(ResourceIds.IdRes.bottomLayout).setVisibility(View.VISIBLE);
            controlHideTicks = 0;
            orientationTicks = 0;
            fullScreen = false;
            previewFrame.setAspectRatio(ContextHolder.previewAspect);
            // Leaving full screen returns from sensor landscape to portrait with the same
            // self-change guard, then restarts the orientation countdown.
            if (getRequestedOrientation() == 6) {
                selfOrientationChange = true;
                setRequestedOrientation(1);
            }
            startAutoHideTimer();
            fullScreenButton.setBackgroundResource(ResourceIds.DrawableRes.icFullScreen);
        }
    }

    /**
     * Releases the orientation lock two seconds after the last interaction.
     */
    final void startAutoHideTimer() {
        // The task and the timer are each created once. Later calls change nothing here, and
        // callers restart the countdown by setting orientationTicks to 0 first.
        if (orientationTask == null) {
            orientationTask = new TimerTask() {
                @Override
                public final void run() {
                    VideoEditActivity.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoEditActivity.this.orientationTicks = VideoEditActivity.this.orientationTicks + 1;
                            if (VideoEditActivity.this.orientationTicks == 4) {
                                // Mode 1 requests 1, mode 2 requests 6, and any other mode passes 3.
                                // This runs on the main thread, posted from the Timer thread.
                                if (VideoEditActivity.orientationMode == 1) {
                                    VideoEditActivity.this.setRequestedOrientation(1);
                                } else if (VideoEditActivity.orientationMode == 2) {
                                    VideoEditActivity.this.setRequestedOrientation(6);
                                } else {
                                    VideoEditActivity.this.setRequestedOrientation(3);
                                }
                            }
                        }
                    });
                }
            };
        }
        if (orientationTimer == null) {
            orientationTimer = new Timer();
            orientationTimer.schedule(orientationTask, 0L, 500L);
        }
    }

    protected final boolean isThemeSelected() {
        // Always false in landscape and record mode, where toolGroup is not used.
        return !landscape && !recordMode && toolGroup.getCheckedRadioButtonId() == ResourceIds.IdRes.rbTheme;
    }

    protected final void applyConfigChange(boolean selectDefault) {
        // Runs only with selectDefault in portrait. The first tool is chosen in this order: the
        // record tab, the direct-export tool, MV, the blank panel when music and filters are
        // hidden, the effect filter, then music.
        if (selectDefault && !landscape) {
            if (recordMode) {
                recordToolGroup.check(ResourceIds.IdRes.rbRecordFirst);
                hideProportionBar();
            } else if (directExport) {
                int toolId = getDefaultToolId();
                toolGroup.check(toolId);
                selectTool(toolId);
            } else if (!mvHidden) {
                toolGroup.check(ResourceIds.IdRes.rbMv);
                selectTool(ResourceIds.IdRes.rbMv);
            } else if (musicHidden && filterHidden) {
                toolGroup.check(-1);
                selectTool(15);
            } else if (musicHidden) {
                toolGroup.check(ResourceIds.IdRes.rbEffectFilter);
                selectTool(ResourceIds.IdRes.rbEffectFilter);
            } else {
                toolGroup.check(ResourceIds.IdRes.rbMusic);
                selectTool(ResourceIds.IdRes.rbMusic);
            }
        }
    }

    private static int getDefaultToolId() {
        // Prefers dubbing, then captions, then effects, returning 0 when all three are hidden.
        int toolId = 0;
        if (!FeatureFlags.isDubbingHidden()) {
            toolId = ResourceIds.IdRes.rbDubbing;
        } else if (!FeatureFlags.isCaptionHidden()) {
            toolId = ResourceIds.IdRes.rbCaption;
        } else if (!FeatureFlags.isEffectHidden()) {
            toolId = ResourceIds.IdRes.rbSpecialEffect;
        }
        return toolId;
    }

    final void resetToolSelection() {
        // In portrait outside record mode, the last main-panel tool is shown again, or the blank
        // panel when music and filters are hidden, and the orientation countdown restarts.
        if (!recordMode) {
            if (musicHidden && filterHidden) {
                selectTool(15);
                toolGroup.check(-1);
            } else {
                toolGroup.check(lastToolId);
                selectTool(lastToolId);
            }
            orientationTicks = 0;
            startAutoHideTimer();
        }
    }

    private void selectTool(int toolId) {
        boolean wasMainPanel = this.inMainPanel;
        boolean checked;
        // checked records whether the tool's radio button is already checked. The doodle tool
        // opens only when it is, and it decides what lastToolId becomes.
        if (toolId != -1 && toolId != 15) {
            View view = findViewById(toolId);
            RadioButton button;
            if (view != null && view instanceof RadioButton) {
                button = (RadioButton) view;
            } else {
                button = null;
            }
            if (button != null) {
                checked = button.isChecked();
            } else {
                checked = false;
            }
        } else {
            checked = false;
        }
        // Every tool starts from main-panel defaults with the orientation held. Tools that stay in
        // the main panel set the tick count back to 0.
        orientationTicks = 10;
        this.inMainPanel = true;
        dubbing = false;
        showPlayButton = true;
        progressView.setTouchEnabled(true);
        progressView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        if (toolId == 15) {
            orientationTicks = 0;
            getString(ResourceIds.StringRes.editTitle);
            if (blankFragment == null) {
                blankFragment = new BlankFragment();
            }
            switchFragment(blankFragment, true);
            showSaveButton();
        } else if (toolId == ResourceIds.IdRes.rbMusic) {
            orientationTicks = 0;
            showSaveButton();
            progressView.setTouchEnabled(true);
            String title = getString(ResourceIds.StringRes.music);
            com.rd.ianalysis.Analytics.onEvent(this, "enterMusic", title);
            titleView.setText(title);
            // Music layout 2 uses the online music library, layout 1 the segment picker, and any
            // other value the classic music panel. Each fragment is created once and reused.
            if (uiConfig.musicLayoutType == 2) {
                if (musicLibrary == null) {
                    musicLibrary = new MusicLibraryFragment();
                    musicLibrary.init(trailerConfig, uiConfig.musicUrl, voiceLayoutType, musicLibraryCallback,
                            uiConfig.cloudMusicUrl);
                }
                switchFragment(musicLibrary, true);
            } else if (uiConfig.musicLayoutType == 1) {
                // Music segments at chosen times; the panel picks songs with request 119.
                if (musicSelectFragment == null) {
                    musicSelectFragment = new MusicSelectFragment();
                }
                musicSelecting = true;
                switchFragment(musicSelectFragment, true);
            } else {
                if (musicPanel == null) {
                    musicPanel = new MusicPanelFragment(mvHidden, dubbingEnabled);
                    musicPanel.bindRootView((View) musicLayout);
                    LinearLayout layout = (LinearLayout) findViewById(ResourceIds.IdRes.musicEditLayout);
                    musicPanel.bindVolumeView(layout);
                    musicPanel.setPanelListener(musicPanelListener);
                }
                switchFragment(musicPanel, true);
            }
            // Opening music plays the preview unless effects are being built, and it rewinds when
            // coming from a sub-panel.
            if (!isPlaying() && playbackEnabled) {
                startPlayback();
            }
            if (!wasMainPanel && playbackEnabled) {
                seekTo(0);
            }
        } else if (toolId == ResourceIds.IdRes.rbTheme) {
            showSaveButton();
            String title = getString(ResourceIds.StringRes.theme);
            com.rd.ianalysis.Analytics.onEvent(this, "enterTheme", title);
            if (themeFragment == null) {
                themeFragment = new ThemeListFragment();
            }
            switchFragment(themeFragment, true);
            if (!isPlaying()) {
                startPlayback();
            }
            if (!wasMainPanel) {
                seekTo(0);
            }
            titleView.setText(title);
        } else if (toolId == ResourceIds.IdRes.rbMv) {
            showSaveButton();
            String title = getString(ResourceIds.StringRes.mv);
            com.rd.ianalysis.Analytics.onEvent(this, "enterMV", title);
            if (mvFragment == null) {
                mvFragment = new MvListFragment(uiConfig.mvUrl);
            }
            switchFragment(mvFragment, true);
            if (!isPlaying()) {
                startPlayback();
            }
            if (!wasMainPanel) {
                seekTo(0);
            }
            titleView.setText(title);
        } else {
            // The remaining tools show confirm buttons. Dubbing ids are sent to the else at the
            // bottom.
            showConfirmButtons();
            if (toolId != ResourceIds.IdRes.rbDubbing && toolId != ResourceIds.IdRes.dubbingEntry
                    && toolId != ResourceIds.IdRes.dubbingEntryAlt) {
                // Captions lock portrait, stop playback, slide the tool area away and open the
                // editor over the preview. toolId becomes -1 so lastToolId keeps the earlier tool.
                if (toolId == ResourceIds.IdRes.rbCaption) {
                    playbackView.setMuted(false);
                    String title = getString(ResourceIds.StringRes.caption);
                    setRequestedOrientation(1);
                    com.rd.ianalysis.Analytics.onEvent(this, "enterCaption", title);
                    showPlayButton = false;
                    stopPlayback();
                    playControls.setVisibility(View.INVISIBLE);
                    if (!directExport) {
                        setViewVisibility(ResourceIds.IdRes.fragmentContainer, 8, ResourceIds.AnimRes.slideOut);
                    }
                    playStateView.setVisibility(View.GONE);
                    subtitleEditor.show((FrameLayout) findViewById(ResourceIds.IdRes.editContainer), directExport);
                    // The preview is prepared again without the panel's own words, and the panel
                    // fills its strip when it is prepared.
                    reloadPlayback(false);
                    seekTo(0);
                    titleView.setText(ResourceIds.StringRes.captionTitle);
                    this.inMainPanel = false;
                    animateSwitch = false;
                    toolId = -1;
                } else if (toolId != ResourceIds.IdRes.rbFilter && toolId != ResourceIds.IdRes.rbEffectFilter) {
                    // Transitions need at least two clips. With fewer, a message shows and the
                    // previous tool's button is checked again.
                    if (toolId == ResourceIds.IdRes.rbTransition) {
                        saveButton.setText("");
                        com.rd.ianalysis.Analytics.onEvent(this, "enterTransition", getString(ResourceIds.StringRes.transition));
                        if (mediaObjects.size() >= 2) {
                            stopPlayback();
                            if (transitionFragment == null) {
                                transitionFragment = new TransitionPickerFragment();
                            }
                            switchFragment(transitionFragment, false);
                            titleView.setText(getText(ResourceIds.StringRes.transition));
                            this.inMainPanel = false;
                            toolId = -1;
                        } else {
                            DialogHelper.showMessage(getApplicationContext(), null,
                                    getString(ResourceIds.StringRes.transitionNeedTwo), 0);
                            animateSwitch = false;
                            ((CompoundButton) toolGroup.findViewById(lastToolId)).setChecked(true);
                            toolId = -1;
                        }
                    } else if (toolId == ResourceIds.IdRes.rbSpecialEffect) {
                        playbackView.setMuted(false);
                        String title = getString(ResourceIds.StringRes.specialEffect);
                        setRequestedOrientation(1);
                        com.rd.ianalysis.Analytics.onEvent(this, "enterSpecialEfficiency", title);
                        showPlayButton = false;
                        playControls.setVisibility(View.INVISIBLE);
                        stopPlayback();
                        setViewVisibility(ResourceIds.IdRes.fragmentContainer, 8, ResourceIds.AnimRes.slideOut);
                        playStateView.setVisibility(View.GONE);
                        effectPanel.show(directExport);
                        // The preview is prepared again without the panel's own words, and the panel
                        // fills its strip when it is prepared.
                        reloadPlayback(false);
                        seekTo(0);
                        titleView.setText(ResourceIds.StringRes.specialEffectTitle);
                        this.inMainPanel = false;
                        animateSwitch = false;
                        toolId = -1;
                    } else if (toolId == ResourceIds.IdRes.rbDoodle && checked) {
                        showPlayButton = false;
                        stopPlayback();
                        if (doodleFragment == null) {
                            doodleFragment = new DoodleFragment();
                        }
                        switchFragment(doodleFragment, false);
                        titleView.setText(getText(ResourceIds.StringRes.doodle));
                        this.inMainPanel = false;
                        doodleFragment.setDrawingView(drawingView);
                        toolId = -1;
                    } else if (toolId == ResourceIds.IdRes.rbEditClips) {
                        showSaveButton();
                        stopPlayback();
                        Intent intent = new Intent(this, EditPreviewActivity.class);
                        ArrayList<MediaObject> list = new ArrayList<>();
                        for (MediaObject object : mediaObjects) {
                            if (object != null) {
                                if (object instanceof Transition) {
                                    list.add(object);
                                }
                                object.resetSortWeight();
                            }
                        }
                        for (MediaObject object : list) {
                            mediaObjects.remove(object);
                        }
                        intent.putExtra("extra_additem_list", addItems);
                        intent.putExtra("extra_media_list", mediaObjects);
                        intent.putExtra("extra_media_proportion", proportion);
                        intent.putExtra("extra_mediaob_list", videoObs);
                        intent.putExtra("edit_proportion_status", proportionStatus);
                        intent.putExtra("xpk_all_media_mute", allMediaMute);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(0, 0);
                        toolId = -1;
                    } else {
                        getString(ResourceIds.StringRes.edit);
                    }
                } else {
                    String title = getString(ResourceIds.StringRes.filter);
                    com.rd.ianalysis.Analytics.onEvent(this, "enterFilter", title);
                    // Filter layout 2 and a hidden music tool keep the filter in the main panel.
                    // Otherwise the category filter opens as a portrait sub-panel, whose choice
                    // back can undo.
                    if (uiConfig.filterLayoutType == 2) {
                        if (filterOptionFragment == null) {
                            filterOptionFragment = new FilterOptionFragment();
                        }
                        switchFragment(filterOptionFragment, true);
                        orientationTicks = 0;
                        showSaveButton();
                    } else {
                        if (filterFragment == null) {
                            filterFragment = new FilterCategoryFragment(musicHidden);
                        }
                        if (musicHidden) {
                            orientationTicks = 0;
                            switchFragment(filterFragment, true);
                            showSaveButton();
                        } else {
                            setRequestedOrientation(1);
                            switchFragment(filterFragment, false);
                            this.inMainPanel = false;
                            toolId = -1;
                        }
                    }
                    if (!isPlaying()) {
                        startPlayback();
                    }
                    if (!wasMainPanel) {
                        seekTo(0);
                    }
                    titleView.setText(title);
                }
            } else {
                // Dubbing locks portrait, stops playback and shows the record fragment with its
                // thumbnails. The fragment and its volume bar are created once.
                String title = getString(ResourceIds.StringRes.dubbing);
                setRequestedOrientation(1);
                com.rd.ianalysis.Analytics.onEvent(this, "enterDubbing", title);
                playControls.setVisibility(View.INVISIBLE);
                showPlayButton = false;
                dubbing = true;
                stopPlayback();
                if (recordFragment == null) {
                    recordFragment = new RecordFragment();
                    LinearLayout layout = (LinearLayout) findViewById(ResourceIds.IdRes.dubbingLayout);
                    recordFragment.bindVolumeBar(layout);
                }
                recordFragment.setThumbsVisible(true);
                switchFragment(recordFragment, false);
                titleView.setText(title);
                this.inMainPanel = false;
                toolId = -1;
            }
        }
        // Tools that stayed in the main panel become lastToolId. An unchecked button falls back to
        // the effect filter when music is hidden, or to music otherwise.
        if (toolId != -1) {
            if (musicHidden) {
                lastToolId = !checked ? ResourceIds.IdRes.rbEffectFilter : toolId;
            } else {
                lastToolId = !checked ? ResourceIds.IdRes.rbMusic : toolId;
            }
            animateSwitch = true;
        }
        // Panels without the play button also hide the progress view and stop it taking touches.
        if (!showPlayButton) {
            playStateView.setVisibility(View.GONE);
            progressView.setTouchEnabled(false);
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickView(View view) {
        // Clicks are ignored while a landscape panel is open. Each branch records its panel number
        // and hides the main controls.
        if (landscapePanel == 0) {
            boolean wasMainPanel = this.inMainPanel;
            this.inMainPanel = true;
            orientationTicks = 10;
            int id = view.getId();
            // The edit button sets panel 6 and opens the clip editor, and onActivityResult resets
            // the panel number to 0.
            if (id == ResourceIds.IdRes.btnEditLand) {
                landscapePanel = 6;
                Intent intent = new Intent(this, EditPreviewActivity.class);
                ArrayList<MediaObject> list = new ArrayList<>();
                for (MediaObject object : mediaObjects) {
                    if (object != null) {
                        if (object instanceof Transition) {
                            list.add(object);
                        }
                        object.resetSortWeight();
                    }
                }
                for (MediaObject object : list) {
                    mediaObjects.remove(object);
                }
                intent.putExtra("extra_additem_list", addItems);
                intent.putExtra("extra_media_list", mediaObjects);
                intent.putExtra("extra_media_proportion", proportion);
                intent.putExtra("extra_mediaob_list", videoObs);
                intent.putExtra("edit_proportion_status", proportionStatus);
                intent.putExtra("xpk_all_media_mute", allMediaMute);
                startActivityForResult(intent, 1);
                overridePendingTransition(0, 0);
            } else if (id == ResourceIds.IdRes.btnMvLand) {
                setRequestedOrientation(6);
                landscapePanel = 7;
                showPanelActionButtons();
                if (mvFragment == null) {
                    mvFragment = new MvListFragment(uiConfig.mvUrl);
                }
                this.inMainPanel = false;
                saveTextView.setVisibility(View.GONE);
                swapFragment(mvFragment);
            } else if (id == ResourceIds.IdRes.btnMusicLand) {
                this.inMainPanel = false;
                setRequestedOrientation(6);
                landscapePanel = 1;
                showPanelActionButtons();
                if (uiConfig.musicLayoutType == 2) {
                    if (musicLibrary == null) {
                        musicLibrary = new MusicLibraryFragment();
                        musicLibrary.init(trailerConfig, uiConfig.musicUrl, voiceLayoutType, musicLibraryCallback,
                                uiConfig.cloudMusicUrl);
                    }
                    saveTextView.setVisibility(View.GONE);
                    swapFragment(musicLibrary);
                } else if (uiConfig.musicLayoutType == 1) {
                    if (musicSelectFragment == null) {
                        musicSelectFragment = new MusicSelectFragment();
                    }
                    musicSelecting = true;
                    saveTextView.setVisibility(View.GONE);
                    swapFragment(musicSelectFragment);
                } else {
                    if (musicPanel == null) {
                        musicPanel = new MusicPanelFragment(mvHidden, dubbingEnabled);
                        LinearLayout layout = (LinearLayout) findViewById(ResourceIds.IdRes.musicEditLayout);
                        RelativeLayout recordMusicLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.recordMusicLayout);
                        musicPanel.bindVolumeView(layout);
                        musicPanel.bindHeaderLayout(recordMusicLayout);
                        musicPanel.setPanelListener(musicPanelListener);
                    }
                    saveTextView.setVisibility(View.GONE);
                    swapFragment(musicPanel);
                }
            } else if (id == ResourceIds.IdRes.btnDubbingLand) {
                landscapePanel = 2;
                showPanelActionButtons();
                setRequestedOrientation(6);
                showPlayButton = false;
                dubbing = true;
                stopPlayback();
                if (recordFragment == null) {
                    recordFragment = new RecordFragment(findViewById(ResourceIds.IdRes.dubbingActionBar));
                    LinearLayout layout = (LinearLayout) findViewById(ResourceIds.IdRes.dubbingLayout);
                    int half = landscapePositionView.getWidth() / 2;
                    landscapePositionView.setTranslationX(-half);
                    recordFragment.setTimeView(landscapePositionView);
                    recordFragment.bindVolumeBar(layout);
                }
                recordFragment.setThumbsVisible(true);
                saveTextView.setVisibility(View.GONE);
                swapFragment(recordFragment);
                showView(ResourceIds.IdRes.dubbingActionBar);
                this.inMainPanel = false;
            } else if (id == ResourceIds.IdRes.btnCaptionLand) {
                landscapePanel = 3;
                View bottom = findViewById(ResourceIds.IdRes.bottomLayout);
                int[] location = new int[2];
                bottom.getLocationInWindow(location);
                panelTop = location[1];
                setRequestedOrientation(6);
                showPanelActionButtons();
                int half = landscapePositionView.getWidth() / 2;
                landscapePositionView.setTranslationX(-half);
                saveTextView.setVisibility(View.GONE);
                showPlayButton = false;
                stopPlayback();
                showView(ResourceIds.IdRes.subtitleActionBar);
                setViewVisibility(ResourceIds.IdRes.fragmentContainer, 8, ResourceIds.AnimRes.slideOut);
                playStateView.setVisibility(View.GONE);
                subtitleEditor.show((FrameLayout) findViewById(ResourceIds.IdRes.editContainer), directExport);
                // The preview is prepared again without the panel's own words, and the panel
                // fills its strip when it is prepared.
                reloadPlayback(false);
                seekTo(0);
                this.inMainPanel = false;
                animateSwitch = false;
            } else if (id == ResourceIds.IdRes.btnFilterLand) {
                landscapePanel = 4;
                setRequestedOrientation(6);
                showPanelActionButtons();
                if (filterFragment == null) {
                    filterFragment = new FilterCategoryFragment((GridView) findViewById(ResourceIds.IdRes.filterGrid), landscape);
                }
                saveTextView.setVisibility(View.GONE);
                swapFragment(filterFragment);
                setViewVisible(ResourceIds.IdRes.filterActionBar, true);
                if (!isPlaying()) {
                    startPlayback();
                }
                if (!wasMainPanel) {
                    seekTo(0);
                }
                this.inMainPanel = false;
            } else if (id == ResourceIds.IdRes.btnEffectLand) {
                landscapePanel = 5;
                View bottom = findViewById(ResourceIds.IdRes.bottomLayout);
                int[] location = new int[2];
                bottom.getLocationInWindow(location);
                panelTop = location[1];
                setRequestedOrientation(6);
                showPanelActionButtons();
                int half = landscapePositionView.getWidth() / 2;
                landscapePositionView.setTranslationX(-half);
                showPlayButton = false;
                saveTextView.setVisibility(View.GONE);
                showView(ResourceIds.IdRes.effectActionBar);
                stopPlayback();
                setViewVisibility(ResourceIds.IdRes.fragmentContainer, 8, ResourceIds.AnimRes.slideOut);
                playStateView.setVisibility(View.GONE);
                effectPanel.show(directExport);
                // The preview is prepared again without the panel's own words, and the panel
                // fills its strip when it is prepared.
                reloadPlayback(false);
                seekTo(0);
                this.inMainPanel = false;
                animateSwitch = false;
            }
            // Panels that turned off the play button also hide and disable the progress view.
            if (!showPlayButton) {
                playStateView.setVisibility(View.GONE);
                progressView.setTouchEnabled(false);
                progressView.setVisibility(View.GONE);
            }
        }
    }

    private void showPanelActionButtons() {
        // Inside a landscape panel the back icon gives way to cancel and confirm icons, and
        // hidePanelActionButtons reverses this.
        panelCancelIcon.setVisibility(View.VISIBLE);
        panelConfirmIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
    }

    final void hidePanelActionButtons() {
        panelCancelIcon.setVisibility(View.GONE);
        panelConfirmIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
    }

    private void showView(int viewId) {
        findViewById(viewId).setVisibility(View.VISIBLE);
    }

    private void hideView(int viewId) {
        findViewById(viewId).setVisibility(View.GONE);
    }

    /**
     * Fades the bottom panel out, swaps the fragment (a blank one for null) and fades it back in.
     */
    private void swapFragment(final BaseFragment fragment) {
        Animation animation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.fadeOut);
        findViewById(ResourceIds.IdRes.bottomLayout).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation anim) {}

            @Override
            public final void onAnimationRepeat(Animation anim) {}

            @Override
            public final void onAnimationEnd(Animation anim) {
                FragmentTransaction transaction = VideoEditActivity.this.getFragmentManager().beginTransaction();
                // A null fragment shows an empty BaseFragment and restores the tool bar and
                // container. Any other fragment hides the tool bar.
                if (fragment == null) {
                    transaction.replace(ResourceIds.IdRes.fragmentContainer, new BaseFragment());
                    VideoEditActivity.this.setViewVisible(ResourceIds.IdRes.toolBarLayout, true);
                    VideoEditActivity.this.setViewVisible(ResourceIds.IdRes.fragmentContainer, true);
                } else {
                    transaction.replace(ResourceIds.IdRes.fragmentContainer, fragment);
                    VideoEditActivity.this.setViewVisible(ResourceIds.IdRes.toolBarLayout, false);
                }
                transaction.commit();
                Animation fadeIn = AnimationUtils.loadAnimation(VideoEditActivity.this.getBaseContext(), ResourceIds.AnimRes.fadeIn);
                VideoEditActivity.this.findViewById(ResourceIds.IdRes.bottomLayout).startAnimation(fadeIn);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation anim) {}

                    @Override
                    public final void onAnimationRepeat(Animation anim) {}

                    @Override
                    public final void onAnimationEnd(Animation anim) {
                        // Once the panel has faded back in after a return to main, landscapePanel
                        // clears and the orientation countdown restarts.
                        if (fragment == null) {
                            VideoEditActivity.this.landscapePanel = 0;
                            VideoEditActivity.this.orientationTicks = 0;
                            VideoEditActivity.this.startAutoHideTimer();
                        }
                    }
                });
            }
        });
    }

    public final void showSaveButton() {
        // Portrait main-panel header: close icon on the left and the Save text on the right.
        if (!landscape) {
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableRes.icClose, 0, 0, 0);
            saveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            saveButton.setText(ResourceIds.StringRes.save);
        }
    }

    protected final void showConfirmButtons() {
        // Portrait sub-panel header, outside direct export: back arrow on the left and a confirm
        // icon in place of the Save text.
        if (!landscape && !directExport) {
            saveButton.setText("");
            cancelButton.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableRes.icBack, 0, 0, 0);
            saveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.DrawableRes.icConfirm, 0);
        }
    }

    private void switchFragment(final BaseFragment fragment, final boolean showToolBar) {
        boolean animate = this.animateSwitch;
        // Selecting the current fragment again only refreshes its mute state.
        if (currentFragment == fragment) {
            setCurrentFragment(fragment);
        } else {
            try {
                // Without animation the fragment is replaced at once. With it, the replace runs
                // after the fade-out and the bottom layout fades back in. Exceptions are printed
                // and the switch is skipped.
                if (!animate) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(ResourceIds.IdRes.panelContainer, fragment);
                    transaction.commit();
                    setCurrentFragment(fragment);
                    setViewVisible(ResourceIds.IdRes.toolBarLayout, showToolBar);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.fadeOut);
                    findViewById(ResourceIds.IdRes.bottomLayout).startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {}

                        @Override
                        public void onAnimationRepeat(Animation anim) {}

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(ResourceIds.IdRes.panelContainer, fragment);
                            transaction.commit();
                            setCurrentFragment(fragment);
                            setViewVisible(ResourceIds.IdRes.toolBarLayout, showToolBar);
                            findViewById(ResourceIds.IdRes.bottomLayout).startAnimation(
                                    AnimationUtils.loadAnimation(getBaseContext(), ResourceIds.AnimRes.fadeIn));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
        // With muteOnFragment, each panel except dubbing mutes the preview; the dubbing panel and
        // the cases without a fragment keep it audible.
        if (uiConfig.muteOnFragment && fragment != null && !(fragment instanceof RecordFragment)) {
            playbackView.setMuted(true);
        } else {
            playbackView.setMuted(false);
        }
    }

    protected final void setPreviewAspect(int width, int height) {
        // The preview frame takes the video aspect, and TimelineState.UNSET receives width over
        // height.
        previewLayout.setAspectRatio((float) (width + 0.0) / height);
        TimelineState.UNSET = (double) width / height;
        // Posted so the preview's laid-out size is passed to WordSync after the new aspect takes
        // effect.
        previewLayout.post(new Runnable() {
            @Override
            public final void run() {
                WordSync.setPreviewSize(VideoEditActivity.this.previewLayout.getWidth(),
                        VideoEditActivity.this.previewLayout.getHeight());
            }
        });
        previewLayout.setVisibility(View.VISIBLE);
    }

    private void collectExportMedia(List<MediaObject> list) {
        int index = 0;
        List stickerEffects = null;
        // With music hidden, each VideoObject gets setEnabledFlag(true) before the clips are
        // added.
        if (musicHidden) {
            for (MediaObject object : mediaObjects) {
                if (object instanceof VideoObject) {
                    ((VideoObject) object).setEnabledFlag(true);
                }
            }
        }
        // Clips come first, including the appended transitions. prepareExportEditor relies on the
        // first addItems.size() entries being the clips.
        list.addAll(mediaObjects);
        if (!musicHidden) {
            MediaObject object = TimelineState.getInstance().getBackgroundAudio();
            if (object != null) {
                // Background audio gets the trailer fade duration as both offsets, or 800 each
                // when there is no trailer configuration, and is followed by the audio effects.
                if (trailerConfig != null) {
                    object.setOffsets(trailerConfig.fadeDuration, trailerConfig.fadeDuration);
                } else {
                    object.setOffsets(800, 800);
                }
                list.add(object);
            }
            ArrayList<AudioInfo> infos = TimelineState.getInstance().getEffects();
            int size = infos.size();
            for (int i = 0; i < size; i++) {
                list.add(infos.get(i).getAudioObject());
            }
        }
        if (transitionFragment != null) {
            list.addAll(transitionFragment.getTransitions());
        }
        List<MediaObject> mvMedia;
        if (mvFragment != null) {
            mvMedia = mvFragment.getMediaObjects();
        } else {
            mvMedia = null;
        }
        List subtitles;
        // While the caption editor is open outside direct export, saved captions are left out, and
        // the same holds for stickers while the effect panel is open.
        if (subtitleEditor.isShowing() && !directExport) {
            subtitles = null;
        } else {
            subtitles = TimelineState.getInstance().getSubtitles();
        }
        // Stickers are flattened into their subtitle effect objects.
        if (!effectPanel.isShown() || directExport) {
            stickerEffects = new ArrayList<>();
            List stickers = TimelineState.getInstance().getStickers();
            if (stickers != null && stickers.size() > 0) {
                int size = stickers.size();
                for (; index < size; index++) {
                    Sticker sticker = (Sticker) stickers.get(index);
                    if (sticker != null) {
                        ArrayList<SubtitleEffectsObject> effects = sticker.getEffects();
                        if (effects != null && effects.size() > 0) {
                            stickerEffects.addAll(effects);
                        }
                    }
                }
            }
        }
        // layer order of subtitles and stickers against the MV depends on the UI configuration
        if (!uiConfig.subtitleAboveMv && subtitles != null && subtitles.size() > 0) {
            list.addAll(subtitles);
        }
        if (!uiConfig.stickerAboveMv && stickerEffects != null && stickerEffects.size() > 0) {
            list.addAll(stickerEffects);
        }
        if (mvMedia != null && mvMedia.size() > 0) {
            list.addAll(mvMedia);
        }
        if (uiConfig.subtitleAboveMv && subtitles != null && subtitles.size() > 0) {
            list.addAll(subtitles);
        }
        if (uiConfig.stickerAboveMv && stickerEffects != null && stickerEffects.size() > 0) {
            list.addAll(stickerEffects);
        }
        // The temporary sticker list is cleared only after its contents have been copied into the
        // output list.
        if (stickerEffects != null) {
            stickerEffects.clear();
        }
        // Doodles and theme media are always added last, above every other layer.
        if (doodleFragment != null) {
            List<SubtitleEffectsObject> doodles = doodleFragment.getSubtitleEffects();
            if (doodles != null && doodles.size() > 0) {
                list.addAll(doodles);
            }
        }
        if (themeFragment != null) {
            List<MediaObject> themeMedia = themeFragment.getMediaList();
            if (themeMedia != null) {
                list.addAll(themeMedia);
            }
        }
    }

    protected final void handleBackPress() {
        // An open title popup takes the confirm first and commits its edit.
        if (getOverlayManager().getOverlayCount() > 0) {
            TitleEditorFragment.commitEdit();
        } else {
            // In direct export, confirm saves the open dubbing, effect or caption work and starts
            // the export, either at once or after the effects are rebuilt.
            if (directExport) {
                int checkedId = toolGroup.getCheckedRadioButtonId();
                if (checkedId == ResourceIds.IdRes.rbDubbing) {
                    if (recordFragment != null) {
                        recordFragment.saveSegments();
                        startExport();
                    }
                } else if (checkedId == ResourceIds.IdRes.rbSpecialEffect) {
                    if (effectPanel.isShown()) {
                        effectPanel.saveChanges();
                        saveEffects(false, true);
                    }
                } else if (checkedId == ResourceIds.IdRes.rbCaption && subtitleEditor.isShowing()) {
                    subtitleEditor.saveAll();
                    saveEffects(true, true);
                }
            }
            if (landscape) {
                if (!inMainPanel) {
                    // Landscape confirm: each open panel saves its work and returns to the main
                    // panel. Nothing is exported from inside a panel.
                    if (landscapePanel == 7) {
                        landscapePanel = 0;
                        returnToEditPanel();
                        inMainPanel = true;
                        return;
                    }
                    // Music confirm applies the panel's change when the panel accepts it, and
                    // otherwise falls through to clear the picker flag.
                    if (landscapePanel == 1) {
                        landscapePanel = 0;
                        if (musicPanel != null) {
                            if (musicPanel.applyChange(true)) {
                                returnToEditPanel();
                                saveTextView.setVisibility(View.VISIBLE);
                                return;
                            }
                        } else if (musicLibrary != null) {
                            returnToEditPanel();
                            saveTextView.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else if (landscapePanel == 2) {
                        landscapePanel = 0;
                        if (recordFragment != null) {
                            recordFragment.saveSegments();
                            returnToEditPanel();
                            hideView(ResourceIds.IdRes.dubbingActionBar);
                            recordFragment.setThumbsVisible(false);
                            findViewById(ResourceIds.IdRes.dubbingLayout).setVisibility(View.GONE);
                            landscapePositionView.setVisibility(View.GONE);
                        }
                    } else if (landscapePanel == 3) {
                        landscapePanel = 0;
                        if (subtitleEditor.isShowing()) {
                            subtitleEditor.saveAll();
                            subtitleEditor.onBackPressed();
                            subtitleListener.onClose();
                            return;
                        }
                    } else if (landscapePanel == 5) {
                        landscapePanel = 0;
                        if (effectPanel.isShown()) {
                            effectPanel.saveChanges();
                            effectPanelListener.onPanelClosed();
                            return;
                        }
                    } else if (landscapePanel == 4) {
                        filterType = FilterCategoryFragment.selectedValue;
                        landscapePanel = 0;
                        returnToEditPanel();
                        setViewVisible(ResourceIds.IdRes.filterActionBar, false);
                    }
                    musicSelecting = false;
                    return;
                }
            } else if (!recordMode && !inMainPanel) {
                int checkedId = toolGroup.getCheckedRadioButtonId();
                if (checkedId == ResourceIds.IdRes.rbMusic) {
                    if (musicPanel != null && musicPanel.applyChange(true)) {
                        return;
                    }
                    if (recordFragment != null) {
                        recordFragment.setThumbsVisible(false);
                    }
                    findViewById(ResourceIds.IdRes.dubbingLayout).setVisibility(View.GONE);
                } else if (checkedId == ResourceIds.IdRes.rbDubbing) {
                    if (recordFragment != null) {
                        recordFragment.setThumbsVisible(false);
                        findViewById(ResourceIds.IdRes.dubbingLayout).setVisibility(View.GONE);
                    }
                } else if (checkedId == ResourceIds.IdRes.rbCaption) {
                    if (subtitleEditor.isShowing()) {
                        subtitleEditor.saveAll();
                        subtitleEditor.onBackPressed();
                        subtitleListener.onClose();
                        return;
                    }
                } else if (checkedId == ResourceIds.IdRes.rbSpecialEffect) {
                    if (effectPanel.isShown()) {
                        effectPanel.saveChanges();
                        effectPanelListener.onPanelClosed();
                        return;
                    }
                } else if (checkedId == ResourceIds.IdRes.rbTransition) {
                    if (transitionFragment != null) {
                        transitionFragment.saveState();
                    }
                } else if (checkedId != ResourceIds.IdRes.rbFilter && checkedId != ResourceIds.IdRes.rbEffectFilter) {
                    if (musicSelectFragment != null && musicSelecting) {
                        musicSelectFragment.reset();
                    } else if (checkedId == ResourceIds.IdRes.rbDoodle && doodleFragment != null
                            && doodleFragment.isEditing()) {
                        doodleFragment.saveDoodle();
                        return;
                    }
                } else {
                    filterType = FilterCategoryFragment.selectedValue;
                }
                // resetToolSelection runs only when lastToolId names a button in the tool group.
                if (toolGroup.findViewById(lastToolId) != null) {
                    resetToolSelection();
                }
                musicSelecting = false;
                return;
            }
            // In the main panel, a preview longer than the limit shows dialog 2, which can still
            // export with trimming. Otherwise the export starts.
            if (maxExportDuration != 0 && maxExportDuration < playbackView.getDuration()) {
                onCreateDialog(2).show();
            } else {
                startExport();
            }
        }
    }

    private void startExport() {
        // A second request during an export is only logged.
        if (exporter != null) {
            Log.e("VideoEditActivity", "is exporting...." + exportPath);
        } else {
            playbackView.stop();
            if (musicPanel != null && musicPanel.isPlaying()) {
                musicPanel.stopAtStart();
            }
            // The first attempt uses the encoder mode from ContextHolder. exportListener may
            // switch to software and call prepareExportEditor again.
            hardwareEncode = ContextHolder.isHardwareEncode();
            prepareExportEditor();
            com.rd.ianalysis.Analytics.onEvent(this, "enterDerived", getString(ResourceIds.StringRes.save));
        }
    }

    /**
     * Builds the export editor, trims the timeline to the maximum duration and adds trailer and watermark.
     */
    final void prepareExportEditor() {
        exporter = new EnhanceVideoEditor(getApplicationContext());
        List<MediaObject> list = new EnhanceVideoEditor.MediaList();
        // The export gets the same layered list as the preview.
        collectExportMedia(list);
        EnhanceVideoEditor.prepareMediaList(list);
        int index = 0;
        int total = 0;
        // Walks the clips in order with a running total. Each clip that keeps the total within the
        // limit is added whole. The first clip that goes over is cut to the remaining time, but to
        // no less than its slot's duration, and the walk stops.
        while (true) {
            if (index >= addItems.size()) {
                index = 0;
                break;
            }
            MediaObject object = list.get(index);
            total = object.getDuration() + total;
            int minDuration;
            // For slots after the first, types 0, 8 and 9 leave the total alone, and other types
            // subtract the slot's duration from it.
            if (index > 0 && index < addItems.size()) {
                AddItem item = addItems.get(index);
                if (item.type != 8 && item.type != 9) {
                    if (item.type != 0) {
                        total -= item.duration;
                    }
                } else {
                    int itemDuration = item.duration;
                }
                minDuration = item.duration;
            } else {
                minDuration = 0;
            }
            if (total <= maxExportDuration || maxExportDuration <= 0) {
                exporter.addMediaObject(object);
                index++;
                continue;
            }
            // Example: limit 10000, clips of 6000 and 6000, slot 1 a transition of 1000. The
            // second clip makes the total 11000, so remaining = 6000 - 11000 + 10000 = 5000 and
            // the copy is cut to 5000 ms.
            MediaObject clip = object.copy();
            int remaining = object.getDuration() - total + maxExportDuration;
            int clipDuration = remaining >= minDuration ? remaining : minDuration;
            clip.setClipRange(clip.getClipStart(), clip.getClipStart() + clipDuration);
            clip.setTimelineRange(clip.getTimelineStart(), clip.getTimelineStart() + clipDuration);
            exporter.addMediaObject(clip);
            AddItem item = addItems.get(index);
            // The cut clip gets a new transition built from its slot's type and duration, joined
            // to the previous clip.
            if (index > 0 && item.type != 0 && item.type != -1) {
                AddItem transitionItem = new AddItem(item.type, item.duration);
                transitionItem.setMedia((ImageObject) list.get(index - 1), (ImageObject) clip, this);
                exporter.addMediaObject(transitionItem.transition);
            }
            break;
        }
        // When the loop ended without a cut, index is reset to 0 and every slot's transition is
        // added. After a cut, only the transitions before the cut clip are added.
        if (index == 0 && (total <= maxExportDuration || maxExportDuration <= 0)) {
            int last = addItems.size() - 1;
            for (int i = 1; i <= last; i++) {
                AddItem item = addItems.get(i);
                if (item.type != 0 && item.type != -1) {
                    exporter.addMediaObject(item.transition);
                }
            }
        } else {
            for (int i = 1; i < index; i++) {
                AddItem item = addItems.get(i);
                if (item.type != 0 && item.type != -1) {
                    exporter.addMediaObject(item.transition);
                }
            }
        }
        // From the rest of the list blend video, audio and animation objects are carried over
        // unconditionally; subtitle objects when they end within the limit, and the transition
        // tool's transitions. Clips and their AddItem transitions were handled above.
        for (MediaObject object : list) {
            if (!(object instanceof BlendVideoObject) && !(object instanceof AudioObject)
                    && !(object instanceof AnimationEffects)) {
                if (object instanceof SubtitleEffectsObject
                        && (maxExportDuration <= 0 || object.getTimelineEnd() <= maxExportDuration)
                        || object instanceof Transition && !mediaObjects.contains(object)) {
                    exporter.addMediaObject(object);
                }
                continue;
            }
            exporter.addMediaObject(object);
        }
        // The trailer image is used only when its file exists. Two animation effects (258 with the
        // negative head duration and 257 with the negative tail duration) are added, then a
        // looping static image over the tail.
        if (trailerConfig != null) {
            String imagePath = trailerConfig.imagePath;
            if (!TextUtils.isEmpty(imagePath) ? new File(imagePath).exists() : false) {
                ImageObject object = (ImageObject) EnhanceVideoEditor.createMediaObject(trailerConfig.imagePath);
                if (object != null) {
                    try {
                        AnimationEffects effects = new AnimationEffects(258, -trailerConfig.headDuration);
                        effects.setOffsets(trailerConfig.fadeDuration, 0);
                        exporter.addMediaObject(effects);
                        AnimationEffects tailEffects = new AnimationEffects(257, -trailerConfig.tailDuration);
                        exporter.addMediaObject(tailEffects);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The trailer image object is used only for its size and is released after the
                    // overlay is added.
                    SubtitleEffectsObject trailer = new SubtitleEffectsObject(trailerConfig.imagePath, object.getWidth(), object.getHeight());
                    trailer.setAnimation(MediaObject.AnimationType.MO_ANIMATION_TYPE_STATIC);
                    trailer.setTimelineRange(-trailerConfig.tailDuration, 0);
                    trailer.enableLoop();
                    trailer.setMode(1);
                    trailer.setOffsets(trailerConfig.fadeDuration, 0);
                    exporter.addMediaObject(trailer);
                    object.release();
                }
            }
        }
        // The watermark asset is copied to the cache, and its rect is either scaled and placed by
        // watermarkRect or put in a corner by watermarkPosition.
        if (exportConfig.enableWatermark) {
            String watermarkPath = copyAsset("watermark.png");
            if (watermarkPath != null) {
                ImageObject object = (ImageObject) EnhanceVideoEditor.createMediaObject(watermarkPath);
                if (object != null) {
                    int width = object.getWidth();
                    int height = object.getHeight();
                    Rect rect = new Rect();
                    int left;
                    int top;
                    // watermarkRect scales the image by right and bottom and places it at
                    // fractions left and top of the free space. Example: 200 by 100 scaled by 0.5
                    // gives 100 by 50, and in 1280 by 720 left 0.9 gives 1062 and top 0.1 gives
                    // 67.
                    if (exportConfig.watermarkRect != null) {
                        width = (int) (width * exportConfig.watermarkRect.right);
                        height = (int) (height * exportConfig.watermarkRect.bottom);
                        left = (int) ((exportSize.width - width) * exportConfig.watermarkRect.left);
                        top = (int) ((exportSize.height - height) * exportConfig.watermarkRect.top);
                    } else if (exportConfig.watermarkPosition == 0) {
                        top = exportSize.height - height;
                        left = 0;
                    } else if (exportConfig.watermarkPosition == 1) {
                        top = 0;
                        left = 0;
                    } else if (exportConfig.watermarkPosition == 3) {
                        left = exportSize.width - width;
                        top = 0;
                    } else if (exportConfig.watermarkPosition == 2) {
                        left = exportSize.width - width;
                        top = exportSize.height - height;
                    } else {
                        top = 0;
                        left = 0;
                    }
                    rect.set(left, top, left + width, top + height);
                    SubtitleEffectsObject watermark = new SubtitleEffectsObject(watermarkPath, width, height);
                    watermark.setRects(rect, rect, width, height);
                    watermark.setAnimation(MediaObject.AnimationType.MO_ANIMATION_TYPE_STATIC);
                    // The watermark's timeline range is set from minus the full preview duration
                    // to 0.
                    watermark.setTimelineRange(-playbackView.getDuration(), 0);
                    watermark.setMode(0);
                    exporter.addMediaObject(watermark);
                    object.release();
                }
            }
        }
        exporter.setFilterType(filterType);
        com.rd.xpk.editor.modal.VideoEncodeConfig config = new com.rd.xpk.editor.modal.VideoEncodeConfig();
        // A speed other than -1 is passed as an integer times one million; for example, 1.5
        // becomes 1500000.
        if (XpkSdk.getSpeed() != -1.0) {
            config.setOption11((int) (XpkSdk.getSpeed() * 1E06));
        }
        // A hardware failure recorded by ContextHolder forces software encoding and clears the
        // record.
        if (ContextHolder.hasHardwareEncodeFailed()) {
            hardwareEncode = false;
            ContextHolder.clearHardwareEncodeFailed();
        }
        ContextHolder.setExporting(true);
        config.setOption13(hardwareEncode);
        config.setOption14(hardwareEncode);
        // Record mode exports at 848 by 480 and 30 frames per second.
        if (recordMode) {
            config.setVideoSize(848, 480);
            config.setFrameRate(30);
        }
        // The output goes into the configured save folder, which is created if needed, or else to
        // the default export path.
        if (!TextUtils.isEmpty(savePath)) {
            PathUtil.ensureDir(new File(savePath));
            exportPath = PathUtil.createFilePath(savePath, "VIDEO", "mp4");
        } else {
            exportPath = PathUtil.getDefaultExportPath();
        }
        exporter.export(exportPath, config, exportListener, proportion);
    }

    @Override
    public final void dismissLoading() {
        DialogHelper.dismissLoading();
    }

    @Override
    public final EnhanceVideoEditor getEditor() {
        return playbackView != null ? playbackView.getEditor() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is forwarded to the fragment that started it, but only when that
        // fragment exists.
        if (requestCode == 119) {
            if (musicSelectFragment != null) {
                musicSelectFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 226) {
            if (musicPanel != null) {
                // A RESULT_OK (-1) from the music panel or the library releases the player and
                // clears the resume position before the fragment reloads the audio.
                if (resultCode == -1) {
                    playbackView.release();
                    resumePosition = -1;
                }
                musicPanel.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1000) {
            if (musicLibrary != null) {
                if (resultCode == -1) {
                    playbackView.release();
                    resumePosition = -1;
                }
                musicLibrary.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 156) {
            if (themeFragment != null) {
                themeFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 255) {
            if (transitionFragment != null) {
                transitionFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1) {
            // The clip editor has returned, so the landscape panel is reset and onResume rewinds
            // to the start.
            landscapePanel = 0;
            resumePosition = 0;
            // Changed clips replace all lists. needResize makes onReady fit the preview to the new
            // size, and the export size, proportion and default tool are set again before a full
            // reload.
            if (resultCode == -1) {
                needResize = true;
                mediaObjects.clear();
                imageObjects.clear();
                proportion = data.getFloatExtra("extra_media_proportion", 0.0F);
                mediaObjects = data.getParcelableArrayListExtra("extra_media_list");
                imageObjects = data.getParcelableArrayListExtra("extra_media_list");
                videoObs = data.getParcelableArrayListExtra("extra_mediaob_list");
                addItems = data.getParcelableArrayListExtra("extra_additem_list");
                proportionStatus = data.getIntExtra("edit_proportion_status", 0);
                rebuildAddItems();
                EnhanceVideoEditor.calculateOutputSize(mediaObjects, proportion, exportSize);
                playbackView.setProportion(proportion);
                applyConfigChange(true);
                reloadPlayer(false, false, null);
            } else {
                // The transitions stripped before the clip editor opened are appended again.
                rebuildAddItems();
                applyConfigChange(true);
            }
            startPlayback();
        }
    }

    @Override
    public final void setProgressHighlight(boolean highlight, RectF rect) {
        progressView.setHighlight(highlight, rect);
    }

    /**
     * Binds every AddItem to its neighbouring media and appends the resulting transitions to the media list.
     */
    private void rebuildAddItems() {
        // Item 0 is only indexed. Items 1 and later are bound to clips i-1 and i, and binding
        // stops as soon as fewer than two media exist.
        for (int i = 0; i < addItems.size(); i++) {
            if (i == 0) {
                addItems.get(i).setIndex(i);
            } else {
                if (mediaObjects.size() < 2) {
                    return;
                }
                addItems.get(i).setIndex(i);
                MediaObject previous = mediaObjects.get(i - 1);
                MediaObject current = mediaObjects.get(i);
                addItems.get(i).setMedia((ImageObject) previous, (ImageObject) current, this);
            }
        }
        ArrayList<MediaObject> list = new ArrayList<>();
        // Transitions are read for slots 1 to size - 1 before any are added, so three clips give
        // at most two transitions appended after them.
        for (int i = 1; i < mediaObjects.size(); i++) {
            if (addItems.get(i).transition != null) {
                list.add(addItems.get(i).transition);
            }
        }
        mediaObjects.addAll(list);
    }

    private MusicItem prepareSoundtrack(String dir, String title, String assetPath) {
        Resources resources = getResources();
        // The cache file is named after the asset's last path segment and copied again whenever
        // its length differs from the asset's.
        String path = PathUtil.getAssetCachePath(dir,
                assetPath.contains("/") ? assetPath.substring(assetPath.lastIndexOf("/") + 1, assetPath.length()) : assetPath);
        MusicItem musicItem;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (AssetUtils.getLength(resources.getAssets(), assetPath) != file.length()) {
                    AssetUtils.copy(resources.getAssets(), assetPath, file.getAbsolutePath());
                }
            } else {
                AssetUtils.copy(resources.getAssets(), assetPath, file.getAbsolutePath());
            }
            if (file.exists()) {
                musicItem = new MusicItem();
                musicItem.setAssetPath(assetPath);
                musicItem.setDuration((long) getMediaDuration(file.getAbsolutePath()));
                // The duration comes from MediaPlayer. Any read failure gives 0, and a negative
                // duration is clamped to 0.
                if (musicItem.getDuration() < 0L) {
                    musicItem.setDuration(0L);
                }
                musicItem.setPath(file.getAbsolutePath());
                musicItem.setName(title);
            } else {
                musicItem = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            musicItem = null;
        }
        return musicItem;
    }

    private String copyAsset(String assetName) {
        Resources resources = getResources();
        // Same copy-if-changed rule as prepareSoundtrack. The cached path is returned, or null
        // when the copy fails or the file is missing.
        String path = PathUtil.getAssetCachePath("", assetName);
        try {
            File file = new File(path);
            if (file.exists()) {
                if (AssetUtils.getLength(resources.getAssets(), assetName) != file.length()) {
                    AssetUtils.copy(resources.getAssets(), assetName, file.getAbsolutePath());
                }
            } else {
                AssetUtils.copy(resources.getAssets(), assetName, file.getAbsolutePath());
            }
            if (!file.exists()) {
                path = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    private static int getMediaDuration(String path) {
        // The player is always released in finally, and any failure to prepare returns 0.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Both dialogs hold the current orientation while shown (ticks 10), and dismissing either
        // one restarts the countdown.
        if (id == 1) {
            orientationTicks = 10;
            if (landscape) {
                setRequestedOrientation(6);
            } else {
                setRequestedOrientation(1);
            }
            dialog = DialogHelper.showAlert(this, "", getString(ResourceIds.StringRes.exitEditConfirm),
                    getString(ResourceIds.StringRes.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {}
            }, getString(ResourceIds.StringRes.confirm), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {
                    // Confirming exit sets result code 0 and finishes without returning any lists.
                    VideoEditActivity.this.setResult(0);
                    VideoEditActivity.this.finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface di) {
                    VideoEditActivity.this.orientationTicks = 0;
                    VideoEditActivity.this.startAutoHideTimer();
                }
            });
        } else if (id == 2) {
            orientationTicks = 10;
            if (landscape) {
                setRequestedOrientation(6);
            } else {
                setRequestedOrientation(1);
            }
            dialog = DialogHelper.showAlert(this, "",
                    getString(ResourceIds.StringRes.exceedDuration, Integer.valueOf(maxExportDuration / 1000)),
                    getString(ResourceIds.StringRes.notNow), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {}
            }, getString(ResourceIds.StringRes.exportAnyway), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {
                    VideoEditActivity.this.startExport();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface di) {
                    VideoEditActivity.this.orientationTicks = 0;
                    VideoEditActivity.this.startAutoHideTimer();
                }
            });
        }
        return dialog;
    }

    @Override
    public final Object retainObject() {
        AudioState state;
        // Recreation for orientationMode retains nothing. Otherwise the lists go back into the
        // launching intent with transitions removed, and the audio state is returned for
        // loadEditData.
        if (recreating) {
            state = null;
        } else {
            // retainedForConfig keeps onDestroy from recycling the timeline state the new instance
            // still needs.
            retainedForConfig = true;
            AudioObject audio = TimelineState.getInstance().getBackgroundAudio();
            Intent intent = getIntent();
            intent.putExtra("extra_additem_list", addItems);
            ArrayList<MediaObject> list = new ArrayList<>();
            for (MediaObject object : mediaObjects) {
                if (object != null) {
                    if (object instanceof Transition) {
                        list.add(object);
                    }
                    object.resetSortWeight();
                }
            }
            for (MediaObject object : list) {
                mediaObjects.remove(object);
            }
            intent.putExtra("extra_media_list", mediaObjects);
            intent.putExtra("extra_mediaob_list", videoObs);
            intent.putExtra("edit_proportion_status", proportionStatus);
            intent.putExtra("extra_media_proportion", proportion);
            intent.putExtra("xpk_all_media_mute", allMediaMute);
            // The background audio and the auto-music flag travel together; the flag is stored in
            // the mute field.
            state = new AudioState(audio, autoMusic);
        }
        return state;
    }

    @Override
    public final boolean isAllMediaMute() {
        return allMediaMute;
    }

    /**
     * Holder passed across recreation: the background audio and the autoMusic value, which
     * loadEditData restores.
     */
    private final class AudioState {
        AudioObject audio;
        boolean mute;

        public AudioState(AudioObject audio, boolean mute) {
            this.audio = audio;
            this.mute = mute;
        }
    }
}
