package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter: the pages a ViewPager shows. destroyItem is
 * the obfuscated a(ViewGroup, Object); the other members keep their real names.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem");
    }

    /** destroyItem */
    public void a(ViewGroup container, Object object) {
        throw new UnsupportedOperationException("destroyItem");
    }

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }
}
