/*
 * Checks TrimMediaActivity, which trims one VideoObject passed under intercept_media_objects and
 * returns it with a clip range. The tests move the start and end seek bars through their
 * listeners, read the range label, play the chosen window, and read the result Intent.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.VideoObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrimMediaActivityTest {
    /** Opens the trimmer with the Intent that XpkSdk.startTrimMedia builds. */
    private static TrimMediaActivity open(VideoObject video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimMediaActivity.class);
        intent.putExtra("intercept_media_objects", video);
        return Robolectric.buildActivity(TrimMediaActivity.class, intent).setup().get();
    }

    /**
     * Moves a seek bar as a user would, through its listener, so the activity's own limits on the
     * window apply.
     */
    private static void drag(TrimMediaActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void returnsTheChosenWindowOfTheClip() {
        TrimMediaActivity activity = open(new VideoObject("/sdcard/clip.mp4", 5000, 640, 360));
        drag(activity, R.id.trim_start, 1000);
        drag(activity, R.id.trim_end, 3500);
        // The label shows whole seconds, so 3500 ms reads as 00:03.
        assertEquals("00:01 - 00:03", ((TextView) activity.findViewById(R.id.trim_range)).getText().toString());

        // playing the window stops at its end and goes back to its start
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        activity.clickView(player);
        // 3000 ms of looper time runs past the 2500 ms window, so by then playback has stopped and
        // gone back to the window's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition());

        activity.findViewById(R.id.tv_ExtButtonRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoObject result = shadowOf(activity).getResultIntent().getParcelableExtra("intercept_media_objects");
        assertEquals("/sdcard/clip.mp4", result.getPath());
        // The clip range equals the two seek bar values.
        assertEquals(1000, result.getClipStart());
        assertEquals(3500, result.getClipEnd());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowStaysAtLeastHalfASecondAndBackCancels() {
        TrimMediaActivity activity = open(new VideoObject("/sdcard/clip.mp4", 5000, 640, 360));
        drag(activity, R.id.trim_end, 2000);
        drag(activity, R.id.trim_start, 1900);
        // With end at 2000, a start of 1900 is held back to 2000 - 500 = 1500.
        assertEquals(1500, ((SeekBar) activity.findViewById(R.id.trim_start)).getProgress());
        drag(activity, R.id.trim_end, 100);
        // An end of 100 cannot go below start + 500 = 2000, so it stays at 2000.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.trim_end)).getProgress());

        activity.findViewById(R.id.tv_ExtButtonLeft).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
