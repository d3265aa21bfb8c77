/*
 * Pages a fixed list of views supplied up front: each page is the view at its index, added to the
 * container when created and removed in a.
 */
package com.rd.xpkuisdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        super();
        this.views = views;
    }

    @Override
    public final int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Since instantiateItem returns the view itself, a page object matches only its own view.
        return (view == object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Each view can appear only once in a container, so the list must not hold the same view
        // twice.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public final void a(ViewGroup container, Object object) {
        container.removeView((View) object);
    }
}
