package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager under the obfuscated names the SDK calls:
 * a(PagerAdapter) setAdapter, b(int) setOffscreenPageLimit, a(e) setOnPageChangeListener,
 * b() getCurrentItem, a(int[, boolean]) setCurrentItem. It keeps the current page and its
 * neighbours within the offscreen limit instantiated and shows the current one; pages change
 * through setCurrentItem (no swipe gesture, no scroll animation).
 */
public class ViewPager extends FrameLayout {

    /** OnPageChangeListener: a(int, float) onPageScrolled, a(int) onPageSelected, b(int) onPageScrollStateChanged. */
    public interface e {
        void a(int position, float positionOffset);

        void a(int position);

        void b(int state);
    }

    private final SparseArray<Object> pages = new SparseArray<Object>();
    private PagerAdapter adapter;
    private e listener;
    private int currentItem;
    private int offscreenLimit = 1;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fragment pages are added to this container by id.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    /** setAdapter */
    public void a(PagerAdapter pagerAdapter) {
        if (adapter != null) {
            adapter.startUpdate(this);
            for (int i = 0; i < pages.size(); i++) {
                adapter.a(this, pages.valueAt(i));
            }
            adapter.finishUpdate(this);
            pages.clear();
        }
        adapter = pagerAdapter;
        currentItem = 0;
        populate();
    }

    /** setOffscreenPageLimit */
    public void b(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    /** setOnPageChangeListener */
    public void a(e l) {
        listener = l;
    }

    /** getCurrentItem */
    public int b() {
        return currentItem;
    }

    /** setCurrentItem */
    public void a(int item) {
        a(item, false);
    }

    /** setCurrentItem(item, smoothScroll) */
    public void a(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(adapter.getCount() - 1, item));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed && listener != null) {
            listener.a(item);
            listener.a(item, 0f);
            listener.b(0);
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position >= count || Math.abs(position - currentItem) > offscreenLimit) {
                adapter.a(this, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        int first = Math.max(0, currentItem - offscreenLimit);
        int last = Math.min(count - 1, currentItem + offscreenLimit);
        for (int position = first; position <= last; position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    private void showIfCurrent(View child) {
        Object current = pages.get(currentItem);
        child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A fragment page's view can arrive after populate, once its fragment is created.
        if (adapter != null) {
            showIfCurrent(child);
        }
    }
}
