/*
 * Caps how far the grid can be pulled past its top or bottom: the constructor turns a dp limit
 * into pixels, and overScrollBy swaps that limit in for the vertical one the framework passes.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that can be pulled a little past its ends (up to 60 dp) and springs back.
 */
public class BounceGridView extends GridView {
    private static final int MAX_OVERSCROLL_DP = 60;
    private int maxOverscroll;

    public BounceGridView(Context context) {
        this(context, null);
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public BounceGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted once here, so a screen density of 2 gives a 120 px limit.
        maxOverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit and all deltas pass through
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverscroll, isTouchEvent);
    }
}
