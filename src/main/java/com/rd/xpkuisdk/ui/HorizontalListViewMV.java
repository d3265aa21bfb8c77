/*
 * Shows a horizontal strip of MV items, each an inflated view with an ExtCircleImageView icon and
 * a text label, and manages their check, progress and label-colour states. Items are created on
 * first update, either from a drawable resource or from a URL loaded through a ThumbnailLoader,
 * stored in a SparseArray by index and appended to the container found in onFinishInflate. Taps
 * and selectItem both go through selectIndex, which moves the check state and label colours, calls
 * the OnMvItemSelectedListener and scrolls the item into view. The first item can be locked so it
 * never shows as checked and never becomes the tracked selected item.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.imageloader.ThumbnailLoader;
import com.rd.lib.ui.RotateListener;
import com.rd.xpkuisdk.ResourceIds;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalListViewMV extends HorizontalScrollView implements RotateListener {

    private LayoutInflater inflater;

    private LinearLayout container;
    private SparseArray<MvItem> items;
    private OnMvItemSelectedListener selectListener;
    /**
     * Label colours: normal for inactive items, highlight for active or just-deselected ones,
     * selected for the current selection and highlightItem.
     */
    private int normalColor;
    private int selectedColor;
    private int highlightColor;
    private MvItem selectedItem;
    private int selectedIndex = -1;
    /**
     * Shared by all items, so a quick second tap on any item counts as a double click.
     */
    private long lastClickTime;

    public HorizontalListViewMV(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
        inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new SparseArray<MvItem>();

        itemLayoutRes = ResourceIds.LayoutRes.mvListItem;

        Resources resources = context.getResources();
        normalColor = resources.getColor(ResourceIds.ColorRes.itemTextNormal);
        selectedColor = resources.getColor(ResourceIds.ColorRes.itemTextSelected);
        highlightColor = resources.getColor(ResourceIds.ColorRes.itemTextHighlight);
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Item views are disabled too so taps stop reaching them; selectIndex also returns early
        // while the strip is disabled.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            MvItem item = items.valueAt(i);
            View v = item.getView();
            v.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * When true, selecting the current index again still calls the listener.
     */
    private boolean allowReselect = false;

    public final void setAllowReselect(boolean allowReselectCurrent) {
        allowReselect = allowReselectCurrent;
    }

    private int itemLayoutRes = ResourceIds.LayoutRes.mvListItem;

    @Override
    protected void onFinishInflate() {
        // container is null until XML inflation finishes, and every item constructor appends to
        // it.
        container = (LinearLayout) findViewById(ResourceIds.IdRes.itemContainer);
    }

    /**
     * Besides clearing, this nulls the container, item map, inflater, selection and listener, so
     * no other method may be called on this view afterwards.
     */
    public final void removeAllItems() {
        container.removeAllViews();
        items.clear();
        container = null;
        items = null;
        inflater = null;
        selectedItem = null;
        selectListener = null;
    }

    public final void freeze() {
        dirty = true;
    }

    private boolean dirty = false;
    private boolean checkable = false;

    public final void setCheckable(boolean check) {
        checkable = check;
    }

    /**
     * New indexes append a view, so display order is the order of first calls; existing ones only
     * get a new icon and text.
     */
    public final void updateItem(int index, int iconRes, String text) {
        MvItem item = items.get(index);
        if (item == null) {
            item = new MvItem(index, iconRes);
            items.put(index, item);
            item.setText(text);
        } else {
            item.setIconRes(iconRes);
            item.setText(text);
        }
    }

    /**
     * Same as updateItem, but the icon comes from url through iml for both new and existing items.
     */
    public final void updateItemImage(int index, String url, String text, ThumbnailLoader iml) {
        MvItem item = items.get(index);
        if (item == null) {
            item = new MvItem(index, url, iml);
            items.put(index, item);
            item.setText(text);
        } else {
            item.setImage(url, iml);
            item.setText(text);
        }
    }

    /**
     * Programmatic selection passes scrollToTarget false to the listener while taps pass true; the
     * strip itself scrolls to the item either way.
     */
    public final void selectItem(int index) {
        selectIndex(index, false);
    }

    public final void selectIndex(int index, boolean scrollToTarget) {
        MvItem item = items.get(index);
        if (item != null) {
            boolean enabled = isEnabled();
            if (!enabled) {
                return;
            }
            boolean same = false;
            boolean locked = false;
            if (selectedItem != null) {
                same = selectedItem.getIndex() == index;
                // locked is only worked out when something is already selected; on the very first
                // selection index 0 is treated like any other item and becomes selectedItem,
                // though MvItem.setChecked still leaves its icon unchecked.
                locked = index == 0 && firstLocked;
                // Selecting the locked first item leaves the previous item checked and coloured.
                // Example: firstLocked, item 3 selected, select 0: item 3 keeps its state, item 0
                // stays unchecked, the listener gets 0, selectedIndex becomes 0 but selectedItem
                // stays item 3.
                if (!locked) {
                    selectedItem.setChecked(false);
                    selectedItem.label.setTextColor(highlightColor);
                }

            }
            // item可视化

            item.setChecked(true);
            if (selectListener != null && (!same || (same && allowReselect))) {
                if (selectedItem != null) {
                    selectedItem.getView();
                }
                if (selectedItem != null) {
                    selectedItem.getIndex();
                }
                item.getView();
                selectListener.onItemSelected(index, scrollToTarget);
            }

            // selectedIndex always moves, so a following setSelectedText writes into the locked
            // item when index 0 was chosen.
            selectedIndex = index;
            if (!locked) {
                selectedItem = item;
                selectedItem.label.setTextColor(selectedColor);
            }

            // 滚动滚动条
            int nowScrollX = getScrollX();
            // Same scroll rule as the other strips: align the left edge with the left padding if
            // the item starts before the current offset, else scroll right just enough to reveal
            // its right edge.
            int ll = item.getLeft() - container.getPaddingLeft();
            int rl = item.getRight() - getWidth()
                    + container.getPaddingRight();

            if (ll < nowScrollX) {
                smoothScrollTo(ll, getScrollY());
            } else if (rl > nowScrollX) {
                smoothScrollTo(rl, getScrollY());
            }
        }
    }

    public final void setSelectedText(String text) {
        setItemText(selectedIndex, text);
    }

    public final void setItemText(int index, String text) {
        // Unknown indexes are ignored, including -1 before any selection.
        MvItem item = items.get(index, null);
        if (item != null) {
            item.label.setText(text);
        }
    }

    /**
     * Sets the icon from a drawable and the label from a string resource, marking the icon checked
     * first when checkable; unknown indexes are ignored.
     */
    public final void updateItemFull(int index, int iconRes, int rstringId) {
        MvItem item = items.get(index, null);

        if (item != null) {
            if (checkable) {
                item.icon.setChecked(true);
            }
            item.icon.setImageResource(iconRes);
            item.label.setText(rstringId);
        }
    }

    public final void checkFirst() {
        MvItem item = items.get(0, null);
        if (item != null && checkable) {
            item.icon.setChecked(true);
        }
    }

    @Override
    public final void setRotation(int done) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            MvItem item = items.valueAt(i);
            item.setRotation(done);
        }
    }

    public final void setOnItemSelectedListener(OnMvItemSelectedListener listener) {
        selectListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int pcount = ev.getPointerCount();
        if (pcount > 1)
            return true;// pinch gesture
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Inactive resets the icon progress to 0 and uses the normal label colour; active only
     * switches the label to the highlight colour.
     */
    public final void setItemActive(int index, boolean active) {
        MvItem item = items.get(index);
        if (item != null) {
            if (!active) {
                item.icon.setProgress(0);
                item.label.setTextColor(normalColor);
            } else {
                item.label.setTextColor(highlightColor);
            }
        }
    }

    /**
     * Applies the selected colour to the label without changing the selection, the check state or
     * calling the listener.
     */
    public final void highlightItem(int index) {
        MvItem item = items.get(index);
        if (item != null) {
            item.label.setTextColor(selectedColor);
        }
    }

    /**
     * These progress helpers pass 1, a caller level or 100 straight to the icon and skip unknown
     * indexes or items without an icon.
     */
    public final void setItemIconOn(int index) {
        MvItem item = items.get(index);
        if (item != null && item.icon != null) {
            item.icon.setProgress(1);
        }
    }

    public final void setItemIconLevel(int index, int level) {
        MvItem item = items.get(index);
        if (item != null && item.icon != null) {
            item.icon.setProgress(level);
        }
    }

    public final void setItemIconFull(int index) {
        MvItem item = items.get(index);
        if (item != null) {
            if (item != null && item.icon != null) {
                item.icon.setProgress(100);
            }
        }
    }

    public final void peekItemIcon(int index) {

        final MvItem item = items.get(index);
        if (item != null) {
            ExtCircleImageView view = item.icon;
        }
    }

    /**
     * Affects later selections only: index 0 then never shows checked and never replaces
     * selectedItem.
     */
    public final void lockFirstItem() {
        firstLocked = true;
    }

    private boolean locked = false;
    private boolean firstLocked = false;

    private final class MvItem implements RotateListener {

        private View view;

        private ExtCircleImageView icon;
        private TextView label;

        private int index;

        private Timer timer;
        private TimerTask timerTask;
        private int delay = 0;

        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        cancelTimers();
                        break;
                }
            }
        };

        /**
         * inflateItem gives index 0 a default icon; this constructor then replaces it with iconRes
         * for every index.
         */
        public MvItem(int index, int iconRes) {
            inflateItem(index);
            icon.setImageResource(iconRes);
        }

        /**
         * Index 0 receives the default first-item icon in inflateItem before the loader is asked
         * for uri.
         */
        public MvItem(int index, String uri, ThumbnailLoader iml) {
            inflateItem(index);
            iml.loadImage(uri, icon);
        }

        public final void cancelTimers() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public final int getIndex() {
            return index;
        }

        public final int getLeft() {
            return view.getLeft();
        }

        public final int getRight() {
            return view.getRight();
        }

        public final View getView() {
            return view;
        }

        @SuppressWarnings("deprecation")
        private void inflateItem(int index) {
            // Inflated without a parent and appended to the shared container, so the view's
            // position follows creation order.
            view = inflater.inflate(itemLayoutRes, null);
            container.addView(view);

            this.index = index;
            icon = (ExtCircleImageView) view
                    .findViewById(ResourceIds.IdRes.itemIcon);
            label = (TextView) view
                    .findViewById(ResourceIds.IdRes.itemText);

            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean doubleClick = false;
                    long interval = 1500;
                    long now = System.currentTimeMillis();

                    // A tap within 1500 ms of the recorded time is a double click and keeps the
                    // old timestamp, so taps at 0, 1000 and 2000 ms count as normal, double,
                    // normal.
                    if (0 < now - lastClickTime && now - lastClickTime < interval) {
                        doubleClick = true;
                    } else {
                        lastClickTime = now;
                        doubleClick = false;
                    }
                    // Double clicks are dropped only while locked is true; every other tap selects
                    // with scrollToTarget true.
                    if (doubleClick && locked) {
                        return;
                    } else {
                        selectIndex(getIndex(), true);
                    }

                }
            });
            if (this.index == 0) {
                icon.setImageResource(ResourceIds.DrawableRes.mvFirstItemIcon);
            }
        }

        @Override
        public final void setRotation(int done) {
            icon.applyRotation(done);
        }

        public final void setIconRes(int iconRes) {
            icon.setImageResource(iconRes);
        }

        public final void setImage(String url, ThumbnailLoader iml) {
            iml.loadImage(url, icon);
        }

        public final void setText(String text) {
            if (label != null) {
                label.setText(text);
            }
        }

        public final void setChecked(boolean done) {
            // The locked first item is forced unchecked whatever value is passed.
            if (firstLocked && index == 0) {
                icon.setChecked(false);
            } else {
                icon.setChecked(done);
            }
        }
    }

    /**
     * scrollToTarget is true for taps and false for selectItem calls.
     */
    public interface OnMvItemSelectedListener {
        void onItemSelected(int index, boolean scrollToTarget);
    }
}
