/*
 * Drives CropVideoVerActivity with a portrait 360x640 VideoObject passed under "video_info_key".
 * In hand mode a tap starts playback and a vertical drag moves the square crop band, while
 * ChartView records segments against playback time. After the 2000 ms clip has played through, the
 * chart is in auto mode, and replaying moves the band along the recorded path. Save returns the
 * clip with one rect per segment plus one. The test advances time with idle, so band positions are
 * read at chosen moments of the clip. A second test covers save with nothing recorded and the
 * delayed finish after back.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.crop.CropView;
import com.rd.xpkuisdk.model.SegmentInfo;
import com.rd.xpkuisdk.ui.ChartView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CropVideoVerActivityTest {
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds one event at the view's horizontal centre and the given y, dispatches it, and
     * recycles it because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void handModeRecordsTheBandAutoModeReplaysItAndSaveReturnsTheRects() {
        // The editor is initialised before the activity is built.
        EnhanceVideoEditor.init(RuntimeEnvironment.getApplication(), "1.0", "1.0", "com.rd.xpkuisdk", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoVerActivity.class);
        intent.putExtra("video_info_key", new VideoObject("/sdcard/portrait.mp4", 2000, 360, 640));
        ActivityController<CropVideoVerActivity> controller = Robolectric.buildActivity(CropVideoVerActivity.class, intent).setup();
        CropVideoVerActivity activity = controller.get();
        idle(400);
        CropView crop = activity.findViewById(R.id.crop_view);
        ChartView chart = activity.findViewById(R.id.chart_view);
        EnhancePlaybackView player = activity.findViewById(R.id.playbackView);
        RectF image = new RectF(crop.getImageRect());
        RectF band = new RectF(crop.getCropRect());
        assertTrue(image.height() > 0);
        // The band is as tall as the image is wide, so it is a square spanning the portrait
        // frame's full width.
        assertEquals(image.width(), band.height(), 0.5f);
        assertEquals(ChartView.ChartMode.Hand, chart.getMode());

        // tap plays; a drag part way through moves the band down to the bottom of the image
        touch(crop, MotionEvent.ACTION_DOWN, 10);
        // Down and up at the same point count as a tap, which starts playback.
        touch(crop, MotionEvent.ACTION_UP, 10);
        assertTrue(player.isPlaying());
        // About 1000 ms play before the drag, so the band keeps its starting top for the early
        // part of the clip.
        idle(1000);
        touch(crop, MotionEvent.ACTION_DOWN, 10);
        touch(crop, MotionEvent.ACTION_MOVE, 400);
        // y 2000 lies beyond the image, and the band stops with its bottom on the image's bottom
        // edge.
        touch(crop, MotionEvent.ACTION_MOVE, 2000);
        touch(crop, MotionEvent.ACTION_UP, 2000);
        assertEquals(image.bottom, crop.getCropRect().bottom, 0.5f);
        // Another 1500 ms takes playback past the end of the 2000 ms clip.
        idle(1500);

        assertEquals(ChartView.ChartMode.Auto, chart.getMode());
        SparseArray<SegmentInfo> segments = chart.getSegments();
        assertTrue(segments.size() > 4);
        // At 500 ms the band is still at its starting top; at 1900 ms it sits at the bottom,
        // image.bottom - band.height.
        float firstTop = chart.getSegmentAt(500).getRect().top;
        float lastTop = chart.getSegmentAt(1900).getRect().top;
        assertEquals(band.top, firstTop, 0.5f);
        assertEquals(image.bottom - band.height(), lastTop, 0.5f);

        // replaying moves the band back to where it was recorded
        touch(crop, MotionEvent.ACTION_DOWN, 10);
        touch(crop, MotionEvent.ACTION_UP, 10);
        // 600 ms into the replay falls in the early stretch, where the recorded top is the
        // starting one.
        idle(600);
        assertEquals(firstTop, crop.getCropRect().top, 0.5f);

        activity.clickView(activity.findViewById(R.id.save));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoObject result = shadowOf(activity).getResultIntent().getParcelableExtra("video_info_key");
        assertNotNull(result);
        // One rect per recorded segment plus one more.
        assertEquals(1 + segments.size(), result.getRectCount());
        // The activity is finishing only after a further 400 ms has passed.
        idle(400);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutRecordedSegmentsTheBandHoldsForTheWholeClipAndBackCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoVerActivity.class);
        intent.putExtra("video_info_key", new VideoObject("/sdcard/portrait.mp4", 2000, 360, 640));
        CropVideoVerActivity activity = Robolectric.buildActivity(CropVideoVerActivity.class, intent).setup().get();
        activity.clickView(activity.findViewById(R.id.save));
        VideoObject result = shadowOf(activity).getResultIntent().getParcelableExtra("video_info_key");
        // With no segments recorded, save still returns two rects, covering the whole clip.
        assertEquals(2, result.getRectCount());

        activity = Robolectric.buildActivity(CropVideoVerActivity.class, intent).setup().get();
        activity.clickView(activity.findViewById(R.id.back));
        // Back sets RESULT_CANCELED at once, but the activity is finishing only after 400 ms of
        // idle.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
        idle(400);
        assertTrue(activity.isFinishing());
    }
}
