/*
 * Robolectric tests that drive VideoPreviewActivity by calling, by hand, the prepared, completion
 * and error listeners it sets on its VideoView. Each test opens the screen with an Intent that
 * carries the video path. The first test feeds in a shadow player of known length and walks the
 * screen through play, pause by tapping the frame, a seek while paused, leaving and coming back,
 * and rewinding at the end. The second test checks that a playback error shows a toast and closes
 * the screen.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    /** Opens the screen with the Intent that XpkSdk.startVideoPreview builds. */
    private static VideoPreviewActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class);
        intent.putExtra("action_path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start and resume, so the VideoView has its
        // path and listeners before the test reads them.
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    /** A player that has prepared a video of this many milliseconds, as the VideoView hands on. */
    static MediaPlayer preparedPlayer(String path, int duration) throws Exception {
        // The shadow player must know this source before setDataSource accepts it; the MediaInfo
        // gives it a duration in milliseconds and a preparation delay of zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        // prepare() runs at once here, so getDuration() on the returned player already gives the
        // registered duration.
        player.prepare();
        return player;
    }

    @Test
    public void playsPausesSeeksAndRewindsAtTheEnd() throws Exception {
        String path = "/sdcard/preview.mp4";
        VideoPreviewActivity activity = open(path);
        VideoView video = activity.findViewById(R.id.video);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(path, shadow.getVideoPath());

        // Preparing starts playback and sizes the bar from the duration: 4000 ms gives a bar
        // maximum of 4000 and the label "00:04".
        shadow.getOnPreparedListener().onPrepared(preparedPlayer(path, 4000));
        SeekBar bar = activity.findViewById(R.id.time_bar);
        assertTrue(video.isPlaying());
        assertEquals(4000, bar.getMax());
        assertEquals("00:04", ((TextView) activity.findViewById(R.id.time_duration)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play).getVisibility());

        // Tapping the frame toggles playback; pausing shows the play icon again.
        activity.findViewById(R.id.frame).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        // The start, change and stop calls stand in for a user dragging the bar; fromUser is true
        // so the activity treats 2500 as a seek.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 2500, true);
        seek.onStopTrackingTouch(bar);
        assertEquals(2500, video.getCurrentPosition());
        // 2500 ms is shown as "00:02", so the label drops the part of a second.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
        assertFalse(video.isPlaying());

        activity.findViewById(R.id.frame).performClick();
        assertTrue(video.isPlaying());
        // Draining the main looper runs any progress update the activity posted, after which the
        // bar still reads the seek position of 2500.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, bar.getProgress());

        // the screen is left and comes back: the video, prepared again, goes on from there
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
        // After pause and resume the VideoView is prepared again, and the activity must go back to
        // 2500 rather than 0.
        shadow.getOnPreparedListener().onPrepared(preparedPlayer(path, 4000));
        assertEquals(2500, video.getCurrentPosition());

        // The completion listener gets a null player, and the test expects it to rewind to 0,
        // reset the bar and show the play icon.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(0, video.getCurrentPosition());
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void videoThatCannotPlayShowsMessageAndGoesBack() {
        VideoPreviewActivity activity = open("/sdcard/broken.mp4");
        // The error listener is called with a null player and an unknown error code; a toast with
        // the source-failed message and a finishing activity are expected.
        shadowOf((VideoView) activity.findViewById(R.id.video)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(activity.getString(R.string.msg_video_source_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
