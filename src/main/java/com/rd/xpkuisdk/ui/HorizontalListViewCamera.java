/*
 * Shows a horizontally scrolling strip of camera options, each an inflated item view with a
 * rotatable icon, a check mark and a label, and tracks which one is selected. Items are created on
 * demand by updateItem, kept in a SparseArray keyed by the caller's index and appended to the
 * container found in onFinishInflate, so that container must exist before any item is added. Taps
 * on an item view go through selectIndex, which moves the check mark, notifies the
 * OnItemSelectedListener and scrolls the strip so the item is fully visible. Rotation changes are
 * forwarded to every item.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.ui.RotateListener;
import com.rd.xpkuisdk.ResourceIds;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalListViewCamera extends HorizontalScrollView implements RotateListener {

    private LayoutInflater inflater;

    private LinearLayout container;
    private SparseArray<CameraItem> items;
    private OnItemSelectedListener selectListener;
    private CameraItem selectedItem;
    /**
     * Layout inflated for each item; the constructor replaces it with the alternate layout when
     * DeviceInfo.useAltLayout() is true.
     */
    int itemLayoutRes = ResourceIds.LayoutRes.cameraListItem;
    /**
     * Time of the tap that opened the current double-click window, shared by all items, so the
     * double-tap check spans different items.
     */
    private long lastClickTime;
    private boolean useAltIcon = true;

    public HorizontalListViewCamera(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
        inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new SparseArray<CameraItem>();

        // The item layout here and the check-mark drawable in CameraItem both follow this flag, so
        // each item gets a matching pair.
        useAltIcon = DeviceInfo.useAltLayout();
        if (useAltIcon) {
            itemLayoutRes = ResourceIds.LayoutRes.cameraListItemAlt;
        } else {
            itemLayoutRes = ResourceIds.LayoutRes.cameraListItem;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Item views are toggled too so their click listeners stop firing; selectIndex also
        // returns early while the strip itself is disabled.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            CameraItem item = items.valueAt(i);
            View v = item.getView();
            v.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        // container stays null until XML inflation finishes, and CameraItem construction and
        // removeAllItems both rely on it.
        container = (LinearLayout) findViewById(ResourceIds.IdRes.itemContainer);
    }

    public final void removeAllItems() {
        container.removeAllViews();
        items.clear();
    }

    /**
     * Clears the items and then nulls every reference, so no other method may be called on this
     * view afterwards.
     */
    public final void release() {
        removeAllItems();
        container = null;
        items = null;
        inflater = null;
        selectedItem = null;
        selectListener = null;
    }

    /**
     * An unknown index creates and appends a new item view, so on-screen order follows the order
     * of first calls, not the index value; a known index only swaps its icon and text.
     */
    public final void updateItem(int index, int iconRes, String text) {
        CameraItem item = items.get(index);
        if (item == null) {
            item = new CameraItem(index, iconRes);
            items.put(index, item);
            item.setText(text);
        } else {
            item.setIconRes(iconRes);
            item.setText(text);
        }
    }

    public final void selectItem(int index) {
        selectIndex(index);
    }

    /**
     * Does nothing for an unknown index or while disabled. The previous check mark is hidden
     * before the new one is shown, and the listener fires only when the index differs from the
     * current one or allowReselect is set.
     */
    private void selectIndex(int index) {
        CameraItem item = items.get(index);
        if (item != null) {
            // 是否启用控件
            boolean enabled = isEnabled();
            if (!enabled) {
                return;
            }
            boolean same = false;
            if (selectedItem != null) {
                // 是否与当前选择的相同
                same = selectedItem.getIndex() == index;
                // 取消当前项选择
                selectedItem.setVisible(false);
            }

            // item可视化
            item.setVisible(true);
            // 有回调并且和当前选择的不同，或者允许重复选择当前项的情况下执行
            if (selectListener != null && (!same || allowReselect)) {
                if (selectedItem != null) {
                    selectedItem.getView();
                }
                if (selectedItem != null) {
                    selectedItem.getIndex();
                }
                item.getView();
                selectListener.onItemSelected(index);
            }
            // Selection state is updated after the listener runs, so during the callback
            // getSelectedIndex still returns the previous index.
            selectedIndex = index;
            selectedItem = item;

            // 滚动滚动条
            int nowScrollX = getScrollX();
            // ll is the offset that puts the item's left edge at the container's left padding, rl
            // the offset that puts its right edge at the viewport's right padding. Example: width
            // 300, scrollX 0, paddings 10, item spanning 400 to 480: ll is 390, not below 0, and
            // rl is 480 - 300 + 10 = 190, above 0, so the strip scrolls to 190.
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

    private boolean allowReselect = false;

    /**
     * Stays -1 until the first successful selection.
     */
    private int selectedIndex = -1;

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final void setRotation(int done) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            CameraItem item = items.valueAt(i);
            item.setRotation(done);
        }
    }

    public final void setOnItemSelectedListener(
            OnItemSelectedListener listener) {
        selectListener = listener;
    }

    /**
     * 选择回调
     */
    public interface OnItemSelectedListener {
        /**
         * 选择回调
         */
        void onItemSelected(int index);
    }

    /**
     * With two or more pointers the strip claims the gesture, so item views do not receive those
     * touches as taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int pcount = ev.getPointerCount();
        if (pcount > 1)
            return true;// pinch gesture
        return super.onInterceptTouchEvent(ev);
    }

    private boolean ignoreDoubleClick = false;
    private boolean showProgress = false;

    /**
     * One strip entry; its constructor builds the view and appends it to the outer container at
     * once, so it must be created on the UI thread after onFinishInflate.
     */
    private final class CameraItem implements RotateListener {

        private View view;

        private RotateImageView rotateIcon;
        private ImageView checkIcon;
        private TextView label;

        private int index;

        public CircleProgressBarView progressView;
        public ImageView iconView;
        public View checkArea;

        private Timer timer;
        private TimerTask timerTask;
        private int delay = 0;

        /**
         * Bound to the constructing thread's Looper; message 1 cancels this item's timers.
         */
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

        public CameraItem(int index, int iconRes) {
            view = inflater.inflate(itemLayoutRes, null);
            container.addView(view);

            // Progress views are looked up only when showProgress is set; otherwise these three
            // fields stay null.
            if (showProgress) {
                checkArea = view.findViewById(ResourceIds.IdRes.progressLayout);
                iconView = (ImageView) view
                        .findViewById(ResourceIds.IdRes.progressIcon);
                progressView = (CircleProgressBarView) view
                        .findViewById(ResourceIds.IdRes.progressBar);
            }

            this.index = index;
            rotateIcon = (RotateImageView) view
                    .findViewById(ResourceIds.IdRes.itemIcon);
            rotateIcon.useMinScale();
            checkIcon = (ImageView) view.findViewById(ResourceIds.IdRes.itemCheck);
            label = (TextView) view.findViewById(ResourceIds.IdRes.itemText);

            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean doubleClick = false;
                    long interval = 1500;
                    long now = System.currentTimeMillis();

                    // A tap within 1500 ms of the recorded time counts as a double click and does
                    // not move lastClickTime, so the window is measured from the first tap of a
                    // burst: taps at 0, 1000 and 2000 ms give normal, double, normal. A clock that
                    // goes backwards gives a negative difference and counts as a normal tap.
                    if (0 < now - lastClickTime && now - lastClickTime < interval) {
                        doubleClick = true;
                    } else {
                        lastClickTime = now;
                        doubleClick = false;
                    }
                    // Double clicks are dropped only when ignoreDoubleClick is set; otherwise
                    // every tap selects this item.
                    if (doubleClick && ignoreDoubleClick) {
                        return;
                    } else {
                        selectIndex(getIndex());
                    }
                }
            });

            if (useAltIcon) {
                checkIcon
                        .setImageResource(ResourceIds.DrawableRes.checkMarkAlt);
            } else {
                checkIcon
                        .setImageResource(ResourceIds.DrawableRes.checkMark);
            }
            rotateIcon.setImageResource(iconRes);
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

        @Override
        public final void setRotation(int done) {
            // The check icon is rotated only if its view type implements RotateListener; the main
            // icon is always a RotateImageView.
            if (checkIcon instanceof RotateListener) {
                ((RotateListener) checkIcon).setRotation(done);
            }
            rotateIcon.setRotation(done);
        }

        public final void setIconRes(int iconRes) {
            rotateIcon.setImageResource(iconRes);
        }

        public final void setText(String text) {
            if (label != null) {
                label.setText(text);
            }
        }

        public final void setVisible(boolean visible) {
            // INVISIBLE rather than GONE keeps the item's size constant, so scroll offsets
            // computed from item bounds stay valid.
            checkIcon.setVisibility(visible ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }
}
