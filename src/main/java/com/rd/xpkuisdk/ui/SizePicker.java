package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.lib.utils.DeviceInfo;

/**
 * The scale ruler of the size tab: one tick per size from 0.5x to 3x in steps of 0.1, STEP_DP
 * apart. It scrolls inside a TimeLine, whose position picks the index.
 */
public class SizePicker extends View {
    static final float STEP_DP = 12;
    private static final int COUNT = 26;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SizePicker(Context context) {
        super(context);
    }

    public SizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static int step() {
        return DeviceInfo.dpToPx(STEP_DP);
    }

    /** Width of the ruler from the first to the last tick. */
    public static int getPickerWidth() {
        return step() * (COUNT - 1);
    }

    static int count() {
        return COUNT;
    }

    /** The index whose scale is nearest. */
    public int indexOfScale(float scale) {
        int index = Math.round((scale - 0.5f) * 10);
        return Math.max(0, Math.min(COUNT - 1, index));
    }

    /** {scale, value shown} of the index. */
    public double[] getValues(int index) {
        int i = Math.max(0, Math.min(COUNT - 1, index));
        double scale = 0.5 + i / 10.0;
        return new double[]{scale, scale};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);
        int h = getHeight();
        for (int i = 0; i < COUNT; i++) {
            float x = i * step();
            canvas.drawLine(x, h, x, i % 5 == 0 ? h / 3f : h * 2 / 3f, paint);
        }
    }
}
