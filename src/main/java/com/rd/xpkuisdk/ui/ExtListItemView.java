/*
 * Shows a centre-cropped thumbnail and, while the view is selected, draws a 4 dp orange frame over
 * the image, just inside its edges.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail of one clip in the clip grid; a selected item gets a frame.
 */
public class ExtListItemView extends ImageView {
    private final Paint framePaint = new Paint();

    public ExtListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
    }

    /** Shows the thumbnail; null clears it. */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The frame depends on the selected state, so the view has to be redrawn whenever that
        // state changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // The stroke is centred on the rectangle's edge, so insetting by half the width keeps
            // the whole frame inside the view.
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}
