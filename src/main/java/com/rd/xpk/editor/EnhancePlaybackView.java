/*
 * A GL surface view that plays a list of media clips and audio tracks through an
 * EnhanceVideoEditor it builds itself. Clips and settings are first stored in the view.
 * prepareEditor creates a new editor only once the surface exists and at least one clip is stored,
 * copies everything into it and starts an asynchronous prepare. Calls to play, pause or seekTo
 * made before preparation are recorded as pending and replayed in onEditorPrepared. Losing the
 * surface tears the editor down, and a new surface rebuilds it from the stored lists. While
 * playing, progress goes to the PlaybackListener every 40 ms, and audio focus changes pause or
 * resume playback.
 */
package com.rd.xpk.editor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.util.EditorUtils;
import com.rd.xpk.editor.util.NativeLoader;
import com.rd.xpk.view.GL2ViewBase;

import java.util.ArrayList;

public class EnhancePlaybackView extends GL2ViewBase {

    /**
     * Built by prepareEditor. It is null until then and after each teardown, and every call is
     * guarded on it.
     */
    private EnhanceVideoEditor editor;

    /**
     * Requests that arrived before preparation; onEditorPrepared consumes them.
     */
    private boolean pendingPause;
    private boolean pendingStart;
    private boolean muted;
    protected PlaybackListener listener;

    private boolean prepared;

    private boolean surfaceReady;
    /**
     * True from editor.prepare until the prepared or error callback; together with releasing, it
     * keeps prepareEditor from starting a second build.
     */
    private boolean loading;

    /**
     * Milliseconds to seek to once prepared; -1 means none.
     */
    private int pendingSeek = -1;
    private float playbackSpeed = 0;
    private float proportion;
    private int filterType;

    private boolean releasing;
    @SuppressWarnings("deprecation")
    private AudioManager audioManager;

    private SurfaceRenderer renderer;
    private EnhanceVideoEditor.EditorListener editorListener;
    private int renderMode;
    /**
     * Source copies of the clips and audio that outlive each editor, so prepareEditor can rebuild
     * one from them.
     */
    private EnhanceVideoEditor.MediaList mediaList;
    private ArrayList<AudioObject> audioList;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Set by the error callback; onPlaybackCompleted then skips its final progress report.
     */
    protected boolean hasError;

    @SuppressWarnings("deprecation")
    public EnhancePlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaList = new EnhanceVideoEditor.MediaList();
        audioList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager = context.getSystemService(AudioManager.class);
        } else {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Width / height of the output, 0 for the first clip's; used by the next prepare.
     */
    public final void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /**
     * The colour filter; applied at once when an editor exists.
     */
    public final void setFilterType(int filterType) {
        this.filterType = filterType;
        if (editor != null) {
            editor.setFilterType(filterType);
        }
    }

    /**
     * Only stored here; the value reaches the editor at the next prepareEditor, not the current
     * editor.
     */
    public final void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public final void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public final void setEditorListener(EnhanceVideoEditor.EditorListener editorListener) {
        this.editorListener = editorListener;
    }

    public final void setMuted(boolean muted) {
        // Before preparation, the value is only stored and passed to the next prepare.
        this.muted = muted;
        if (prepared && editor != null) {
            editor.setMute(muted);
        }
    }

    /**
     * The stored list loses the clip too, so an editor rebuilt with a new surface leaves it out.
     */
    public final boolean removeMediaAt(int index) {
        if (editor != null) {
            // The editor is asked first, and mediaList changes only if that succeeds. With no
            // editor, nothing is removed.
            return editor.removeMediaAt(index) && mediaList.remove(index) != null;
        } else {
            return false;
        }
    }

    /**
     * The stored list changes even without an editor, so the next build includes the audio, yet
     * the method returns false in that case.
     */
    public final boolean setAudioObject(AudioObject object, boolean clearOld) {
        if (clearOld) {
            audioList.clear();
        }
        if (object != null) {
            audioList.add(object);
        }
        if (editor != null) {
            boolean result = editor.setAudioObject(object, clearOld);
            return result;
        } else {
            return false;
        }
    }

    public final boolean addMediaObject(MediaObject object) {
        // Clips are accepted only before preparation and go to the stored list; a prepared editor
        // never receives them this way.
        if (!prepared && object != null) {
            return mediaList.addMediaObject(object);
        } else {
            return false;
        }
    }

    /**
     * isSeek true skips the audio focus, screen-on, progress and volume setup; onEditorPrepared
     * uses this for the brief start it does before a seek. Without a prepared editor, the start is
     * marked pending and a build is attempted.
     */
    private void startPlayback(final boolean isSeek) {
        try {
            if (prepared && editor != null) {
                if (!isSeek) {
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    setKeepScreenOn(true);
                    removeCallbacks(progressUpdater);
                    post(progressUpdater);
                    setStreamVolumeControl(AudioManager.STREAM_MUSIC);
                }
                if (!this.isPlaying()) {
                    editor.start();
                }
            } else {
                pendingStart = true;
                prepareEditor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final void seekTo(int msec) {
        // The target is held in pendingSeek until onEditorPrepared applies it.
        if (!prepared) {
            prepareEditor();
            pendingSeek = msec;
        } else if (prepared && editor != null) {
            editor.seekTo(msec);
        }
    }

    @Override
    public final void onRenderPause() {
    }

    @Override
    public final void onRenderResume() {
    }

    public final void resumeRendering() {
        if (renderer != null) {
            renderer.setClearOnDraw();
        }
    }

    public final void play() {
        startPlayback(false);
    }

    public final boolean isPlaying() {
        if (editor != null) {
            return editor.isPlaying();
        } else {
            return false;
        }
    }

    public final void pause() {
        // Noted as pending and applied by onEditorPrepared.
        if (!prepared) {
            prepareEditor();
            pendingPause = true;
        } else if (prepared && editor != null) {
            editor.pause();
            removeCallbacks(progressUpdater);
            setKeepScreenOn(false);
            pendingPause = false;
        }
    }

    public final void stop() {
        if (prepared && editor != null) {
            editor.stop();
        }
        // Progress, screen-on and volume keys are reset even when nothing was prepared.
        removeCallbacks(progressUpdater);
        setKeepScreenOn(false);
        setStreamVolumeControl(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    public final void release() {
        // Drops every stored clip and audio track, so a new surface builds nothing until clips are
        // added again. Listeners are kept.
        mediaList.recycle();
        mediaList.clear();
        audioList.clear();
        removeCallbacks(progressUpdater);
        stopEditor(false);
    }

    private void stopEditor(boolean destroy) {
        // Uses the same lock as onEditorPrepared and surfaceCreated. releasing is raised only for
        // the length of this block.
        synchronized (this) {
            releasing = true;
            hasError = false;
            if (editor != null) {
                if (editor.isPlaying()) {
                    editor.stop();
                }
                editor.reset();
                editor.release();
                editor = null;
                removeCallbacks(progressUpdater);
                prepared = false;
                loading = false;
            }
            // Only destroy passes true, which drops both listeners so later callbacks find none.
            if (destroy) {
                listener = null;
                editorListener = null;
            }
            setKeepScreenOn(false);
            releasing = false;
            releaseAudioFocus();
        }
    }

    public final int getCurrentPosition() {
        if (prepared && editor != null) {
            return editor.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public final int getDuration() {
        if (editor != null) {
            return editor.getDuration();
        } else {
            return 0;
        }
    }

    public final EnhanceVideoEditor getEditor() {
        return editor;
    }

    /**
     * Unless an error was seen, a last report at the full duration comes before onCompleted.
     * Progress updates stop afterwards.
     */
    protected final void onPlaybackCompleted() {
        if (listener != null) {
            if (!hasError) {
                listener.onProgress(this, getDuration());
            }
            listener.onCompleted(this);
        }
        removeCallbacks(progressUpdater);
        setStreamVolumeControl(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    private void setStreamVolumeControl(int streamType) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setVolumeControlStream(streamType);
        }
    }

    /**
     * Runs pending requests in this order: seek, start, pause, then onReady. A pending seek starts
     * the editor with isSeek true, pauses it and then seeks; that pause also clears pendingPause.
     */
    protected final void onEditorPrepared() {
        synchronized (this) {
            prepared = true;
            loading = false;
            if (pendingSeek >= 0) {
                startPlayback(true);
                pause();
                seekTo(pendingSeek);
                pendingSeek = -1;
            }
            if (pendingStart) {
                pendingStart = false;
                startPlayback(false);
            }
            if (pendingPause) {
                pause();
            }
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    public final void destroy() {
        // stop and release already tear the editor down. The final stopEditor(true) also drops the
        // listeners before the renderer is released.
        stop();
        release();
        stopEditor(true);
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        System.gc();
    }

    @Override
    protected final void onGlInit() {
        // Fails before any GL setup when the native library isn't loaded.
        if (!NativeLoader.isLoaded()) {
            throw new RuntimeException("Xpk SDK not initialized!");
        }
        initEgl();
        if (EditorUtils.isJellyBeanMr2OrLater()) {
            setColorBits(8, 8, 8);
        } else {
            setColorBits(5, 6, 5);
        }
        renderer = new SurfaceRenderer(this);
        setSurfaceRenderer(renderer);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Set before prepareEditor, which refuses to build without a surface; clips added earlier
        // are built now.
        surfaceReady = true;
        synchronized (this) {
            this.prepareEditor();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        surfaceReady = false;
        // The editor never outlives its surface. Stored clips and audio remain, so the next
        // surfaceCreated rebuilds it.
        stopEditor(false);
    }

    private boolean prepareEditor() {
        // No build happens without a surface or clips, or while one is loading or being torn down.
        // Pending flags set by the caller stay until a later build succeeds.
        if (!surfaceReady || mediaList.size() <= 0 || loading || releasing) {
            return false;
        }
        if (editorListener != null) {
            editorListener.onStateChanged(2, null);
        }
        // Any previous editor is torn down first, so at most one exists at a time.
        stopEditor(false);

        editor = new EnhanceVideoEditor(getContext());
        editor.setOnPreparedListener(new EnhanceVideoEditor.OnPreparedListener() {
            @Override
            public void onPrepared() {
                onEditorPrepared();
            }
        });
        editor.setOnSizeChangedListener(new EnhanceVideoEditor.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                if (renderer != null) {
                    // The zoom is the video's aspect ratio; for example, 1280x720 gives about
                    // 1.78.
                    renderer.setZoom((float) videoWidth / (float) videoHeight);
                }
            }
        });
        editor.setOnCompletionListener(new EnhanceVideoEditor.OnCompletionListener() {
            @Override
            public void onCompletion() {
                onPlaybackCompleted();
            }
        });
        editor.setOnErrorListener(new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                loading = false;
                hasError = true;
                removeCallbacks(progressUpdater);
                // The error counts as handled only when a listener exists and returns true.
                return listener != null &&
                        listener.onError(what, extra);
            }
        });
        editor.setEditorListener(editorListener);
        EnhanceVideoEditor.prepareMediaList(mediaList);
        // Each stored clip and audio track is added to the new editor; the view keeps its own
        // lists.
        for (int i = 0; i < mediaList.size(); i++) {
            editor.addMediaObject(mediaList.get(i));
        }
        for (AudioObject object : audioList) {
            editor.addAudioObject(object);
        }
        editor.setRenderer(renderer);
        editor.setRenderMode(renderMode);
        editor.setProportion(proportion);
        editor.setFilterType(filterType);

        final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // muted and playbackSpeed are read from the view at this moment.
        editor.prepare(muted, playbackSpeed, isKitKatOrLater ? 30 : 20);
        loading = true;
        // prepared stays false until onPrepared runs, so calls made in the meantime are queued as
        // pending.
        prepared = false;
        return true;
    }

    private void releaseAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before reporting, every 40 ms, until its callbacks are removed or
            // the listener is null.
            if (listener != null) {
                postDelayed(this, 40);
                listener.onProgress(EnhancePlaybackView.this, getCurrentPosition());
            }
        }
    };

    @SuppressWarnings("deprecation")
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every kind of loss pauses playback, and only a permanent loss also abandons focus. A
            // gain resumes through play, even if playback had been paused by a call to pause.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (isPlaying()) {
                    pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                play();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isPlaying()) {
                    pause();
                }
                releaseAudioFocus();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (isPlaying()) {
                    pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
    };

    /**
     * This view calls onReady after each prepare, onProgress every 40 ms while playing and once at
     * completion, and onError with the editor's codes.
     */
    public interface PlaybackListener {

        void onReady(EnhancePlaybackView playbackView);

        void onProgress(EnhancePlaybackView playbackView, int position);

        boolean onError(int what, int extra);

        void onCompleted(EnhancePlaybackView playbackView);
    }
}
