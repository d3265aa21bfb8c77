/*
 * Hosts a row of EffectModel views supplied by a SelectableItemList inside a caller-provided
 * LinearLayout and scrolls a given item into view. setContainer must be called before setAdapter,
 * which clears the container, hands the adapter a back-reference and adds each model's view in
 * iteration order.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.adapter.SelectableItemList;
import com.rd.xpkuisdk.model.EffectModel;

@SuppressLint("NewApi")
public class HorizontalListViewEx extends HorizontalScrollView {

    private LinearLayout container;

    private SelectableItemList adapter;

    public HorizontalListViewEx(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setContainer(LinearLayout container) {
        this.container = container;
    }

    public final void setAdapter(SelectableItemList adapter) {
        this.adapter = adapter;
        this.adapter.setListView(this);
        container.removeAllViews();
        for (EffectModel mv : adapter) {
            container.addView(mv.getView());
        }
    }

    /**
     * Scrolls left to align the item's left edge with the left padding if it starts before the
     * current offset, else scrolls right just enough to show its right edge; an item already fully
     * visible gives ll at or above scrollX and rl at or below it, so nothing moves.
     */
    public final void scrollToItem(EffectModel mv) {
        int nowScrollX = getScrollX();
        View source = mv.getView();

        int ll = source.getLeft() - container.getPaddingLeft();
        int rl = source.getRight() - getWidth()
                + container.getPaddingRight();

        if (ll < nowScrollX) {
            smoothScrollTo(ll, getScrollY());
        } else if (rl > nowScrollX) {
            smoothScrollTo(rl, getScrollY());
        }
    }

    /**
     * These overrides only delegate to HorizontalScrollView and add no behaviour.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
