package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager whose pages change only from code.
 */
public class ExtViewPagerNoScroll extends ViewPager {
    public ExtViewPagerNoScroll(Context context) {
        super(context);
    }

    public ExtViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the swipe between pages off: the stand-in pager has none, so nothing is left to do. */
    public void f() {
    }
}
