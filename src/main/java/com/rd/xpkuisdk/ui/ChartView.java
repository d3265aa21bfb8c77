/*
 * Keeps recorded bands in a SparseArray keyed by playback position. updateSegment adds or replaces
 * one entry, updateSegmentAt drops every entry after a position, and getSegmentAt reads back the
 * entry in force. onDraw turns each entry into a bar running to the next key. Touches map x to a
 * position, move the playhead, and report it through ChartListener.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.model.SegmentInfo;

/**
 * The crop timeline: one bar per recorded band over the video's duration, the bar's height showing
 * where the band sits. In Hand mode the bands the user sets are recorded; in Auto mode they are
 * played back. Touching the chart selects and drags the playback position.
 */
public class ChartView extends View {
    public enum ChartMode {
        Hand, Auto
    }

    public interface ChartListener {
        void onSelect(int pos);

        void onDrag(int pos);

        void onRelease();
    }

    /**
     * SparseArray keeps keys in ascending order, which getSegmentAt's early stop and onDraw's bar
     * ends depend on.
     */
    private final SparseArray<SegmentInfo> segments = new SparseArray<SegmentInfo>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartListener listener;
    private ChartMode mode = ChartMode.Auto;
    private int duration;
    private int position;
    /**
     * -1 means no selection marker is drawn.
     */
    private int selected = -1;
    /**
     * Set by any ACTION_MOVE, so ACTION_UP can tell a tap from a drag.
     */
    private boolean dragged;

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ChartListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    public ChartMode getMode() {
        return mode;
    }

    public void setMode(ChartMode mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Records the band shown at a playback position.
     */
    public void updateSegment(int pos, RectF rect, double key) {
        // Recording twice at the same position replaces the earlier band.
        segments.put(pos, new SegmentInfo(rect, pos, key));
        position = pos;
        invalidate();
    }

    /**
     * The user moved the band at this position: recording by hand starts here, and what was
     * recorded after it is dropped.
     */
    public void updateSegmentAt(int pos) {
        mode = ChartMode.Hand;
        // Walks backwards so removeAt does not shift the indices still to be visited.
        for (int i = segments.size() - 1; i >= 0; i--) {
            if (segments.keyAt(i) > pos) {
                segments.removeAt(i);
            }
        }
        position = pos;
        invalidate();
    }

    /**
     * Back to the start of the video.
     */
    public void reset() {
        position = 0;
        selected = -1;
        invalidate();
    }

    public void selectPosition(int pos) {
        position = pos;
        invalidate();
    }

    /**
     * The band in force at a position: the last one recorded at or before it.
     */
    public SegmentInfo getSegmentAt(int pos) {
        SegmentInfo found = null;
        // Stops at the first key past pos. With keys 0, 1000 and 3000, pos 2500 returns the band
        // at 1000; with no key at or before pos, the result is null.
        for (int i = 0; i < segments.size() && segments.keyAt(i) <= pos; i++) {
            found = segments.valueAt(i);
        }
        return found;
    }

    public SparseArray<SegmentInfo> getSegments() {
        return segments;
    }

    public void clearSelection() {
        selected = -1;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    private int toPosition(float x) {
        // A width of at least 1 avoids dividing by zero before layout. x is clamped to the view,
        // so width 500, duration 10000 and x 125 give 2500.
        int width = Math.max(1, getWidth());
        return (int) (Math.max(0, Math.min(x, width)) * duration / width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no duration, touches are not consumed and nothing is drawn beyond the background.
        if (duration <= 0) {
            return false;
        }
        int pos = toPosition(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                // The listener is not told on press; it hears about the position only on move or
                // release.
                selected = pos;
                position = pos;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged = true;
                position = pos;
                invalidate();
                if (listener != null) {
                    listener.onDrag(pos);
                }
                return true;
            case MotionEvent.ACTION_UP:
                position = pos;
                if (listener != null) {
                    // A drag already reported positions through onDrag, so release only signals
                    // the end; a tap reports its position once.
                    if (dragged) {
                        listener.onRelease();
                    } else {
                        listener.onSelect(pos);
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.DKGRAY);
        if (duration <= 0) {
            return;
        }
        paint.setColor(mode == ChartMode.Hand ? Color.rgb(255, 140, 0) : Color.rgb(0, 170, 255));
        for (int i = 0; i < segments.size(); i++) {
            float left = (float) segments.keyAt(i) * w / duration;
            // The last band runs to the right edge.
            float right = i + 1 < segments.size() ? (float) segments.keyAt(i + 1) * w / duration : w;
            // The key scales the bar's top into the upper 80% of the height, and the bar is 20%
            // tall: h 100 and key 0.5 give a bar from 40 to 60.
            float top = (float) (segments.valueAt(i).getKey() * h * 0.8);
            canvas.drawRect(left, top, right, top + h * 0.2f, paint);
        }
        paint.setColor(Color.WHITE);
        float x = (float) position * w / duration;
        canvas.drawRect(x - 1, 0, x + 1, h, paint);
        if (selected >= 0) {
            paint.setColor(Color.YELLOW);
            float sx = (float) selected * w / duration;
            canvas.drawCircle(sx, h / 2f, 6, paint);
        }
    }
}
