package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The tip bubble PopupHelper shows: a text in a rounded box with an arrow at the given fraction
 * of its width, on top (pointing up at an anchor above it) or at the bottom.
 */
public class AutoView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final RectF box = new RectF();
    private final float arrowSize;
    private boolean arrowUp = true;
    private double arrowPosition = 0.5;

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        paint.setColor(Color.argb(230, 0x1e, 0x88, 0xe5));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    /**
     * @param up       arrow on top
     * @param widthDp  width of the bubble in dp
     * @param textRes  the tip's text
     * @param position where the arrow sits, as a fraction of the width
     */
    public void setup(boolean up, int widthDp, int textRes, double position) {
        arrowUp = up;
        arrowPosition = position;
        int pad = (int) (arrowSize);
        setPadding(pad, pad + (up ? pad : 0), pad, pad + (up ? 0 : pad));
        setWidth((int) (widthDp * getResources().getDisplayMetrics().density));
        setText(textRes);
    }

    /** Width and height of the bubble, measured when it is not laid out yet. */
    public int[] getSize() {
        if (getWidth() == 0 || getHeight() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measure(spec, spec);
            return new int[]{getMeasuredWidth(), getMeasuredHeight()};
        }
        return new int[]{getWidth(), getHeight()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float x = (float) Math.max(arrowSize, Math.min(w - arrowSize, w * arrowPosition));
        arrow.reset();
        if (arrowUp) {
            box.set(0, arrowSize, w, h);
            arrow.moveTo(x - arrowSize, arrowSize);
            arrow.lineTo(x, 0);
            arrow.lineTo(x + arrowSize, arrowSize);
        } else {
            box.set(0, 0, w, h - arrowSize);
            arrow.moveTo(x - arrowSize, h - arrowSize);
            arrow.lineTo(x, h);
            arrow.lineTo(x + arrowSize, h - arrowSize);
        }
        arrow.close();
        canvas.drawRoundRect(box, arrowSize, arrowSize, paint);
        canvas.drawPath(arrow, paint);
        super.onDraw(canvas);
    }
}
