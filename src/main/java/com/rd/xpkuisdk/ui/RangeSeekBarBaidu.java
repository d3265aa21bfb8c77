package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over an absolute range with two thumbs that choose a part of it. Dragging a thumb tells
 * the listener its start (onSeekStart), the chosen range while it moves, and its end
 * (onSeekEnd), each seek at the chosen start. Subclasses turn positions into their value type.
 */
public abstract class RangeSeekBarBaidu<T extends Number> extends View {

    /** Told of a drag and of the chosen range; onPlayEnd when a playback reaches the range end. */
    public interface RangeChangeListener<T> {
        void onRangeValueChanged(T minValue, T maxValue);

        void onSeekStart(long value);

        void onSeekEnd(long value);

        void onPlayEnd();
    }

    /** Told when a playback reaches the end of the chosen range. */
    public interface RangeTouchListener {
        void onFinish();
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected double absoluteMin = 0, absoluteMax = 1;
    protected double selectedMin = 0, selectedMax = 1;
    protected RangeChangeListener<T> rangeListener;
    protected RangeTouchListener touchListener;
    private int draggedThumb;

    public RangeSeekBarBaidu(Context context) {
        super(context);
    }

    public RangeSeekBarBaidu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract T valueOf(double value);

    public void setRangeChangeListener(RangeChangeListener<T> listener) {
        rangeListener = listener;
    }

    public void setOnRangeTouchListener(RangeTouchListener listener) {
        touchListener = listener;
    }

    /** Sets the whole range; the chosen range becomes all of it. */
    public void setRangeValues(T min, T max) {
        absoluteMin = min.doubleValue();
        absoluteMax = Math.max(absoluteMin, max.doubleValue());
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public T getSelectedMinValue() {
        return valueOf(selectedMin);
    }

    public T getSelectedMaxValue() {
        return valueOf(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        selectedMin = Math.max(absoluteMin, Math.min(selectedMax, value.doubleValue()));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.min(absoluteMax, Math.max(selectedMin, value.doubleValue()));
        invalidate();
    }

    /** Draws the chosen range again. */
    public void refreshRange() {
        invalidate();
    }

    protected final float thumbRadius() {
        return getHeight() / 4f;
    }

    protected final float toX(double value) {
        float r = thumbRadius();
        double span = absoluteMax - absoluteMin;
        return (float) (r + (span <= 0 ? 0 : (value - absoluteMin) / span) * (getWidth() - 2 * r));
    }

    protected final double toValue(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        double ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - r) / width));
        return absoluteMin + ratio * (absoluteMax - absoluteMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 8f);
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(toX(absoluteMin), y, toX(absoluteMax), y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius(), paint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged: 1 the start, 2 the end.
                draggedThumb = Math.abs(x - toX(selectedMin)) <= Math.abs(x - toX(selectedMax)) ? 1 : 2;
                if (rangeListener != null) {
                    rangeListener.onSeekStart((long) selectedMin);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(x);
                draggedThumb = 0;
                if (rangeListener != null) {
                    rangeListener.onSeekEnd((long) selectedMin);
                }
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(float x) {
        if (draggedThumb == 1) {
            selectedMin = Math.min(selectedMax, toValue(x));
        } else if (draggedThumb == 2) {
            selectedMax = Math.max(selectedMin, toValue(x));
        } else {
            return;
        }
        invalidate();
        if (rangeListener != null) {
            rangeListener.onRangeValueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
