package com.rd.xpkuisdk;

import android.graphics.RectF;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;

import java.util.List;

/**
 * The editor screen as its panels see it: the preview's playback, the clips and the engine. The
 * panels cast their activity to it.
 */
public interface EditorCallback2 {

    /** Plays the given list in place of the composition, keeping the timeline limit. */
    void applyMediaList(List<MediaObject> list);

    /** Rebuilds the preview; with audioOnly only its audio objects are replaced. */
    void reloadPlayback(boolean audioOnly);

    /** Starts or continues playback. */
    void startPlayback();

    /** Pauses playback and shows the play icon. */
    void showPausedState();

    void seekTo(int position);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    EnhanceVideoEditor getEditor();

    /** Applies the filter of this id to the preview. */
    void applyFilter(int filterId);

    void addPlaybackListener(PlayerListener listener);

    void removePlaybackListener(PlayerListener listener);

    /** The clips without the transitions appended to them. */
    List<ImageObject> getImageObjects();

    void dismissLoading();

    /** Stops playback and moves the seek bar back to 0. */
    void stopPlayback();

    boolean isAllMediaMute();

    /** Follows the preview's playback. */
    interface PlayerListener {
        void onPrepared();

        void onCompleted();

        void onProgress(int position, int duration);
    }

    /** Marks part of the preview, such as a theme title the user can tap. */
    interface ProgressCallback {
        void setProgressHighlight(boolean highlight, RectF rect);
    }
}
