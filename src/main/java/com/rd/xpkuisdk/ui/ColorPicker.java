/*
 * Lays out the twelve-colour palette in a grid of one row, or two rows after setLandscape(true),
 * and draws each colour as an inset rectangle, with an orange outline around the selected one. A
 * finger lift maps the touch point to a cell index, marks that cell and passes its index and
 * colour to the listener. setColor and reset change the mark without notifying. setLandscape does
 * not redraw, so a new layout only shows at the next draw.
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
 * A row of colour swatches (two rows in landscape); a tap chooses one and reports its index and
 * colour.
 */
public class ColorPicker extends View {
    public interface ColorChangeListener {
        void onColorChanged(int index, int rgb);
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF8800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA, Color.GRAY, 0xFF884400};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorChangeListener listener;
    private boolean landscape;
    private int[] colors = COLORS;
    /**
     * -1 means no swatch is marked, and since onDraw compares each index with it, no outline is
     * drawn.
     */
    private int selected = -1;

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void initColors() {
        colors = COLORS.clone();
        invalidate();
    }

    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Marks the swatch of this colour, if there is one. */
    public void setColor(int rgb) {
        selected = -1;
        // The loop does not stop at a match, so a repeated colour marks its last swatch. A colour
        // not in the palette leaves nothing marked.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == rgb) {
                selected = i;
            }
        }
        invalidate();
    }

    public void reset() {
        selected = -1;
        invalidate();
    }

    private int rows() {
        return landscape ? 2 : 1;
    }

    private int columns() {
        // Ceiling division: 12 colours in 2 rows gives (12 + 1) / 2 = 6 columns, and in 1 row
        // gives 12 columns.
        return (colors.length + rows() - 1) / rows();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) columns();
        float h = getHeight() / (float) rows();
        for (int i = 0; i < colors.length; i++) {
            // Index to cell: with 6 columns, index 8 lands in column 2 of row 1.
            float l = (i % columns()) * w, t = (i / columns()) * h;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(l + 4, t + 4, l + w - 4, t + h - 4, paint);
            if (i == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(0xFFFF8800);
                canvas.drawRect(l + 2, t + 2, l + w - 2, t + h - 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift counts as the tap. The size check avoids dividing by zero before layout.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            // Scales the touch to a column: x = 250 on a 600 px wide view with 6 columns gives
            // column 2.
            int col = (int) (event.getX() * columns() / getWidth());
            int row = (int) (event.getY() * rows() / getHeight());
            int index = row * columns() + col;
            // A touch that lands outside the palette's indices, such as outside the view, gives an
            // index out of range and is ignored.
            if (index >= 0 && index < colors.length) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(index, colors[index]);
                }
            }
        }
        // Returning true for every action, ACTION_DOWN included, is what makes the view receive
        // the later ACTION_UP.
        return true;
    }
}
