package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.videoeditor.widgets.TimeLineSeekListener;

/**
 * The scrolling holder of a SizePicker: the tick under its middle is the chosen index, reported to
 * the listener; the label shows the chosen value over the middle mark.
 */
public class TimeLine extends HorizontalScrollView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimeLineSeekListener listener;
    private String label = "";
    private boolean byCode;

    public TimeLine(Context context) {
        super(context);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TimeLineSeekListener listener) {
        this.listener = listener;
    }

    /** Space before the first and after the last tick, so each can reach the middle. */
    public int getPadding() {
        int w = getWidth() > 0 ? getWidth() : DeviceInfo.getDisplayMetrics().widthPixels;
        return w / 2;
    }

    public void setLabel(String text) {
        label = text;
        invalidate();
    }

    /** Scrolls to the index, without reporting it as the user's choice. */
    public void setProgress(int index) {
        byCode = true;
        scrollTo(index * SizePicker.step(), 0);
        byCode = false;
    }

    private int index() {
        int step = SizePicker.step();
        return Math.max(0, Math.min(SizePicker.count() - 1, (getScrollX() + step / 2) / step));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onProgressChanged(index(), byCode);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float mid = getScrollX() + getWidth() / 2f;
        paint.setColor(0xFFFF8800);
        paint.setStrokeWidth(4);
        canvas.drawLine(mid, 0, mid, getHeight(), paint);
        paint.setTextSize(getHeight() / 4f);
        canvas.drawText(label, mid + 8, getHeight() / 4f, paint);
    }
}
