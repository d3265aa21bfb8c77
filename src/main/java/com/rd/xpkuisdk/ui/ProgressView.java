/*
 * Tracks one gesture at a time, from down to up or cancel. downX and downProgress record where the
 * gesture began, and dragging turns on once the finger has moved sideways more than the system
 * touch slop, sending onSeekStart. While dragging, each move recomputes progress from the starting
 * value and sends onSeek. Up then sends onSeekTo and onSeekEnd, while cancel sends only onSeekEnd.
 * The highlight is stored both as fractions and in pixels, so the pixel rect can be rebuilt
 * whenever the view is resized.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The layer over the editor's preview. A horizontal drag seeks through the whole duration (one
 * view width), a tap is a click, and a tap inside the highlighted rect (a theme title) is a theme
 * click. It draws the playback progress as a thin bar along its bottom edge and the highlight as
 * an outline.
 */
public class ProgressView extends View {

    public interface OnSeekListener {
        void onSeekStart();

        void onSeek(int position);

        void onSeekEnd();

        void onClick();

        void onSeekTo(int position);
    }

    public interface OnThemeClickListener {
        void onThemeClick(View view, Rect rect);
    }

    private final Paint barPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The distance, in pixels, that a finger may travel before a touch counts as a drag.
     */
    private final int touchSlop;
    private int duration;
    private int progress;
    private boolean touchEnabled = true;
    private boolean highlight;
    private final RectF highlightRect = new RectF();
    /**
     * Kept so onSizeChanged can rebuild highlightRect. A setHighlight call before layout sees
     * width and height 0 and gets an empty rect until the view is sized.
     */
    private final RectF highlightFraction = new RectF();
    private OnSeekListener seekListener;
    private OnThemeClickListener themeClickListener;
    private float downX;
    private int downProgress;
    private boolean dragging;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barPaint.setColor(Color.argb(96, 255, 255, 255));
        progressPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        seekListener = listener;
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        themeClickListener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Outlines rect (fractions of the view's size) while highlight is true; a tap inside it is a theme click. */
    public void setHighlight(boolean highlight, RectF rect) {
        // A null rect turns the highlight off.
        this.highlight = highlight && rect != null;
        if (this.highlight) {
            highlightFraction.set(rect);
            highlightRect.set(rect.left * getWidth(), rect.top * getHeight(), rect.right * getWidth(), rect.bottom * getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rescales the stored fractions: a fraction rect spanning 0.1..0.5 across a 1000 px wide
        // view covers 100..500 px.
        highlightRect.set(highlightFraction.left * w, highlightFraction.top * h, highlightFraction.right * w,
                highlightFraction.bottom * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float barHeight = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(0, height - barHeight, width, height, barPaint);
        // Without a duration no progress part is drawn, which also avoids dividing by zero.
        // Progress beyond the duration fills the bar at most.
        if (duration > 0) {
            canvas.drawRect(0, height - barHeight, width * Math.min(1f, (float) progress / duration), height,
                    progressPaint);
        }
        if (highlight) {
            canvas.drawRect(highlightRect, highlightPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            // Returning false on the down leaves the whole gesture unhandled by this view while it
            // is disabled.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downProgress = progress;
                // Reset on each down, so a tap after a drag is not treated as a drag.
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // The slop test only gates the start. After that the drag goes on even if the
                // finger returns near its starting point.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (seekListener != null) {
                        seekListener.onSeekStart();
                    }
                }
                if (dragging && getWidth() > 0) {
                    // Measured from the down point, not the last move, so truncation does not
                    // accumulate. With duration 60000, width 1000 and downProgress 10000, a 250 px
                    // drag gives 25000.
                    int position = (int) (downProgress + dx / getWidth() * duration);
                    // Clamped to 0..duration, so with a duration of 0 every drag gives 0.
                    progress = Math.max(0, Math.min(duration, position));
                    invalidate();
                    if (seekListener != null) {
                        seekListener.onSeek(progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (seekListener != null) {
                        // The final position is sent before the end of the seek is announced.
                        seekListener.onSeekTo(progress);
                        seekListener.onSeekEnd();
                    }
                } else if (highlight && themeClickListener != null
                        && highlightRect.contains(event.getX(), event.getY())) {
                    // The listener gets the highlight rounded to whole pixels, in this view's
                    // coordinates.
                    Rect rect = new Rect();
                    highlightRect.round(rect);
                    themeClickListener.onThemeClick(this, rect);
                } else if (seekListener != null) {
                    seekListener.onClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends without onSeekTo, so no final position is reported.
                if (dragging) {
                    dragging = false;
                    if (seekListener != null) {
                        seekListener.onSeekEnd();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
