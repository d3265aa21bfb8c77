package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;

/**
 * The strip of video thumbnails under a panel's timeline, with the panel's items (captions, effect
 * words, doodles) drawn over it as bars at their times. A tap on a bar reports the item
 * (PlayerCallback.onSeek); the bar being edited shows a handle at each end, and dragging one
 * changes its time (onUpdate), releasing it reports onStart.
 */
public class ThumbNailLine extends View {
    private static final int ITEM_HEIGHT_DP = 18;

    private static final class Item {
        int id;
        int start;
        int end;
        String text;

        Item(int id, int start, int end, String text) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.text = text == null ? "" : text;
        }
    }

    private final ArrayList<Item> items = new ArrayList<Item>();
    private final ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PlayerCallback callback;
    private boolean editable;
    private boolean adding;
    private int duration;
    /** Width of the strip for the whole duration, in pixels. */
    private float lineWidth;
    private int lineHeight;
    private int thumbWidth;
    private final int padding;
    private int screenOffset;
    private int scrollOffset;
    private int highlightId;
    /** The item whose handles show, or 0. */
    private int currentId;
    private int dragHandle = -1;

    public ThumbNailLine(Context context) {
        this(context, null);
    }

    public ThumbNailLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = DeviceInfo.dpToPx(context, 12);
    }

    public void setListener(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setAdding(boolean adding) {
        this.adding = adding;
    }

    /**
     * Fills the strip with thumbnails of the editor's media and returns its size {width, height}:
     * the width grows with the duration.
     */
    public int[] loadThumbnails(EnhanceVideoEditor editor, int startPadding) {
        duration = Math.max(editor.getDuration(), 1);
        lineHeight = DeviceInfo.dpToPx(getContext(), 50);
        thumbWidth = lineHeight;
        lineWidth = Math.max(duration / 1000f * DeviceInfo.dpToPx(getContext(), 30), thumbWidth);
        reset();
        int count = (int) Math.ceil(lineWidth / thumbWidth);
        for (int i = 0; i < count; i++) {
            Bitmap bmp = Bitmap.createBitmap(thumbWidth, lineHeight, Bitmap.Config.ARGB_8888);
            editor.getSnapshot((int) ((long) i * thumbWidth * duration / (long) lineWidth), bmp);
            thumbnails.add(bmp);
        }
        invalidate();
        return new int[]{(int) lineWidth, lineHeight};
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Space left and right of the strip, where the handles of an item at either end show. */
    public int getPadding() {
        return padding;
    }

    public void setScreenOffset(int offset) {
        this.screenOffset = offset;
    }

    public void setScrollPosition(int scrollX) {
        this.scrollOffset = scrollX;
    }

    public void setItems(ArrayList<SubtitleInfo> list) {
        items.clear();
        for (SubtitleInfo info : list) {
            items.add(new Item(info.getId(), info.getTimelineFrom(), info.getTimelineTo(), info.getText()));
        }
        invalidate();
    }

    public void addItem(int start, int end, String text, int id) {
        items.add(new Item(id, start, end, text));
        currentId = id;
        invalidate();
    }

    private Item find(int id) {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public void updateItem(int id, int start, int end) {
        Item item = find(id);
        if (item != null) {
            item.start = start;
            item.end = end;
            invalidate();
        }
    }

    /** The item being added grows with playback. */
    public void updateItemEnd(int id, int start, int end) {
        updateItem(id, start, end);
    }

    public void setItemText(int id, String text) {
        Item item = find(id);
        if (item != null) {
            item.text = text == null ? "" : text;
            invalidate();
        }
    }

    public void removeItem(int id) {
        Item item = find(id);
        if (item != null) {
            items.remove(item);
        }
        if (currentId == id) {
            currentId = 0;
        }
        invalidate();
    }

    /** {start, end} of the item, or null. */
    public int[] getItemTimes(int id) {
        Item item = find(id);
        return item == null ? null : new int[]{item.start, item.end};
    }

    /** {left, right} of the item on this view, or null. */
    public int[] getItemBounds(int id) {
        Item item = find(id);
        return item == null ? null : new int[]{xOf(item.start), xOf(item.end)};
    }

    /** Index of the item whose handles show, or -1. */
    public int getEditingIndex() {
        Item item = find(currentId);
        return item == null ? -1 : items.indexOf(item);
    }

    /** How far the item at index may run: to the start of the next item, else to the end. */
    public int getEndTime(int index) {
        Item item = items.get(index);
        int end = duration;
        for (Item other : items) {
            if (other != item && other.start >= item.start && other.start < end) {
                end = other.start;
            }
        }
        return end;
    }

    /** Marks the item under the playhead. */
    public void selectItem(int id) {
        highlightId = id;
        invalidate();
    }

    public void clearSelection() {
        highlightId = 0;
        invalidate();
    }

    /** Shows the handles of this item. */
    public void setCurrent(int id) {
        currentId = id;
        invalidate();
    }

    /** Hides the handles. */
    public void refresh() {
        currentId = 0;
        invalidate();
    }

    /**
     * Whether an item may start (or, while adding, go on) at time: not inside another item nor
     * closer before it than a handle's width on a strip of this width for this duration; with
     * from/offset given (>= 0), also between from and duration - offset.
     */
    public boolean canAddAt(int time, int duration, int width, int from, int offset) {
        if (from >= 0 && time < from || offset >= 0 && time > duration - offset) {
            return false;
        }
        int gap = width > 0 ? (int) ((long) padding * duration / width) : 0;
        for (Item item : items) {
            if (adding && item.id == currentId) {
                continue;
            }
            if (item.start - gap <= time && time < item.end) {
                return false;
            }
        }
        return true;
    }

    /** Drops the items before the strip is filled again. */
    public void clearItems() {
        items.clear();
        currentId = 0;
        highlightId = 0;
        invalidate();
    }

    public void reset() {
        for (Bitmap bmp : thumbnails) {
            bmp.recycle();
        }
        thumbnails.clear();
        invalidate();
    }

    /** Drops items and thumbnails. */
    public void recycle() {
        clearItems();
        reset();
    }

    /** Like recycle; with clearCallback the callback is dropped too. */
    public void recycle(boolean clearCallback) {
        recycle();
        if (clearCallback) {
            callback = null;
        }
    }

    private int xOf(int time) {
        return padding + (int) ((long) time * lineWidth / Math.max(duration, 1));
    }

    private int timeOf(float x) {
        int t = (int) ((x - padding) * duration / Math.max(lineWidth, 1));
        return Math.max(0, Math.min(duration, t));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (int i = 0; i < thumbnails.size(); i++) {
            int left = padding + i * thumbWidth;
            canvas.drawBitmap(thumbnails.get(i), null,
                    new Rect(left, 0, Math.min(left + thumbWidth, padding + (int) lineWidth), h), null);
        }
        int barTop = h - DeviceInfo.dpToPx(getContext(), ITEM_HEIGHT_DP);
        paint.setTextSize(barTop > 0 ? (h - barTop) * 0.7f : 20);
        for (Item item : items) {
            paint.setColor(item.id == currentId ? 0xCCFF8800 : item.id == highlightId ? 0xCC33AAFF : 0x9933AAFF);
            int l = xOf(item.start), r = Math.max(xOf(item.end), xOf(item.start) + 2);
            canvas.drawRect(l, barTop, r, h, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(item.text, l + 4, h - 6, paint);
            if (editable && item.id == currentId) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(l - padding, 0, l, h, paint);
                canvas.drawRect(r, 0, r + padding, h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        Item current = find(currentId);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragHandle = -1;
                if (editable && current != null && !adding) {
                    if (Math.abs(x - (xOf(current.start) - padding / 2f)) <= padding) {
                        dragHandle = 0;
                    } else if (Math.abs(x - (xOf(current.end) + padding / 2f)) <= padding) {
                        dragHandle = 1;
                    }
                }
                if (dragHandle >= 0) {
                    // A handle drag is the strip's own: the timeline must not take it to scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragHandle >= 0 && current != null) {
                    int t = timeOf(x);
                    if (dragHandle == 0) {
                        current.start = Math.min(t, current.end - 1);
                    } else {
                        current.end = Math.max(t, current.start + 1);
                    }
                    invalidate();
                    if (callback != null) {
                        callback.onUpdate(current.id, current.start, current.end);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragHandle >= 0) {
                    dragHandle = -1;
                    if (callback != null) {
                        callback.onStart();
                    }
                } else if (editable) {
                    int t = timeOf(x);
                    for (Item item : items) {
                        if (item.start <= t && t <= item.end) {
                            currentId = item.id;
                            invalidate();
                            if (callback != null) {
                                callback.onSeek(item.id);
                            }
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
