/*
 * Keeps the pull-to-refresh contract of the support class but draws a still dot, where the support
 * class animates a spinner that follows the pull.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout (real member names): pulling the content
 * down by more than 64 dp while enabled and not refreshing starts a refresh and calls the
 * OnRefreshListener. While refreshing, a dot in the scheme colour is drawn at the top centre.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final float triggerDistance;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setRefreshing(boolean value) {
        if (refreshing != value) {
            refreshing = value;
            invalidate();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Colour resources for the indicator; the first one is used. */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        indicatorPaint.setColor(getResources().getColor(colorRes1));
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any downward move past the touch slop starts the drag, even when the content is
                // scrolled down, whereas the support class first checks canChildScrollUp and
                // leaves the gesture to the child.
                if (e.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (e.getY() - downY > triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            float radius = triggerDistance / 4;
            canvas.drawCircle(getWidth() / 2f, triggerDistance / 2, radius, indicatorPaint);
        }
    }
}
