/*
 * Draws a circular progress ring. setProgress clamps the value to 0..100 and requests a redraw,
 * and onDraw paints a full light grey circle with a blue arc over it whose sweep grows clockwise
 * from 12 o'clock.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress (0..100): a grey track with a blue arc from the top.
 */
public class CircleProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp converted to pixels with the display density, so the ring has the
        // same thickness on any screen.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the whole stroke inside the view, so no half of
        // it is clipped at the edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.rgb(0, 170, 255));
        // -90 degrees is the top, and each percent is 3.6 degrees, so 25 sweeps 90 degrees to the
        // right-hand side.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
    }
}
