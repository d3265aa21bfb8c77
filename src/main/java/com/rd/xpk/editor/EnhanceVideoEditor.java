package com.rd.xpk.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.AudioInfo;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BlendVideoObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.MediaObjectGroup;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VideoEncodeConfig;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.util.Logger;
import com.rd.xpk.editor.util.NativeLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor over the native engine: it holds the media of one timeline, places the clips, runs
 * the playback clock and hands snapshot and export work to the engine. Listeners are called on
 * the main looper.
 */
public class EnhanceVideoEditor {

    private static final int KIND_AUDIO = 0;
    private static final int KIND_VIDEO = 1;
    private static final int KIND_IMAGE = 2;
    private static final int IMAGE_DURATION = 4000;
    /** Long side of the output when no encoder size is given (the encoder's default 640x360). */
    private static final int DEFAULT_LONG_SIDE = 640;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;

    static {
        // The engine's natives below need the libraries before any call, as in SurfaceRenderer.
        NativeLoader.loadLibraries();
    }

    private static native int native_probe(String path, int[] info);

    private native int native_export(String source, String target, int durationMs, int width, int height);

    /**
     * Loads the engine. The versions and package name identify the host app to the engine.
     */
    public static void init(Context context, String sdkVersion, String appVersion, String packageName, String extra) {
        NativeLoader.loadLibraries();
        Logger.info("EnhanceVideoEditor", "init " + sdkVersion + " for " + packageName + " " + appVersion);
    }

    /**
     * Probes a file and returns its duration in ms (an image counts 4000), or a value <= 0 when
     * the file is not media. Fills the video size into config and rate, channels and bitrate into
     * audioInfo (values 1, 2 and 5); either may be null.
     */
    public static int probe(String path, VideoEncodeConfig config, AudioInfo audioInfo) {
        int[] info = new int[7];
        int duration = probeMedia(path, info);
        if (duration > 0 && config != null) {
            config.setVideoSize(info[0], info[1]);
        }
        if (duration > 0 && audioInfo != null) {
            audioInfo.getValues()[1] = info[3];
            audioInfo.getValues()[2] = info[4];
            audioInfo.getValues()[5] = info[5];
        }
        return duration;
    }

    /**
     * info: [0] width, [1] height, [2] kind, [3] sample rate, [4] channels, [5] bitrate,
     * [6] rotation. The engine knows the files it wrote and MPEG audio; other files are read
     * through the platform's retriever, and images by their bounds.
     */
    private static int probeMedia(String path, int[] info) {
        if (path == null) {
            return -1;
        }
        int duration = native_probe(path, info);
        if (duration > 0) {
            return duration;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info[2] = info[0] > 0 || "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                    ? KIND_VIDEO : KIND_AUDIO;
            info[3] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            info[5] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info[6] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        if (duration > 0) {
            return duration;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            info[0] = options.outWidth;
            info[1] = options.outHeight;
            info[2] = KIND_IMAGE;
            return IMAGE_DURATION;
        }
        return -1;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A VideoObject, ImageObject or AudioObject for the file, or null when it is not media.
     */
    public static MediaObject createMediaObject(String path) {
        int[] info = new int[7];
        int duration = probeMedia(path, info);
        if (duration <= 0) {
            return null;
        }
        if (info[2] == KIND_VIDEO) {
            VideoObject video = new VideoObject(path, duration, info[0], info[1]);
            if (info[6] != 0) {
                video.setRotation(info[6]);
            }
            return video;
        } else if (info[2] == KIND_IMAGE) {
            return new ImageObject(path, 0, info[0], info[1]);
        }
        return new AudioObject(path, duration);
    }

    private static boolean isClip(MediaObject object) {
        return object instanceof MediaObjectGroup
                || (object instanceof ImageObject && !(object instanceof SubtitleEffectsObject));
    }

    /**
     * Places the clips that have no timeline range back to back, in list order. A transition
     * overlaps the clips on each side by its duration, so it takes that much off the timeline. A
     * transition linked to a clip as its in-transition sits at that clip's start, wherever it is
     * in the list (the editor appends them after the clips).
     */
    public static void prepareMediaList(List<MediaObject> list) {
        int position = 0;
        for (MediaObject object : list) {
            Transition linked = object instanceof ImageObject ? linkedTransition(list, (ImageObject) object) : null;
            if (object instanceof Transition) {
                if (!isLinked(list, (Transition) object)) {
                    int overlap = Math.min(position, object.getDuration());
                    position -= overlap;
                    object.setTimelineRange(position, position + overlap);
                }
            } else if (isClip(object)) {
                if (object.getTimelineStart() <= 0 && object.getTimelineEnd() <= 0) {
                    if (linked != null) {
                        position -= Math.min(position, linked.getDuration());
                    }
                    object.setTimelineRange(position, position + object.getDuration());
                }
                if (linked != null) {
                    int start = object.getTimelineStart();
                    linked.setTimelineRange(start, start + Math.min(start, linked.getDuration()));
                }
                position = Math.max(position, object.getTimelineEnd());
            }
        }
    }

    /** The transition of the list that the clip names as its in-transition, or null. */
    private static Transition linkedTransition(List<MediaObject> list, ImageObject clip) {
        int id = clip.getInTransitionId();
        if (id != 0) {
            for (MediaObject object : list) {
                if (object instanceof Transition && object.getNativeId() == id) {
                    return (Transition) object;
                }
            }
        }
        return null;
    }

    private static boolean isLinked(List<MediaObject> list, Transition transition) {
        for (MediaObject object : list) {
            if (object instanceof ImageObject && isClip(object)
                    && ((ImageObject) object).getInTransitionId() == transition.getNativeId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The output size for the clips: proportion is width / height, or 0 for the first clip's
     * aspect. The long side is 640 and both sides are even.
     */
    public static void calculateOutputSize(List<MediaObject> list, float proportion, OutputSize out) {
        outputSize(list, proportion, DEFAULT_LONG_SIDE, out);
    }

    private static void outputSize(List<MediaObject> list, float proportion, int longSide, OutputSize out) {
        float aspect = proportion;
        for (int i = 0; aspect <= 0 && list != null && i < list.size(); i++) {
            if (isClip(list.get(i)) && list.get(i) instanceof ImageObject) {
                aspect = ((ImageObject) list.get(i)).getAspectRatio();
            }
        }
        if (!(aspect > 0) || Float.isInfinite(aspect)) {
            aspect = 16 / 9f;
        }
        if (aspect >= 1) {
            out.width = longSide;
            out.height = Math.round(longSide / aspect / 2) * 2;
        } else {
            out.height = longSide;
            out.width = Math.round(longSide * aspect / 2) * 2;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaList mediaList = new MediaList();
    private final ArrayList<AudioObject> audioList = new ArrayList<AudioObject>();
    private OnPreparedListener preparedListener;
    private OnSizeChangedListener sizeChangedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private EditorListener editorListener;
    private SurfaceRenderer renderer;
    private int renderMode;
    private boolean muted;
    private int filterType;
    private float speed = 1;
    private float proportion;
    private final OutputSize size = new OutputSize();

    private int state = STATE_IDLE;
    private int basePosition;
    private long startedAt;
    private volatile boolean cancelled;
    private EncodeListener encodeListener;

    public EnhanceVideoEditor(Context context) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setEditorListener(EditorListener listener) {
        editorListener = listener;
    }

    /**
     * Adds a clip, transition, effect or overlay; audio goes to the audio track.
     */
    public boolean addMediaObject(MediaObject object) {
        if (object instanceof AudioObject) {
            return addAudioObject((AudioObject) object);
        }
        return mediaList.addMediaObject(object);
    }

    public boolean addAudioObject(AudioObject object) {
        return object != null && !audioList.contains(object) && audioList.add(object);
    }

    public boolean setAudioObject(AudioObject object, boolean clearOld) {
        if (clearOld) {
            audioList.clear();
        }
        return object == null || addAudioObject(object);
    }

    public boolean removeMediaAt(int index) {
        if (index < 0 || index >= mediaList.size()) {
            return false;
        }
        mediaList.remove(index);
        return true;
    }

    /**
     * The added object (media or audio) whose native id is the one given, or null.
     */
    public MediaObject getMediaObject(int nativeId) {
        if (nativeId == 0) {
            return null;
        }
        for (MediaObject object : mediaList) {
            if (object.getNativeId() == nativeId) {
                return object;
            }
        }
        for (MediaObject object : audioList) {
            if (object.getNativeId() == nativeId) {
                return object;
            }
        }
        return null;
    }

    public void setRenderer(SurfaceRenderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    /**
     * Width / height of the output, 0 for the first clip's aspect.
     */
    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /**
     * The colour filter applied to the export.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Lays the media out for an output of the given size: places the clips and lets every object
     * fit itself (transitions trim their windows).
     */
    private void layout(int width, int height) {
        prepareMediaList(mediaList);
        for (MediaObject object : new ArrayList<MediaObject>(mediaList)) {
            object.prepare(width, height, this);
        }
    }

    /**
     * Prepares at once; false without media.
     */
    public boolean prepare() {
        if (mediaList.isEmpty()) {
            return false;
        }
        outputSize(mediaList, proportion, DEFAULT_LONG_SIDE, size);
        layout(size.width, size.height);
        state = STATE_PREPARED;
        return true;
    }

    /**
     * Prepares on the main looper: reports the output size, then onPrepared, or onError(-1, 0)
     * when there is nothing to play.
     */
    public void prepare(final boolean mute, float playbackSpeed, int fps) {
        muted = mute;
        speed = playbackSpeed > 0 ? playbackSpeed : 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!prepare()) {
                    if (errorListener != null) {
                        errorListener.onError(-1, 0);
                    }
                    return;
                }
                if (sizeChangedListener != null) {
                    sizeChangedListener.onSizeChanged(size.width, size.height);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    /**
     * The timeline length: the end of the last placed clip or overlay.
     */
    public int getDuration() {
        int duration = 0;
        for (MediaObject object : mediaList) {
            duration = Math.max(duration, isClip(object) || object instanceof BlendVideoObject
                    || object instanceof AnimationEffects ? object.getTimelineEnd() : 0);
        }
        return duration;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        if (state != STATE_PLAYING) {
            return basePosition;
        }
        long played = (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return (int) Math.min(getDuration(), basePosition + played);
    }

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) {
                return;
            }
            int position = getCurrentPosition();
            if (position >= getDuration()) {
                basePosition = getDuration();
                state = STATE_COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            } else {
                handler.postDelayed(this, Math.max(1, (long) ((getDuration() - position) / speed)));
            }
        }
    };

    public void start() {
        if (state == STATE_IDLE || state == STATE_PLAYING) {
            return;
        }
        if (state == STATE_COMPLETED) {
            basePosition = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        state = STATE_PLAYING;
        handler.removeCallbacks(clock);
        handler.post(clock);
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            basePosition = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(clock);
        }
    }

    public void seekTo(int msec) {
        basePosition = Math.max(0, Math.min(msec, getDuration()));
        startedAt = SystemClock.uptimeMillis();
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        if (state == STATE_PLAYING) {
            handler.removeCallbacks(clock);
            handler.post(clock);
        }
    }

    public void stop() {
        handler.removeCallbacks(clock);
        basePosition = 0;
        if (state != STATE_IDLE) {
            state = STATE_PREPARED;
        }
    }

    /**
     * Drops the media; the objects themselves stay usable.
     */
    public void reset() {
        stop();
        state = STATE_IDLE;
        mediaList.clear();
        audioList.clear();
    }

    public void release() {
        reset();
        renderer = null;
    }

    /**
     * Draws the frame at the timeline position into bitmap. Without a frame the bitmap is filled
     * black and false is returned.
     */
    public boolean getSnapshot(int positionMs, Bitmap bitmap) {
        ImageObject clip = null;
        for (MediaObject object : mediaList) {
            if (isClip(object) && object instanceof ImageObject && (clip == null
                    || object.getTimelineStart() <= positionMs && positionMs < object.getTimelineEnd())) {
                clip = (ImageObject) object;
            }
        }
        Bitmap frame = null;
        if (clip instanceof VideoObject) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(clip.getPath());
                long at = Math.max(0, positionMs - clip.getTimelineStart()) + clip.getClipStart();
                frame = retriever.getFrameAtTime(at * 1000);
            } catch (RuntimeException e) {
                frame = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing to release
                }
            }
        } else if (clip != null && clip.getPath() != null) {
            frame = decode(clip.getPath(), null);
        }
        if (frame == null) {
            bitmap.eraseColor(Color.BLACK);
            return false;
        }
        new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        return true;
    }

    /**
     * Exports the timeline to path at the default output size. listener hears onStart, then
     * onProgress (0-100), then onEnd with a result >= 0 on success.
     */
    public void export(String path, final ExportListener listener) {
        final OutputSize out = new OutputSize();
        outputSize(mediaList, proportion, DEFAULT_LONG_SIDE, out);
        encode(path, out, new EncodeListener() {
            @Override
            public void onStart() {
                listener.onStart(EnhanceVideoEditor.this);
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(Math.round(progress * 100));
            }

            @Override
            public void onCancelled() {
                listener.onEnd(EnhanceVideoEditor.this, -2);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onEnd(boolean success) {
                listener.onEnd(EnhanceVideoEditor.this, success ? 0 : -1);
            }
        });
    }

    /**
     * Exports with the encoder's settings; the long side comes from config and the aspect from
     * proportion (0 for the first clip's).
     */
    public void export(String path, VideoEncodeConfig config, EncodeListener listener, float proportion) {
        OutputSize out = new OutputSize();
        outputSize(mediaList, proportion, Math.max(config.getVideoWidth(), config.getVideoHeight()), out);
        encode(path, out, listener);
    }

    public void cancel() {
        cancelled = true;
    }

    private void encode(final String path, final OutputSize out, final EncodeListener listener) {
        cancelled = false;
        layout(out.width, out.height);
        encodeListener = listener;
        // The engine stand-in writes the first video clip (else the first image) as the output.
        ImageObject clip = null;
        for (MediaObject object : mediaList) {
            if (object instanceof VideoObject && !(clip instanceof VideoObject)
                    || clip == null && isClip(object) && object instanceof ImageObject) {
                clip = (ImageObject) object;
            }
        }
        final String source = clip == null ? null : clip.getPath();
        final int duration = getDuration();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread("export") {
            @Override
            public void run() {
                final int result = source == null ? -1 : native_export(source, path, duration, out.width, out.height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == -2) {
                            listener.onCancelled();
                            return;
                        }
                        if (result >= 0) {
                            listener.onSuccess();
                        }
                        listener.onEnd(result >= 0);
                    }
                });
            }
        }.start();
    }

    /**
     * Called by the engine while it encodes; false stops it.
     */
    @SuppressWarnings("unused")
    private boolean onEncodeProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (encodeListener != null) {
                    encodeListener.onProgress(percent / 100f);
                }
            }
        });
        return !cancelled;
    }

    /**
     * The media of a timeline, in order. It holds the objects themselves, not copies.
     */
    public static class MediaList extends ArrayList<MediaObject> {

        public boolean addMediaObject(MediaObject object) {
            return object != null && add(object);
        }

        /**
         * Gives up the list's hold on the objects' engine state; the objects stay usable and may
         * be added again.
         */
        public void recycle() {
            for (MediaObject object : this) {
                object.reset();
            }
        }
    }

    public static final class OutputSize {
        public int width;
        public int height;
    }

    public interface EditorListener {
        void onStateChanged(int state, Object data);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    /**
     * Export of a merged timeline; result >= 0 means success.
     */
    public interface ExportListener {
        void onStart(EnhanceVideoEditor editor);

        void onProgress(int progress);

        void onEnd(EnhanceVideoEditor editor, int result);
    }

    /**
     * Export with encoder settings: onStart, onProgress (0-1), then onCancelled, or onSuccess
     * followed by onEnd(true), or onEnd(false) on failure.
     */
    public interface EncodeListener {
        void onStart();

        void onProgress(float progress);

        void onCancelled();

        void onSuccess();

        void onEnd(boolean success);
    }
}
