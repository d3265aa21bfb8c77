/*
 * Binds a list of media objects to grid cells that show a thumbnail, a 1-based number, a duration
 * and a type icon. Thumbnails are rendered on a lazily created two-thread pool: each task prepares
 * an editor on a copy of the item, takes a snapshot into a square bitmap and stores it in a map
 * guarded by cacheLock. The task then posts message 6 to a Handler, which draws the bitmap only if
 * the target view still carries the same position tag. Drag callbacks reorder the list in place
 * and set the selected position. releaseBitmaps recycles the cache and nulls it, after which new
 * snapshots are discarded.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.http.HashUtil;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.util.EditConstants;
import com.rd.xpkuisdk.utils.TimeFormat;
import com.rd.xpkuisdk.ui.DraggableGridView;
import com.rd.xpkuisdk.ui.ExtListItemView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaGridAdapter extends BaseMediaAdapter implements DraggableGridView.DragGridListener {

    private final String adapterName;
    private final int rowCount;
    /**
     * Holds thumbnails keyed by getCacheKey. The UI thread and pool workers both access it under
     * cacheLock, and releaseBitmaps sets it to null.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * -1 means no item is selected. It is compared with each position in getView and in the
     * handler.
     */
    private int selectedPosition;
    private ExecutorService executor;
    private final int columnCount;
    private final int maxItems;
    private ItemListener listener = null;
    /**
     * Set by cancelLoading and never reset in this class.
     */
    private boolean cancelled = false;
    private boolean alternateIcons = false;
    private Context context;
    /**
     * Guards every access to bitmapCache across the UI thread and the workers.
     */
    private final Object cacheLock = new Object();

    /**
     * Moves the item at source to destination and shifts the items in between by one slot, in
     * place. For example, [A,B,C,D] with source 1 and destination 3 becomes [A,C,D,B]; source 3
     * and destination 1 gives [A,D,B,C]. Equal positions change nothing.
     */
    @Override
    public final void onItemMoved(int source, int destination) {
        int counts = getCount();
        if (counts > 0) {
            // Forward move: each slot from source takes its right neighbour, then the saved object
            // fills destination. The index checks stop reads past getCount().
            if (source < destination) {
                MediaObject object = mediaList.get(source);

                for (int i = source; i < destination; i++) {
                    if ((i + 1) < counts) {
                        mediaList.set(i, mediaList.get((i + 1)));
                    }
                }
                if ((destination) < counts) {
                    mediaList.set(destination, object);
                }
            }
            if (destination < source) {
                // Backward move: the items from destination to source-1 shift one slot right, then
                // the saved object fills destination.
                MediaObject object = mediaList.get(source);
                for (int i = source; i > destination; i--) {
                    if ((i - 1) >= destination) {
                        mediaList.set(i, mediaList.get((i - 1)));
                    }
                }
                if (destination < counts) {
                    mediaList.set(destination, object);
                }
            }
        }
    }

    /**
     * Starts with no selection and no executor; getExecutor creates the pool on first use.
     */
    public MediaGridAdapter(Context context, LayoutInflater layoutInflater) {
        super(layoutInflater);
        this.rowCount = 8;
        this.bitmapCache = new HashMap<String, Bitmap>();
        this.selectedPosition = -1;
        this.adapterName = "dragAdapter";
        this.executor = null;
        this.columnCount = 6;
        this.maxItems = 8;
        this.context = context;
    }

    public final void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public final void setAlternateIcons(boolean alternate) {
        this.alternateIcons = alternate;
    }

    /**
     * Supplied by the owner. hasOverlayAt chooses the overlay icon for non-video items, and
     * onItemClick fires when the selected item's click area is tapped.
     */
    public interface ItemListener {
        boolean hasOverlayAt(int index);

        void onItemClick();
    }

    /**
     * A drag selection marks the position and redraws, so only that item shows its click area.
     */
    @Override
    public final void onItemSelected(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public final View getView(final int dindex, View dview, ViewGroup dgroup) {
        // On first inflation, the thumbnail's original background and the number's pixel text size
        // are saved as tags. Later binds replace the background for empty slots and shrink the
        // text for large indexes, and both are restored from these tags.
        if (dview == null) {
            dview = inflater.inflate(
                    ResourceIds.LayoutRes.media_grid_item
                    , null);
            View thumb = dview.findViewById(ResourceIds.IdRes.media_thumbnail);
            thumb.setTag(ResourceIds.IdRes.media_thumbnail, thumb.getBackground());
            TextView number = (TextView) dview.findViewById(ResourceIds.IdRes.media_index);
            number.setTag(number.getTextSize());
        }

        // With no items, the inflated or recycled view is returned without binding.
        if (mediaList == null || getCount() == 0) {
            return dview;
        }
        final MediaObject dobject = mediaList.get(dindex);
        final ExtListItemView ebitmapview = (ExtListItemView) dview
                .findViewById(ResourceIds.IdRes.media_thumbnail);
        // The position tag lets the handler discard a bitmap whose view has since been recycled
        // for another position.
        ebitmapview.setTag(dindex);
        TextView listnumber = (TextView) dview.findViewById(ResourceIds.IdRes.media_index);
        ImageView overlayview = (ImageView) dview.findViewById(ResourceIds.IdRes.media_type_icon);
        TextView listduration = (TextView) dview.findViewById(ResourceIds.IdRes.media_duration);
        final RelativeLayout listclick = (RelativeLayout) dview.findViewById(ResourceIds.IdRes.media_click_area);
        if (dobject != null) {
            final String cacheKey = getCacheKey(dobject);
            Bitmap dbitmap;
            // Workers write the cache concurrently, so reads also take cacheLock.
            synchronized (cacheLock) {
                dbitmap = bitmapCache.get(cacheKey);
            }

            // A recycled bitmap counts as absent, so a new snapshot is requested.
            if (dbitmap != null && dbitmap.isRecycled()) {
                dbitmap = null;
            }
            boolean hasBitmap = false;

            if (dbitmap != null) {
                ebitmapview.setBitmap(dbitmap);
                hasBitmap = true;
            }

            if (!hasBitmap) {
                // Rendering runs on the pool, off the thread that calls getView.
                getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // getShortId gives the snapshot point: the duration, capped at 1000.
                            int id = getShortId(dobject);
                            String key = getCacheKey(dobject);
                            boolean cached;
                            synchronized (cacheLock) {
                                cached = bitmapCache
                                        .containsKey(key);
                            }
                            // If another task has already produced this key, the task only posts
                            // message 6 for the position and skips a second render. cancelLoading
                            // suppresses just this message.
                            if (cached && !cancelled) {
                                handler.sendMessage(handler
                                        .obtainMessage(
                                                6,
                                                dindex, 0));
                            } else {
                                // Rendering works on a copy, so preparing and releasing the editor
                                // leaves the adapter's object alone.
                                EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
                                MediaObject ex = dobject.copy();
                                editor.addMediaObject(ex);
                                try {
                                    if (editor.prepare()) {
                                        Bitmap bitmap = Bitmap
                                                .createBitmap(
                                                        EditConstants.THUMBNAIL_SIZE,
                                                        EditConstants.THUMBNAIL_SIZE,
                                                        Bitmap.Config.ARGB_8888);
                                        if (editor.getSnapshot(id,
                                                bitmap)) {
                                            // The cache is checked for null under the lock because
                                            // releaseBitmaps may have run in the meantime. In that
                                            // case the new bitmap is recycled instead of kept.
                                            synchronized (cacheLock) {
                                            if (bitmapCache != null) {
                                                bitmapCache
                                                        .put(key,
                                                                bitmap);
                                                // The message carries the position in arg1 and the
                                                // target view in obj, so the handler can check that
                                                // the view still shows this item.
                                                handler.sendMessage(handler
                                                        .obtainMessage(
                                                                6,
                                                                dindex,
                                                                0,
                                                                ebitmapview));
                                            } else {
                                                bitmap.recycle();
                                            }
                                            }
                                        } else {
                                            // A failed snapshot recycles the unused bitmap.
                                            bitmap.recycle();
                                        }
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // The copy and the editor are released whether prepare and the
                                    // snapshot succeeded or threw.
                                    ex.release();
                                    editor.release();
                                }
                            }
                            // Each task holds its worker for 200 ms after finishing, which spaces
                            // out loads across the two threads.
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            boolean isselected = selectedPosition == dindex;

            ebitmapview.setSelected(isselected);

            listclick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick();
                }
            });
            // Numbers are shown 1-based, so position 0 reads "1".
            listnumber
                    .setText(dindex + 1 + "");

            listduration
                    .setText(TimeFormat.format(dobject.getDuration(), true));

            // Only the selected item shows the click area, with its duration centered. Other items
            // hide the click area and left-align the duration.
            if (selectedPosition == dindex) {
                listduration.setGravity(Gravity.CENTER_HORIZONTAL);
                listclick.setVisibility(View.VISIBLE);
            } else {
                listclick.setVisibility(View.INVISIBLE);
                listduration.setGravity(Gravity.LEFT);
            }

            // Videos get the video icon. Other items get the overlay icon when the listener
            // reports one at this position, otherwise the image icon, each in its alternate
            // variant when alternateIcons is set. Without a listener, a non-video item's icon is
            // not changed.
            if (dobject instanceof VideoObject) {
                if (alternateIcons)
                    overlayview
                            .setImageResource(ResourceIds.DrawableRes.video_icon_alternate);
                else
                    overlayview
                            .setImageResource(ResourceIds.DrawableRes.video_icon);
            } else {
                if (listener != null) {
                    if (listener
                            .hasOverlayAt(dindex))
										{
											overlayview
													.setImageResource(ResourceIds.DrawableRes.image_overlay_icon);
										}

                    else {
                        if (alternateIcons)
                            overlayview
                                    .setImageResource(ResourceIds.DrawableRes.image_icon_alternate);
                        else
                            overlayview
                                    .setImageResource(ResourceIds.DrawableRes.image_icon);
                    }

                }
            }

            // Restores the background saved at inflation, which undoes the empty-slot background a
            // recycled view may carry.
            ebitmapview.setBackgroundDrawable(
                    (Drawable) ebitmapview.getTag(ResourceIds.IdRes.media_thumbnail));
            listnumber.setVisibility(View.VISIBLE);
            // The tagged pixel size is applied first, so a view shrunk for an earlier large index
            // returns to its normal size.
            listnumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) listnumber.getTag());
            // Positions 99 and up show numbers of three or more digits, and these are set to 8sp.
            if (dindex >= 99)
                listnumber.setTextSize(8f);
        } else {
            // A null entry is drawn as an empty slot with no number and no click area.
            ebitmapview
                    .setBackgroundResource(ResourceIds.DrawableRes.media_empty_background);
            listnumber.setVisibility(View.INVISIBLE);
            listclick.setVisibility(View.INVISIBLE);
        }
        return dview;
    }

    /**
     * The key combines a hash of the path and clip range with the snapshot point, so two trims of
     * the same file get separate thumbnails.
     */
    private static String getCacheKey(MediaObject object) {
        return HashUtil.hash(object.getPath() + object.getClipStart() + "..."
                + object.getClipEnd())
                + getShortId(object);
    }

    /**
     * Caps the duration at 1000: a duration of 2500 gives 1000, and 400 gives 400.
     */
    private static int getShortId(MediaObject object) {
        return Math.min(1000, object.getDuration());
    }

    /**
     * Sets the selection from outside and redraws; -1 clears it.
     */
    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }


    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that creates the adapter, where the views are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 6: {
                    ExtListItemView gridView = (ExtListItemView) msg.obj;
                    // A message is applied only when it carries a view whose position tag still
                    // equals arg1.
                    if (gridView != null && Integer.valueOf(msg.arg1).equals(gridView.getTag())) {
                        MediaObject object = getMediaObject(msg.arg1);
                        // After releaseBitmaps the cache is null, and nothing is drawn.
                        if (object != null && bitmapCache != null) {
                            Bitmap bitmap;
                            synchronized (cacheLock) {
                                bitmap = bitmapCache
                                        .get(getCacheKey(object));
                            }
                            gridView.setBitmap(bitmap);
                            // The selection state is reapplied together with the bitmap.
                            gridView.setSelected(selectedPosition == msg.arg1);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Creates the two-thread pool on first use, with a double check under a lock on
     * ExecutorService.class.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    /**
     * Raises the flag that loading tasks check; nothing in this class lowers it again.
     */
    public final void cancelLoading() {
        this.cancelled = true;
    }

    /**
     * Recycles every cached bitmap and drops the map. Afterwards, workers recycle new snapshots
     * instead of caching them, and the handler draws nothing.
     */
    public final void releaseBitmaps() {
        synchronized (cacheLock) {
        if (bitmapCache != null && bitmapCache.size() > 0) {
            // 释放内存
            Set<Map.Entry<String, Bitmap>> caches = bitmapCache.entrySet();
            for (Map.Entry<String, Bitmap> b : caches) {
                Bitmap bitmap = b.getValue();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
            caches.clear();
        }
        }
    }

    /**
     * Counts real media as the list size minus Transition entries and null slots. For example,
     * [video, transition, image, null] gives 4 − 1 − 1 = 2.
     */
    @Override
    public final int getMediaCount() {
        int result = mediaList.size();
        for (MediaObject object : mediaList) {
            if (object instanceof Transition) {
                result = result - 1;
            } else {
                if (object == null) {
                    result = result - 1;
                }
            }
        }
        return result;
    }
}
