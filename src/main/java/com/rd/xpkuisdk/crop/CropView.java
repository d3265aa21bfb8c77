/*
 * Draws a band over the image area, which sits centred in the view, and lets the user drag it
 * vertically. The host first gives the video size with setCropRect(crop, image), then calls
 * layoutCrop to scale it to view units and centre a square band. Touches move cropRect, clamped
 * inside imageRect, and report through CropListener. The rects are shared with callers through the
 * getters, and onDraw paints them on each invalidate.
 */
package com.rd.xpkuisdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The crop band over the video preview. The image rect is the video scaled into this view, with
 * its top-left at 0,0 in its own units; the crop rect is a band in those units. Dragging moves the
 * band up and down inside the image; a tap is handed to the listener.
 */
public class CropView extends View {
    /**
     * For each gesture, onDragStart fires once when the finger passes the touch slop, and
     * onCropChanged fires on each move after that. On release, onCropEnd fires if a drag happened,
     * else onTap.
     */
    public interface CropListener {
        void onTap();

        void onCropChanged();

        void onDragStart();

        void onCropEnd();
    }

    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropListener listener;
    private Bitmap overlay;
    private boolean showOverlay;
    private float downY, lastY;
    private boolean dragging;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * The live field, not a copy: a caller that changes it changes what is drawn on the next
     * invalidate.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getImageRect() {
        return imageRect;
    }

    public void setCropRect(RectF crop) {
        cropRect.set(crop);
        invalidate();
    }

    public void setCropRect(RectF crop, RectF image) {
        imageRect.set(image);
        setCropRect(crop);
    }

    public void setOverlay(Bitmap bitmap) {
        overlay = bitmap;
        invalidate();
    }

    public void setShowOverlay(boolean show) {
        showOverlay = show;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Scales the image into this view and makes the band square: the full image width, centred
     * vertically (the whole image when it is wider than high).
     */
    public void layoutCrop() {
        // Guards the divisions below when there is no image size yet or the view has not been laid
        // out.
        if (imageRect.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits the image inside the view, keeping its aspect ratio. Example: a 1080x1920 view and
        // a 720x1280 image give scale 1.5, so the image becomes 1080x1920; the band is 1080 high
        // with top (1920-1080)/2 = 420.
        float scale = Math.min(getWidth() / imageRect.width(), getHeight() / imageRect.height());
        // Once scaled, one side fills the view, so a second call finds scale 1 and leaves the
        // sizes as they are.
        imageRect.set(0, 0, imageRect.width() * scale, imageRect.height() * scale);
        float band = Math.min(imageRect.width(), imageRect.height());
        float top = (imageRect.height() - band) / 2;
        cropRect.set(0, top, imageRect.width(), top + band);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the slop of the down point is not a drag, so a slightly shaky
                // press still counts as a tap on release.
                if (!dragging && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }
                if (dragging) {
                    float dy = event.getY() - lastY;
                    // Clamps the step so the band stays inside the image. Example: image 0..1920,
                    // band 420..1500 and dy = -500 gives max(-420, min(-500, 420)) = -420, which
                    // puts the band's top at 0.
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
                    cropRect.offset(0, dy);
                    invalidate();
                    if (listener != null) {
                        listener.onCropChanged();
                    }
                }
                // Updated even before the drag starts, so the first drag step is measured from the
                // previous event. The slop distance is therefore not applied as a jump.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    if (dragging) {
                        listener.onCropEnd();
                    } else {
                        listener.onTap();
                    }
                }
                dragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // imageRect has its origin at 0,0, so the canvas is shifted to centre the image area in
        // the view.
        float dx = (getWidth() - imageRect.width()) / 2;
        float dy = (getHeight() - imageRect.height()) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Dims the image above and below the band, leaving the band itself clear.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, paint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cropRect, paint);
        canvas.restore();
        // The overlay is hidden while dragging, unless setShowOverlay(true) forces it.
        if (overlay != null && (showOverlay || !dragging)) {
            canvas.drawBitmap(overlay, (getWidth() - overlay.getWidth()) / 2f, (getHeight() - overlay.getHeight()) / 2f, null);
        }
    }
}
