package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid whose items are reordered by hand: a long press picks an item up and releasing it over
 * another item moves it there and selects it. The adapter, when it is a DragGridListener, hears
 * the move and every selection.
 */
public class DraggableGridView extends GridView {

    public interface DragGridListener {
        /** Moves the item at source to destination. */
        void onItemMoved(int source, int destination);

        void onItemSelected(int position);
    }

    private int dragPosition = INVALID_POSITION;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    private DragGridListener getListener() {
        return getAdapter() instanceof DragGridListener ? (DragGridListener) getAdapter() : null;
    }

    /** Once an item is picked up, the rest of the gesture is the grid's, not the item's. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int source = dragPosition;
            dragPosition = INVALID_POSITION;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(1f);
            }
            int destination = action == MotionEvent.ACTION_UP
                    ? pointToPosition((int) event.getX(), (int) event.getY()) : INVALID_POSITION;
            DragGridListener listener = getListener();
            if (listener != null && destination != INVALID_POSITION && destination != source) {
                listener.onItemMoved(source, destination);
                // The moved item is then selected where it landed, as a tap would.
                performItemClick(getChildAt(destination - getFirstVisiblePosition()), destination,
                        getAdapter().getItemId(destination));
            }
        }
        return true;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        DragGridListener listener = getListener();
        if (listener != null) {
            listener.onItemSelected(position);
        }
        return super.performItemClick(view, position, id);
    }
}
