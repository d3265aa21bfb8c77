package com.rd.xpkuisdk.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The scrolling timeline of a panel: its content is the thumbnail strip, starting startOffset
 * pixels in, so time 0 sits under the playhead in the middle of the screen. The scroll position
 * maps onto the duration through the strip width.
 */
public class TimelineHorizontalScrollView extends HorizontalScrollView {
    private TimeLineSeekListener seekListener;
    private TimelineScrollListener scrollListener;
    private int startOffset;
    private int lineWidth;
    private int duration;
    private boolean touching;
    private boolean byCode;
    private boolean scrollEnabled = true;
    private final Runnable stopCheck = new Runnable() {
        private int lastX = -1;

        @Override
        public void run() {
            if (getScrollX() == lastX) {
                lastX = -1;
                if (scrollListener != null) {
                    scrollListener.onScrollStopped();
                }
            } else {
                lastX = getScrollX();
                postDelayed(this, 50);
            }
        }
    };

    public TimelineHorizontalScrollView(Context context) {
        super(context);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ready for use: no scroll bar, scroll at the start. */
    public void init() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        scrollTo(0, 0);
    }

    public void setSeekListener(TimeLineSeekListener listener) {
        this.seekListener = listener;
    }

    public void setScrollListener(TimelineScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The time under the playhead, ms. */
    public int getProgress() {
        if (lineWidth <= 0) {
            return 0;
        }
        return (int) Math.min(duration, (long) getScrollX() * duration / lineWidth);
    }

    /** Scrolls to x for playback, without reporting a user seek. */
    public void scrollToPosition(int x) {
        byCode = true;
        scrollTo(x, 0);
        byCode = false;
    }

    /** While disabled the user's touch does not scroll the timeline. */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    /** Ends a fling where it is. */
    public void finishScroll() {
        smoothScrollBy(0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (seekListener != null) {
            seekListener.onProgressChanged(l, byCode && !touching);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (scrollListener != null) {
                    scrollListener.onTouchDown();
                }
                if (seekListener != null) {
                    seekListener.onStartTracking(getScrollX(), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                boolean handled = super.onTouchEvent(ev);
                if (scrollListener != null) {
                    scrollListener.onTouchUp();
                }
                if (seekListener != null) {
                    seekListener.onStopTracking(getScrollX(), false);
                }
                removeCallbacks(stopCheck);
                postDelayed(stopCheck, 50);
                return handled;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
