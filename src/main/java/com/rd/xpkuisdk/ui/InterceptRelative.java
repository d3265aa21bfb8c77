/*
 * Relative layout that never intercepts its children's touches and, for touches reaching it,
 * consumes only those lying below a band as tall as the first child's visible part, measured up
 * from the screen height.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.DeviceInfo;
import com.rd.lib.ui.RotateRelativeLayout;

public class InterceptRelative extends RotateRelativeLayout {

    public InterceptRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect visibleRect = new Rect();

    private int screenHeight = DeviceInfo.getDisplayMetrics().heightPixels;
    private View childView;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;

        super.onTouchEvent(ev);

        childView = getChildAt(0);
        if (childView != null) {
            childView.getLocalVisibleRect(visibleRect);
        }

        // Event y is compared with the screen height read once at construction. Example: height
        // 1920, child visible height 600, so y above 1320 is consumed; with no child the previous
        // rect is reused, initially empty, giving a threshold of 1920.
        if (ev.getY() > screenHeight - visibleRect.height()) {
            ret = true;
        }
        return ret;
    }
}
