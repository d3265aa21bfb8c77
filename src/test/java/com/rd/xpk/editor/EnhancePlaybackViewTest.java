/*
 * Plays a two-item timeline, a 2000 ms video and a 1000 ms image, in EnhancePlaybackView, with the
 * main looper as its clock. It checks the listener's ready, progress and completed events, seeking
 * and pausing, and that a removed item stays gone after the surface is recreated.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnhancePlaybackViewTest {

    @Test
    public void preparesPlaysSeeksPausesAndCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnhanceVideoEditor.init(activity, "1.0", "1.0", activity.getPackageName(), "");
        EnhancePlaybackView view = new EnhancePlaybackView(activity, null);
        assertTrue(view.addMediaObject(new VideoObject("/sdcard/a.mp4", 2000, 640, 360)));
        assertTrue(view.addMediaObject(new ImageObject("/sdcard/b.png", 1000, 400, 300)));
        final List<Integer> progress = new ArrayList<Integer>();
        final List<String> events = new ArrayList<String>();
        view.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            @Override
            public void onReady(EnhancePlaybackView playbackView) {
                events.add("ready");
            }

            @Override
            public void onProgress(EnhancePlaybackView playbackView, int position) {
                progress.add(position);
            }

            @Override
            public boolean onError(int what, int extra) {
                events.add("error");
                return false;
            }

            @Override
            public void onCompleted(EnhancePlaybackView playbackView) {
                events.add("completed");
            }
        });

        // The view is attached to the activity before play, and ready must then be the first event
        // after one idle.
        activity.setContentView(view);
        view.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ready", events.get(0));
        // The size comes from the first item, the 640x360 video, not the 400x300 image, and the
        // duration is the sum, 2000 + 1000 = 3000.
        assertEquals(640, view.getVideoWidth());
        assertEquals(360, view.getVideoHeight());
        assertEquals(3000, view.getDuration());
        assertTrue(view.isPlaying());

        // After 500 ms of looper time, more than five progress reports are expected, the last
        // between 400 and 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(progress.size() > 5);
        int last = progress.get(progress.size() - 1);
        assertTrue(last >= 400 && last <= 500);

        view.seekTo(2500);
        view.pause();
        assertFalse(view.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Paused after seeking to 2500, the position holds while 300 ms pass.
        assertEquals(2500, view.getCurrentPosition());

        view.play();
        // 600 ms from 2500 passes the 3000 ms end, so completed is the last event and the final
        // progress is exactly 3000, not an overshoot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("completed", events.get(events.size() - 1));
        assertEquals(Integer.valueOf(3000), progress.get(progress.size() - 1));
        assertFalse(view.isPlaying());

        // A removed clip stays out of the editor rebuilt with a new surface.
        assertTrue(view.removeMediaAt(1));
        // Destroying and recreating the surface rebuilds the editor, and a duration of 2000 shows
        // only the video remains.
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, view.getDuration());
    }
}
