/*
 * Lays out, draws and dispatches touches for its children turned by a quarter-turn index, with a
 * fade out and back in when the rotation changes. setRotation maps degrees to rotationIndex and
 * chains a fade-out into a fade-in. currentRotation is updated and layout requested only when the
 * fade-in ends. onMeasure swaps the measure specs for odd quarter turns and rebuilds rotateMatrix
 * and its inverse. dispatchDraw, dispatchTouchEvent and invalidateChildInParent all rely on those
 * matrices, so they reflect the last measure pass.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that lays out, draws and dispatches touches rotated in quarter turns,
 * fading out and in when the rotation changes.
 */
public class RotateRelativeLayout extends RelativeLayout implements RotateListener {
    /**
     * Pending quarter-turn index 0..3 from the last setRotation; it reaches currentRotation only
     * after the fade-in completes.
     */
    private int rotationIndex;
    /**
     * inverseMatrix is applied to the canvas when drawing children and to dirty rectangles, while
     * rotateMatrix maps incoming touch points.
     */
    private Matrix inverseMatrix;
    private Matrix rotateMatrix;
    /**
     * Reused by each invalidateChildInParent call.
     */
    private RectF tempRect;
    
    public RotateRelativeLayout(final Context context) {
        super(context);
        inverseMatrix = new Matrix();
        rotateMatrix = new Matrix();
        tempRect = new RectF();
    }

    public RotateRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inverseMatrix = new Matrix();
        rotateMatrix = new Matrix();
        tempRect = new RectF();
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Below API 16 the layout's pressed state is also pushed down to its children.
        if (Build.VERSION.SDK_INT < 16)
            dispatchSetPressed(isPressed());
    }

    /**
     * Left empty, so selection set directly on this layout has no effect.
     */
    @Override
    public void setSelected(boolean selected) {
    }
    
    @Override
    public void dispatchSetSelected(boolean selected) {
    	super.dispatchSetSelected(selected);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
    	// In the layout editor children draw unrotated.
    	if(isInEditMode())
    	{
    		super.dispatchDraw(canvas);
    	}else{
    		canvas.save();
    		canvas.concat(inverseMatrix);
    		super.dispatchDraw(canvas);
    		canvas.restore();
    	}
        
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Works on a copy so the caller's event keeps its coordinates; the copy is recycled once
        // dispatch returns.
        MotionEvent inversedEvent = MotionEvent.obtain(event);
        float xy[] = {inversedEvent.getX(), inversedEvent.getY()};
        rotateMatrix.mapPoints(xy);
        inversedEvent.setLocation(xy[0], xy[1]);
        boolean result = super.dispatchTouchEvent(inversedEvent);
        inversedEvent.recycle();

        return result;
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
    	return super.dispatchTrackballEvent(event);
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect r) {
        // Moves the child's dirty rectangle into this layout's coordinates and maps it through
        // inverseMatrix. It then rounds outward so partly covered pixels are included and
        // invalidates that area.
        r.offset(location[0], location[1]);
        tempRect.set(r);
        inverseMatrix.mapRect(tempRect);
        tempRect.roundOut(r);
        invalidate(r);
        return super.invalidateChildInParent(location, r);
    }

    
    /**
     * Raw quarter-turn index copied from rotationIndex; normalizeQuarterTurn gives the turn
     * actually applied.
     */
    int currentRotation = 0;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Odd quarter turns swap the horizontal and vertical edges so children lay out in
    	// transposed space.
    	if(normalizeQuarterTurn(currentRotation)%2 > 0){
    		super.onLayout(changed, t, l, b,r);
    	}else{
    		super.onLayout(changed, l, t, r,b);
    	}
    	
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec) {
        if(normalizeQuarterTurn(currentRotation)%2 > 0){
        	super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        }else{
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    	
        // After children are measured with swapped specs, the measured size is swapped back, so
        // the layout keeps its footprint in the parent.
        int rotation = normalizeQuarterTurn(currentRotation);
        if (rotation%2 > 0) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        rotateMatrix.reset();
        switch (rotation) {
            case 0:
                rotateMatrix.setRotate(0);
                rotateMatrix.postTranslate(0, 0);
                break;
            // For measured size W by H, rotating 90 sends (x, y) to (-y, x), and translating by H
            // gives (H - y, x), which keeps every point in positive coordinates.
            case 1:
                rotateMatrix.setRotate(90);
                rotateMatrix.postTranslate(getMeasuredHeight(), 0);
                break;
            case 2:
                rotateMatrix.setRotate(180);
                rotateMatrix.postTranslate(getMeasuredWidth(), getMeasuredHeight());
                break;
            case 3:
                rotateMatrix.setRotate(270);
                rotateMatrix.postTranslate(0, getMeasuredWidth());
                break;
            default:
            	rotateMatrix.setRotate(0);
                rotateMatrix.postTranslate(0, 0);
            	break;
        }
        // A fresh matrix is allocated on each measure and then overwritten with the inverse of
        // rotateMatrix.
        inverseMatrix = new Matrix(rotateMatrix);
        rotateMatrix.invert(inverseMatrix);
    }

    /**
     * For indices 0..3 this maps 0 to 0, 1 to 3, 2 to 2 and 3 to 1, turning the index the opposite
     * way; -1 is first shifted to 3, giving 1.
     */
    private static int normalizeQuarterTurn(final int rotation) {
        int result = 4 - (rotation < 0 ? rotation + 4 : rotation);
        return result % 4;
    }

    Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    @Override
    public final void setRotation(int rotation) {
        // Stops any fade still running from an earlier call before a new chain starts.
        if (fadeInAnimation != null) {
        	fadeInAnimation.cancel();
        	fadeInAnimation = null;
        }
        if (fadeOutAnimation != null) {
        	fadeOutAnimation.cancel();
        	fadeOutAnimation = null;
        }
        // Negates and wraps into 0..359: 90 gives 270, so index 3, which normalizeQuarterTurn
        // later turns back into a 90-degree matrix. -90 gives 450 % 360 = 90.
        rotation = Math.abs(-rotation+ 360) % 360;

        switch (rotation) {
            case 90:
            	rotationIndex = 1;
                break;
            case 180:
            	rotationIndex = 2;
                break;
            case 270:
            	rotationIndex = 3;
                break;
            // Angles that are not whole quarter turns fall back to index 0.
            default:
            	rotationIndex = 0;
            	break;
        }
        // firstly clear all animations (previous fade in haven't finished yet)
        clearAnimation();
        // start fade out animation
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// after fade out, start fade in animation; the new rotation applies when it ends
				fadeOutAnimation = null;
				// The pending index is snapshotted when the fade-out ends; this fade-in applies
				// that value.
				final int theIndex = rotationIndex;
				
				
				fadeInAnimation = AnimationUtils.loadAnimation(
						getContext(), android.R.anim.fade_in);
				fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						fadeInAnimation = null;
						// requestLayout triggers onMeasure, which rebuilds both matrices for the
						// new turn, and invalidate redraws with them.
						currentRotation = theIndex;
						requestLayout();
						invalidate();
					}
				});
				startAnimation(fadeInAnimation);
			}
		});
        startAnimation(fadeOutAnimation);
        
        
        
    }
}
