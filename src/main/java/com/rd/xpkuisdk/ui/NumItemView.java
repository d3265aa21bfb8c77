/*
 * Draws a numeric badge bitmap in the top-right corner while the view is selected, showing count +
 * 1. The badge position comes from onLayout, selection and count are set by the caller, and onDraw
 * renders the number onto a fresh copy of the badge image each time.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;

public class NumItemView extends View {

    private Paint paint;
    private Bitmap badgeBitmap;
    private Rect bounds;
    private Rect badgeRect;
    int badgeWidth;
    int badgeHeight;

    final int textSizeNormal = 16;
    final int textSizeSmall = 13;

    private boolean selectedFlag;

    public NumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumItemView(Context context) {
        this(context, null);
    }

    public NumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        bounds = new Rect();
        badgeRect = new Rect();
        selectedFlag = false;

        paint.setColor(this.getResources().getColor(
                ResourceIds.ColorRes.numBadgeColor));
        paint.setAntiAlias(true);
        // The copy is mutable ARGB_8888 because a Canvas can only draw into a mutable bitmap; here
        // only its size is used, by onLayout.
        badgeBitmap = BitmapFactory.decodeResource(getResources(),
                ResourceIds.DrawableRes.numBadge).copy(
                Bitmap.Config.ARGB_8888, true);
        badgeWidth = badgeBitmap.getWidth();
        badgeHeight = badgeBitmap.getHeight();
        // Scales the text sizes in onDraw from dp to pixels.
        density = getContext().getResources().getDisplayMetrics().density;
    }

    private int count;
    float density;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        if (selectedFlag) {
            // Re-decoding the badge on each draw gives a blank image, so the previous number is
            // not left underneath the new one.
            badgeBitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceIds.DrawableRes.numBadge).copy(
                    Bitmap.Config.ARGB_8888, true);
            Canvas badgeCanvas = new Canvas(badgeBitmap);

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(16f * density);


            // count 99 shows 100, so three-digit numbers switch to the smaller 13 dp size.
            if (count >= 99) {
                textPaint.setTextSize(13f * density);
            }

            String percent = "" + (count + 1);
            Rect bounds2 = new Rect();
            textPaint.getTextBounds(percent, 0, percent.length(), bounds2);

            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();

            // Example: text bounds height 12, font top -15, bottom 4 gives (12 - 4 - 15) / 2 + 15
            // = -3 + 15 = 12 with integer division, so the text is drawn 6 px below the badge
            // centre.
            int baseline = (bounds2.height() - fm.bottom + fm.top) / 2
                    - fm.top;

            int w = badgeBitmap.getWidth() / 2;
            int h = badgeBitmap.getHeight() / 2;

            badgeCanvas.drawText(percent, w, h + baseline / 2, textPaint);
            canvas.drawBitmap(badgeBitmap, badgeRect.left, badgeRect.top, new Paint());

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Converts the parent-relative frame into local coordinates, so bounds.right equals the
        // view width.
        bounds.set(left - getLeft(), top - getTop(), right - getLeft(), bottom
                - getTop());
        // Badge sits 8 px (not dp) inside the top and the right edge.
        badgeRect.set(bounds.right - badgeWidth - 8, 8, bounds.right - 8, badgeHeight + 8);
    }

    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so the framework selected state is left unchanged and isSelected
        // reports this flag instead; the redraw is posted 100 ms later on the view's message
        // queue.
        selectedFlag = selected;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 100);
    }

    @Override
    public boolean isSelected() {
        return selectedFlag;
    }


    /**
     * Does not invalidate; the new count shows on the next draw, for example after setSelected.
     */
    public final void setCount(int count) {
        this.count = count;
    }
}
