/*
 * Draws tick marks over a standard SeekBar at positions given in the same units as its max.
 * setMarks copies the list and asks for a redraw, and onDraw lets the SeekBar draw first, then
 * places each tick in proportion across the padded track.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/** The editor's seek bar: a SeekBar that can mark positions (in its max's units) with ticks. */
public class RdSeekBar extends SeekBar {
    private final Paint markPaint = new Paint();
    private final List<Integer> marks = new ArrayList<>();

    public RdSeekBar(Context context) {
        this(context, null);
    }

    public RdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.WHITE);
    }

    /** Null or an empty list clears the marks. */
    public void setMarks(List<Integer> positions) {
        marks.clear();
        if (positions != null) {
            marks.addAll(positions);
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // With a max of zero the division below would fail, so nothing extra is drawn; an empty
        // list skips the work too.
        if (max <= 0 || marks.isEmpty()) {
            return;
        }
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        float half = getResources().getDisplayMetrics().density;
        int centre = getHeight() / 2;
        for (int position : marks) {
            // Example: left padding 10, width 200, max 100, position 25 gives x = 10 + 200 * 25 /
            // 100 = 60; each tick is 2dp wide and 8dp tall.
            float x = left + width * (float) position / max;
            canvas.drawRect(x - half, centre - 4 * half, x + half, centre + 4 * half, markPaint);
        }
    }
}
