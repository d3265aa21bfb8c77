/*
 * Runs DoodleFragment inside a PanelHost with a real EnhanceVideoEditor over a 10 s clip whose
 * duration and size are registered with ShadowMediaMetadataRetriever. The single test draws
 * strokes on a DrawingView, confirms them, and checks the saved picture and its time range. It
 * then drags the doodle's start handle on the ThumbNailLine strip, scrolls the timeline to put the
 * doodle under the playhead, and deletes it. Native graphics mode lets the saved bitmap be decoded
 * and its pixels read. The test sets editor, duration and position on the host, and reads back
 * position and calls to see what the fragment did.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ui.DrawingView;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleFragmentTest {

    /**
     * A down, a move to the midpoint and an up, 10 ms apart at the same y, make one horizontal
     * line from fromX to toX.
     */
    private static void stroke(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Exact measure specs and a layout at the origin make touch coordinates land directly on the
     * view's own pixels.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void aDrawingBecomesAPictureOverItsTimeRangeThatMovesAndIsDeleted() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        File video = new File(host.getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // The file only has to exist; its duration, video flag and size come from the metadata
        // registered below.
        out.write(new byte[4096]);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        host.editor = new EnhanceVideoEditor(host);
        com.rd.xpk.editor.modal.MediaObject clip = EnhanceVideoEditor.createMediaObject(video.getPath());
        clip.setTimelineRange(0, 10000);
        host.editor.addMediaObject(clip);
        // The clip's timeline range of 0 to 10000 ms makes the editor's duration 10000, which the
        // doodle's end is later checked against.
        host.duration = host.editor.getDuration();

        // The editor's canvas over the preview.
        DrawingView canvas = new DrawingView(host);
        ((ViewGroup) host.findViewById(PanelHost.CONTAINER)).addView(canvas, new FrameLayout.LayoutParams(200, 200));
        // A 200 by 200 layout keeps the strokes at y 50 and y 150, from x 10 to x 190, inside the
        // canvas.
        layout(canvas, 200, 200);
        DoodleFragment fragment = new DoodleFragment();
        fragment.setDrawingView(canvas);
        host.getFragmentManager().beginTransaction().add(PanelHost.CONTAINER, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = fragment.getView();

        // The playhead is at 2000 ms when adding starts, which becomes the doodle's start.
        host.position = 2000;
        root.findViewById(R.id.addButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.editPanel).getVisibility());
        assertEquals(View.VISIBLE, canvas.getVisibility());
        // Another brush, then the first one again: the first brush draws.
        ((RadioButton) root.findViewById(R.id.brushOption3)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.brushOption1)).setChecked(true);
        stroke(canvas, 10, 190, 50);
        stroke(canvas, 10, 190, 150);
        // Undo then redo restores the second stroke, so the erase below has something to remove.
        root.findViewById(R.id.undoButton).performClick();
        root.findViewById(R.id.redoButton).performClick();
        ((RadioButton) root.findViewById(R.id.eraseMode)).setChecked(true);
        // In erase mode the same line at y 150 wipes out the second stroke, leaving the first at y
        // 50.
        stroke(canvas, 10, 190, 150);
        root.findViewById(R.id.confirmButton).performClick();

        // One picture: the first stroke stays, the erased one is gone; it covers 2 s to the end.
        assertEquals(1, fragment.getSubtitleEffects().size());
        SubtitleEffectsObject doodle = fragment.getSubtitleEffects().get(0);
        // Start is the playhead at add time, 2000; end is the editor's duration, 10000.
        assertEquals(2000, doodle.getTimelineStart());
        assertEquals(10000, doodle.getTimelineEnd());
        assertTrue(doodle.getPath().startsWith(new File(com.rd.xpkuisdk.util.PathUtil.getImagePath()).getPath()));
        android.graphics.Bitmap picture = BitmapFactory.decodeFile(doodle.getPath());
        // The first stroke crosses (100, 50) in the first brush's colour, red; (100, 150) had its
        // stroke erased and is fully transparent.
        assertEquals(android.graphics.Color.RED, picture.getPixel(100, 50));
        assertEquals(0, android.graphics.Color.alpha(picture.getPixel(100, 150)));
        assertEquals(View.GONE, canvas.getVisibility());
        // Confirming records a reload with false on the host.
        assertTrue(host.calls.contains("reload false"));

        // Its start handle is dragged to 4 s on the strip.
        ThumbNailLine strip = (ThumbNailLine) root.findViewById(R.id.thumbNailLine);
        // Pixels per millisecond along the strip. If the line were 1000 px wide, perMs would be
        // 0.1, so 2000 ms would lie 200 px past the padding. The start handle is aimed at half a
        // padding left of that: with padding 40, 40 + 200 - 20 = 220.
        float perMs = strip.getLineWidth() / 10000f;
        int padding = strip.getPadding();
        float startHandle = padding + 2000 * perMs - padding / 2f;
        long t = SystemClock.uptimeMillis();
        strip.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startHandle, 10, 0));
        // Dragging to padding plus 4000 ms' worth of pixels must move the start to 4000, within 20
        // ms for rounding.
        strip.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, padding + 4000 * perMs, 10, 0));
        strip.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, padding + 4000 * perMs, 10, 0));
        // The list is read again after the drag; the check is made on what the fragment now holds.
        doodle = fragment.getSubtitleEffects().get(0);
        assertEquals(4000, doodle.getTimelineStart(), 20);

        // The timeline is scrolled to 5 s, where the doodle is under the playhead: delete removes it.
        layout(host.getWindow().getDecorView(), 320, 470);
        TimelineHorizontalScrollView timeline = (TimelineHorizontalScrollView) root.findViewById(R.id.timeline);
        // Scrolling by 5000 ms' worth of pixels must move the host's playhead to 5000, within 20
        // ms. That lies inside the doodle's new range of 4000 to 10000.
        timeline.scrollTo((int) (5000 * strip.getLineWidth() / 10000), 0);
        assertEquals(5000, host.position, 20);
        // A down touch on the timeline while the playhead is inside the doodle's range must bring
        // up the delete button.
        timeline.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.deleteButton).getVisibility());
        root.findViewById(R.id.deleteButton).performClick();
        assertEquals(0, fragment.getSubtitleEffects().size());
    }
}
