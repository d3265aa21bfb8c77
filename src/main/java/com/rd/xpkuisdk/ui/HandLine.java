/*
 * Keeps a band as fractions min..max of its height and draws it as an orange bar across the view,
 * over a grey centre line. A drag moves the whole band by the finger's vertical travel relative to
 * the view height. The move is clamped so the band stays within 0..1 and keeps its length. Each
 * step reports the new bounds, and lifting the finger reports a release.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical handle beside the crop view: it shows the band's top and bottom as fractions of the
 * image height, and dragging it moves the band.
 */
public class HandLine extends View {
    public interface HandLineListener {
        void onDrag(double min, double max);

        void onRelease();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HandLineListener listener;
    /**
     * Fractions of the view height, from 0 at the top to 1 at the bottom. The default band covers
     * the whole height.
     */
    private double min = 0, max = 1;
    private float lastY;

    public HandLine(Context context) {
        super(context);
    }

    public HandLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HandLineListener listener) {
        this.listener = listener;
    }

    public void setRange(double min, double max) {
        this.min = min;
        this.max = max;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement since the last event, as a fraction of the height. Using max(1, height)
                // avoids dividing by zero before layout.
                double shift = (event.getY() - lastY) / Math.max(1, getHeight());
                lastY = event.getY();
                // Example: with min 0.2 and max 0.9, a shift of 0.3 is cut to 0.1, so max stops at
                // 1 and the band keeps its 0.7 length.
                shift = Math.max(-min, Math.min(shift, 1 - max));
                min += shift;
                max += shift;
                invalidate();
                if (listener != null) {
                    listener.onDrag(min, max);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRelease();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(Color.GRAY);
        canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 1, h, paint);
        paint.setColor(Color.rgb(255, 140, 0));
        canvas.drawRect(0, (float) (min * h), getWidth(), (float) (max * h), paint);
    }
}
