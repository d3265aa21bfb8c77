/*
 * Draws on a 200 by 200 DrawingView with synthetic touch strokes, then reads pixels from a freshly
 * rendered bitmap to check the brush colour, undo, redo, the eraser and clear. Each stroke is a
 * horizontal line at one y, so sampling x 100 at y 50 and at y 150 tells the two strokes apart.
 */
package com.rd.xpkuisdk.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    /**
     * Down at x 10, a move to 100 and up at 190, all at the same y and within 20 of the start
     * time, so the stroke crosses the sample point at x 100.
     */
    private static void stroke(DrawingView view, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 190, y, 0));
    }

    /**
     * Renders the whole view into a new transparent bitmap on each call, so a result of 0 means
     * nothing is drawn there.
     */
    private static int pixel(DrawingView view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void strokesUndoRedoAndEraseWithTheChosenBrushAndSize() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        // Exact 200 measure and layout give the view the same area the pixel helper renders.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.setBrush(R.drawable.brush_option3);
        view.setBrushSize(20);
        stroke(view, 50);
        stroke(view, 150);
        int colour = pixel(view, 100, 50);
        // The drawn colour must equal the pixel at 16,16 of the brush picture.
        assertEquals(BitmapFactory.decodeResource(view.getResources(), R.drawable.brush_option3).getPixel(16, 16),
                colour);
        assertEquals(colour, pixel(view, 100, 150));

        view.undo();
        // undo removes the latest stroke, the one at y 150, and redo brings it back.
        assertEquals(0, pixel(view, 100, 150));
        view.redo();
        assertEquals(colour, pixel(view, 100, 150));

        // The eraser stroke at y 50 clears only that line, and the stroke at y 150 is left as it
        // was.
        view.useEraser();
        stroke(view, 50);
        assertEquals(0, pixel(view, 100, 50));
        assertEquals(colour, pixel(view, 100, 150));
        // Undoing the erase brings the first stroke back.
        view.undo();
        // Undoing the erase restores the first stroke.
        assertEquals(colour, pixel(view, 100, 50));

        // clear removes both strokes.
        view.clear();
        assertEquals(0, pixel(view, 100, 150));
    }
}
