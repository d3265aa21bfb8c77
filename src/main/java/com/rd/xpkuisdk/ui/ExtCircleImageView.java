/*
 * Draws the image normally, then paints a 3 dp ring over it. The ring is orange all round when the
 * item is checked, and a blue clockwise arc from the top shows a download in progress. The setters
 * store the state and request a redraw, and both rings share one paint whose colour is set just
 * before each draw.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round item icon of the MV and filter lists: a ring marks the checked item, and an arc shows a
 * download's progress (0..100; 0 and 100 draw none).
 */
public class ExtCircleImageView extends ImageView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean checked;
    private int progress;

    public ExtCircleImageView(Context context) {
        this(context, null);
    }

    public ExtCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep below within 0..360 degrees.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Turns the icon to the device angle. */
    public void applyRotation(int degrees) {
        // The angle is applied with the opposite sign: 90 turns the view 90 degrees
        // counter-clockwise.
        setRotation((float) -degrees);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (checked) {
            ringPaint.setColor(Color.rgb(255, 160, 0));
            canvas.drawOval(bounds, ringPaint);
        }
        // The arc is drawn after the checked ring, so where both show, the blue lies on top. A
        // value of 50 sweeps 180 degrees.
        if (progress > 0 && progress < 100) {
            ringPaint.setColor(Color.rgb(0, 170, 255));
            canvas.drawArc(bounds, -90, progress * 3.6f, false, ringPaint);
        }
    }
}
