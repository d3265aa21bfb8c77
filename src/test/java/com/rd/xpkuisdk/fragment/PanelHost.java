/*
 * Stands in for the editor preview in fragment tests: an Activity whose only view is an empty
 * FrameLayout with id CONTAINER. Its EditorCallback2 methods record what the panels ask of it.
 * Calls that change playback add a string to calls, such as "apply", "play", "pause" or "reload "
 * followed by the flag. The fields filter, position, playing, highlight and applied keep the last
 * value set. Tests read these public fields directly and may also set them, playing for example,
 * to steer what the panels see.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the editor's panels: the preview as EditorCallback2 shows it, recording what the
 * panels ask of it.
 */
public class PanelHost extends Activity implements EditorCallback2, EditorCallback2.ProgressCallback {
    /**
     * Id given to the root FrameLayout in onCreate; tests add fragments to it, and after recreate
     * the system finds the fragment under it again.
     */
    public static final int CONTAINER = 0x7f0affff;
    /**
     * Calls in the order they arrive; tests check it with contains, so repeats and order are not
     * checked.
     */
    public final List<String> calls = new ArrayList<String>();
    /**
     * Listeners the panels add; tests call onProgress on them directly to act as the player.
     */
    public final List<PlayerListener> listeners = new ArrayList<PlayerListener>();
    public final List<ImageObject> clips = new ArrayList<ImageObject>();
    public List<MediaObject> applied;
    /**
     * -1 means applyFilter has not been called, since 0 is a real value sent by "none".
     */
    public int filter = -1;
    public int position;
    /**
     * Length returned by getDuration; nothing in this class changes it.
     */
    public int duration = 10000;
    public boolean playing;
    public boolean highlighted;
    public RectF highlight;
    /**
     * Stays null unless a test sets it; getEditor returns it as it is.
     */
    public EnhanceVideoEditor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(CONTAINER);
        setContentView(root);
    }

    @Override public void applyMediaList(List<MediaObject> list) { applied = list; calls.add("apply"); }
    @Override public void reloadPlayback(boolean audioOnly) { calls.add("reload " + audioOnly); }
    @Override public void startPlayback() { playing = true; calls.add("play"); }
    @Override public void showPausedState() { playing = false; calls.add("pause"); }
    @Override public void seekTo(int position) { this.position = position; }
    @Override public int getCurrentPosition() { return position; }
    @Override public int getDuration() { return duration; }
    @Override public boolean isPlaying() { return playing; }
    @Override public EnhanceVideoEditor getEditor() { return editor; }
    @Override public void applyFilter(int filter) { this.filter = filter; }
    @Override public void addPlaybackListener(PlayerListener listener) { listeners.add(listener); }
    @Override public void removePlaybackListener(PlayerListener listener) { listeners.remove(listener); }
    @Override public List<ImageObject> getImageObjects() { return clips; }
    @Override public void dismissLoading() { }
    /**
     * Clears playing like showPausedState does, but adds nothing to calls.
     */
    @Override public void stopPlayback() { playing = false; }
    @Override public boolean isAllMediaMute() { return false; }
    @Override public void setProgressHighlight(boolean highlight, RectF rect) { highlighted = highlight; this.highlight = rect; }
}
