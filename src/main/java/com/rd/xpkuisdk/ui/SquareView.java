/*
 * Turns a RadioButton into a square colour swatch: the button drawable is removed, the height
 * takes the width's measure spec, and while checked a 6px orange frame is drawn, inset by half its
 * stroke.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A square colour swatch in a RadioGroup: its background shows the colour, and a frame marks it
 * while checked.
 */
public class SquareView extends RadioButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareView(Context context) {
        this(context, null);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFFFF8800);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the view square, whatever height the layout asks for.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            canvas.drawRect(3, 3, getWidth() - 3, getHeight() - 3, paint);
        }
    }
}
