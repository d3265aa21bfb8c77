package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * The range bar of a song (ms) with a playback mark. startProgress moves the mark on with the
 * clock from where it stands; at the end of the chosen range it stops and tells the listeners.
 */
public class ExpRangeSeekBarBaidu extends RangeSeekBarBaidu<Long> {
    private static final long TICK_MS = 50;
    private double progress;
    private boolean running;
    private boolean released;
    private long lastTick;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running || released) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            progress += now - lastTick;
            lastTick = now;
            if (progress >= selectedMax) {
                progress = selectedMax;
                running = false;
                invalidate();
                if (rangeListener != null) {
                    rangeListener.onPlayEnd();
                }
                if (touchListener != null) {
                    touchListener.onFinish();
                }
                return;
            }
            invalidate();
            postDelayed(this, TICK_MS);
        }
    };

    public ExpRangeSeekBarBaidu(Context context) {
        super(context);
    }

    public ExpRangeSeekBarBaidu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Long valueOf(double value) {
        return Long.valueOf(Math.round(value));
    }

    /** Clears the playback state: no mark running, the bar usable again. */
    public void initState() {
        running = false;
        released = false;
        removeCallbacks(ticker);
        progress = selectedMin;
        invalidate();
    }

    public void setReleased(boolean released) {
        this.released = released;
        if (released) {
            pauseProgress();
        }
    }

    public void setProgress(Long value) {
        progress = Math.max(absoluteMin, Math.min(absoluteMax, value.doubleValue()));
        invalidate();
    }

    public long getProgress() {
        return Math.round(progress);
    }

    public void startProgress() {
        if (released) {
            return;
        }
        if (progress < selectedMin || progress >= selectedMax) {
            progress = selectedMin;
        }
        running = true;
        lastTick = SystemClock.uptimeMillis();
        removeCallbacks(ticker);
        postDelayed(ticker, TICK_MS);
    }

    public void pauseProgress() {
        running = false;
        removeCallbacks(ticker);
    }

    /** Stops the mark and puts it back at the start of the chosen range. */
    public void resetProgress() {
        pauseProgress();
        progress = selectedMin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFFF7043);
        float x = toX(progress);
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
