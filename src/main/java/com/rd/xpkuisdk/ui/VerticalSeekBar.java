/*
 * Makes a SeekBar stand upright and report drags to a VolumeChangeListener. The parent measures,
 * sizes and draws as a horizontal bar, and this class swaps width and height around those steps
 * and rotates the canvas. It reads touches itself, turning the finger's height into a value. A
 * drag calls onStartTrackingTouch, then onProgressChanged on each new value, then
 * onStopTrackingTouch; setValue and cancelled touches call nothing else.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * An upright volume bar: bottom is 0, top is the maximum. A drag tells the listener its start,
 * each value and its end; setValue moves it without telling.
 */
public class VerticalSeekBar extends SeekBar {

    public interface VolumeChangeListener {
        void onStartTrackingTouch();

        void onStopTrackingTouch();

        void onProgressChanged(int progress);
    }

    private VolumeChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVolumeChangeListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        setProgress(value);
        // Runs the size handling again with the sizes swapped, as after each touch change, so the
        // drawn bar follows the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent is given height as its width, so its track runs along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped so the parent measures a horizontal bar; the next line turns its
        // result back upright.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Turning by -90 degrees and then shifting by the height puts the parent's horizontal
        // drawing upright, its start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero height would divide by zero in setValueFromTouch; returning false lets the touch
        // pass on.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                // fall through: the touch point sets the value at once
            case MotionEvent.ACTION_MOVE:
                setValueFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setValueFromTouch(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch();
                }
                break;
            // A cancel ends the drag but keeps the last value.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setValueFromTouch(float y) {
        // Top is the maximum: with max 100 and height 200, y = 50 gives 100 - 25 = 75.
        int value = Math.round(getMax() - getMax() * y / getHeight());
        // A finger above or below the bar gives a value outside 0..max; y = -10 gives 105, clamped
        // to 100.
        value = Math.max(0, Math.min(getMax(), value));
        // The listener hears only real changes, not repeats of the same value during a move.
        if (value != getProgress()) {
            setProgress(value);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (listener != null) {
                listener.onProgressChanged(value);
            }
        }
    }
}
