/*
 * Draws its drawable rotated about the centre of the padded content area, and moves the shown
 * angle toward a target over successive draws at a fixed rate. setRotation records the start
 * angle, target, direction and end time. onDraw works out the current angle from elapsed time and
 * keeps invalidating until the end time passes. setImageDrawable marks the new drawable in use
 * before unmarking the previous one, including layers inside a LayerDrawable.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable rotated, animating between angles.
 */
public class RotateImageView extends TwoStateImageView implements RotateListener {
    /**
     * Number of degrees /second
     */
    private static int degreesPerSecond = 270;

    private int currentAngle = 0;
    private int startAngle = 0;
    private int targetAngle = 0;
    private boolean clockwise = false;
    private boolean drawEnabled = true;

    private long animStartTime = 0;
    private long animEndTime = 0;

    /**
     * When true, FIT_CENTER scales by the larger ratio so the drawable covers the view;
     * useMinScale switches to the smaller ratio so it fits inside.
     */
    private boolean fillMode = true;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void useMinScale() {
        this.fillMode = false;
        invalidate();
    }

	@Override
	protected void onDetachedFromWindow() {
		// Release bitmap memory.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Kept so it can be released after the new drawable is counted. Marking the new one first
		// means setting the same drawable again takes its in-use count from 1 to 2 and back to 1,
		// never touching zero.
		Drawable previousDrawable = getDrawable();

		// Set new drawable.
		super.setImageDrawable(drawable);

		// Mark as in use.
		markInUse(drawable, true);

		// Free resources for the previous drawable.
		markInUse(previousDrawable, false);
	}

	/**
	 * Recurses into every LayerDrawable layer so nested recycling drawables are counted too; other
	 * drawable types are left alone.
	 */
	private static void markInUse(Drawable drawable, boolean inUse) {
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setInUse(inUse);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			final int layerCount = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < layerCount; i++) {
				markInUse(layerDrawable.getDrawable(i), inUse);
			}
		}
	}

    /**
     * Sets the target angle in degrees and animates towards it the shorter way round.
     * 
     * @param degree target angle, normalized to 0..359
     */
    @Override
    public final void setRotation(final int degree) {
        // Wraps into 0..359, for example -90 % 360 is -90, plus 360 gives 270.
        final int degrees = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degrees == targetAngle) {
            return;
        }
        targetAngle = degrees;
        startAngle = currentAngle;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        // Picks the shorter direction: from 30 to 300 the diff is 270, which exceeds 180 and
        // becomes -90, so the turn is counter-clockwise.
        int diff = targetAngle - currentAngle;
        if (diff < 0) diff += 360;
        if (diff > 180) diff -= 360;
        clockwise = diff >= 0;
        // Duration in milliseconds: a 90-degree turn at 270 degrees per second gives 90*1000/270 =
        // 333.
        animEndTime = Math.abs(diff) * 1000 / degreesPerSecond + animStartTime;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        if (w == 0 || h == 0) {
            return; // nothing to draw
        }
        if (currentAngle != targetAngle) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animEndTime) {
                int deltaTime = (int) (time - animStartTime);
                // Example: start 30, counter-clockwise, 200 ms elapsed gives 30 + (-200)*270/1000
                // = -24, which wraps to 336.
                int degrees = startAngle
                        + (clockwise ? deltaTime : -deltaTime)
                        * degreesPerSecond / 1000;
                degrees = degrees >= 0 ? degrees % 360 : degrees % 360 + 360;
                currentAngle = degrees;
                invalidate();
            } else {
                // Once the end time has passed, the angle snaps to the target so the last frame
                // lands exactly on it.
                currentAngle = targetAngle;
            }
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;
        int saveCount = canvas.save();

        // Nine-patch drawables get new bounds sized to the content area instead of being scaled,
        // and w and h take that size so the centring below uses it.
        if (getDrawable() instanceof NinePatchDrawable) {
            getDrawable()
                    .getBounds()
                    .set(getPaddingLeft(), getPaddingTop(),
                            width + getPaddingRight(),
                            height + getPaddingBottom());
            w = width;
            h = height;
        } else {
            if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                 // fill the view in fill mode, otherwise fit inside it
                 float scale;
                 if (fillMode) {
                     // Example: content 400x300 with a 200x100 drawable gives ratios 2 and 3, so
                     // fill mode scales by 3 and fit mode by 2.
                     scale = Math.max((float) width / w, (float) height / h);
                 } else {
                     scale = Math.min((float) width / w, (float) height / h);
                 }
                 canvas.scale(scale, scale, width / 2.0F, height / 2.0F);
            }
        }

        // Center rotation
        canvas.translate(width / 2 + left, height / 2 + top);
        // A positive canvas angle turns clockwise, so negating it turns the drawable
        // counter-clockwise by currentAngle.
        canvas.rotate(-currentAngle);
        // Shifts back by half the drawable size so its centre sits on the rotation point.
        canvas.translate(-w / 2, -h / 2);
        try {
            // Any exception from drawing is caught, so restoreToCount below still runs and the
            // canvas is left unchanged.
            drawable.draw(canvas);
        } catch (Exception e) {
            // problem with drawing
        }
        canvas.restoreToCount(saveCount);
    }


}
