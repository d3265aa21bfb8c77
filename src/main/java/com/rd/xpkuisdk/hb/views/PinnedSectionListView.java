package com.rd.xpkuisdk.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section header rows stay pinned at the top while their section scrolls under it.
 * The adapter tells which view types are headers.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter whose header rows are pinned. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The header row of the section shown at the top, or -1. */
    private int findSectionHeader(PinnedSectionListAdapter adapter, int position) {
        for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int header = findSectionHeader(adapter, first);
        // A header row that is itself at the top needs no copy over it.
        if (header < 0 || (header == first && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (header != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(header, header == pinnedPosition ? pinnedView : null, this);
            pinnedPosition = header;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        // The next section's header pushes the pinned one up.
        int offset = 0;
        int next = header + 1;
        for (; next < adapter.getCount() && !adapter.isItemViewTypePinned(adapter.getItemViewType(next)); next++) {
        }
        if (next - first >= 0 && next - first < getChildCount()) {
            int nextTop = getChildAt(next - first).getTop();
            offset = Math.min(0, nextTop - pinnedView.getHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
