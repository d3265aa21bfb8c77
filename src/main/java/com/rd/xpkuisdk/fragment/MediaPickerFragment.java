/*
 * Lists images through ImageManager in a grid, lets the user toggle selection, and switches
 * between buckets through a popup list. reloadImages hands loadImages to BackgroundExecutor, which
 * walks the bucket map and calls loadBucket for each bucket. Each bucket's valid items are
 * appended to the shared items list, sorted newest first and pushed to the grid by
 * updateListRunnable. A run counter and a cancelled flag, both guarded by the fragment's monitor,
 * let a newer load or cancelLoading stop an older one. selectedItems outlives reloads, so reloaded
 * items are marked again and reported to the host through PickerCallback.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.gallery.GalleryItem;
import com.rd.gallery.GalleryItemList;
import com.rd.gallery.ImageManager;
import com.rd.imageloader.ThumbnailLoader;
import com.rd.imageloader.cache.ImageLoaderConfig;
import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.ExtPhotoActivity;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.SelectMediaActivity;
import com.rd.xpkuisdk.adapter.MediaGridAdapter2;
import com.rd.xpkuisdk.adapter.OptionListAdapter;
import com.rd.xpkuisdk.model.MediaItem;
import com.rd.xpkuisdk.ui.BounceGridView;
import com.rd.xpkuisdk.ui.BucketListView;
import com.rd.xpkuisdk.ui.FeatureFlags;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.MediaLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 媒体选择
 */
public final class MediaPickerFragment extends BaseV4Fragment {
    /**
     * Host hooks, taken from the activity cast in a(Activity). The selection code from
     * checkSelectable is read in onItemSelected: 0 accepts the item, 1 accepts it and then calls
     * onSelectionFull, and 2 rejects it and reverts the toggle.
     */
    public interface PickerCallback {
        public int checkSelectable(MediaItem item);

        public void onItemPreselected(MediaItem item);

        public void onItemDeselected(MediaItem item);

        public void onSelectionCleared();

        public void onSelectionFull();

        public void updateSelectionCount();

        public void setBottomBarVisible(boolean show, boolean isAnim);

    }

    private View rootView;
    private MediaGridAdapter2 mediaAdapter;
    private TextView titleText;
    private ImageView arrowImage;
    private BounceGridView gridView;
    private RelativeLayout progressLayout;
    private PickerCallback callback;
    private PopupWindow bucketPopup;
    private ThumbnailLoader thumbnailCache;
    private OptionListAdapter bucketAdapter;
    /**
     * Selection keyed by MediaItem id. It is not cleared by loadImages, so loadBucket re-marks
     * items that were selected before a reload.
     */
    private SparseArray<GalleryItem> selectedItems = new SparseArray<GalleryItem>();
    /**
     * Shared by the background loader and the main thread; it is cleared and filled under the
     * fragment lock and handed to the adapter by updateListRunnable.
     */
    private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * bucketNames and bucketIds are index-aligned. bucketNames backs bucketAdapter, so it is
     * refilled in place rather than replaced; the popup click handler maps position p to index p -
     * 2.
     */
    private ArrayList<String> bucketNames = new ArrayList<String>();
    private ArrayList<String> bucketIds = new ArrayList<String>();

    private final int MSG_SHOW_LOADING = 5, MSG_HIDE_LOADING = 6,
            MSG_SHOW_POPUP = 11;
    /**
     * Uptime of the last accepted popup request; showBucketPopup ignores any request within 1000
     * ms of it.
     */
    private long lastPopupTime;
    /**
     * Runs on the main looper, so background loaders route view changes through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            boolean land = landscape;
            switch (msg.what) {
            // Sent when a load ends with no items: shows the rl_hint layout and still pushes the
            // current, empty items list to the adapter.
            case MSG_SHOW_LOADING:
                progressLayout.setVisibility(View.VISIBLE);
                if (c() != null) {
                    c().runOnUiThread(updateListRunnable);
                }
                break;
            case MSG_HIDE_LOADING:
                progressLayout.setVisibility(View.GONE);
                break;
            case MSG_SHOW_POPUP:
                // In landscape the popup sits 30 px left of the anchor's screen x and 70 dp up
                // from the bottom, and the bottom bar is shown; in portrait it drops down under
                // the title and the arrow points up.
                if (land) {
                    int[] pos = new int[2];
                    anchorView.getLocationOnScreen(pos);
                    bucketPopup.showAtLocation(anchorView, Gravity.BOTTOM
                            | Gravity.START, pos[0] - 30, DeviceInfo.dpToPx(70.0f));
                    callback.setBottomBarVisible(true, true);
                } else {
                    bucketPopup.showAsDropDown(anchorView);
                    arrowImage
                            .setImageResource(ResourceIds.DrawableRes.arrow_up);
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Hands the shared items list to the adapter; posted to the UI thread because the list is
     * filled on a background thread.
     */
    private Runnable updateListRunnable = new Runnable() {

        @Override
        public void run() {
            mediaAdapter.setItems(items);
        }
    };
    private GalleryItemList imageList;
    private boolean landscape;

    @Override
    public void a(Activity activity) {
        super.a(activity);
        // The host activity must implement PickerCallback or this cast throws ClassCastException.
        callback = (PickerCallback) activity;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Orientation is fixed here at creation. The title views are bound only in portrait, which
        // is why every titleText use is guarded by !landscape.
        int ori = d().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        pageTag = a(ResourceIds.StringRes.page_media);

        // The thumbnail cache is named "video_thumbnails" and allowed 5% of memory; thumbnails are
        // sized from the thumb_width and thumb_height dimensions.
        ImageLoaderConfig config = new ImageLoaderConfig(c(),
                "video_thumbnails");
        config.setMemoryCachePercent((float) 0.05);
        thumbnailCache = new ThumbnailLoader(c(), d().getDimensionPixelSize(
                ResourceIds.DimenRes.thumb_width), d().getDimensionPixelSize(
                ResourceIds.DimenRes.thumb_height));
        thumbnailCache.prepare();
        thumbnailCache.setCacheConfig(c(), config);
        mediaAdapter = new MediaGridAdapter2(c(), thumbnailCache);
    }

    /**
     * Redraws the grid from the current items without loading; does nothing until a(Bundle) has
     * built the adapter.
     */
    public void refreshList() {
        if (this.mediaAdapter!=null) {
            mediaAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public View a(LayoutInflater aInflater, ViewGroup aContainer) {
        rootView = aInflater.inflate(ResourceIds.LayoutRes.fragment_media_picker, null);
        // Only portrait binds the title and arrow; in landscape showBucketPopup is reached only
        // through onTitleClicked.
        if (!landscape) {
            titleText = (TextView) rootView
                    .findViewById(ResourceIds.IdRes.tv_title);
            titleText
                    .setText(ResourceIds.StringRes.title_default);

            arrowImage = ((ImageView) rootView.findViewById(ResourceIds.IdRes.iv_arrow));
            LinearLayout titleLayout = ((LinearLayout) rootView.findViewById(ResourceIds.IdRes.ll_title));
            titleLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showBucketPopup(v);
                }
            });
        }

        // A freshly built view starts with only the kept items still selected, as the host keeps
        // its own selection of them.
        synchronized (this) {
            selectedItems.clear();
            for (MediaItem item : items) {
                if (item.selected) {
                    selectedItems.append(item.id, item.image);
                }
            }
        }

        gridView = (BounceGridView) rootView.findViewById(ResourceIds.IdRes.grid_media);
        gridView.setOnItemClickListener(itemClickListener);
        // Thumbnail loading pauses while the grid flings and resumes on idle or touch scroll.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    thumbnailCache.setPause(true);
                } else {
                    thumbnailCache.setPause(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setAdapter(mediaAdapter);

        progressLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.rl_hint);
        // Built on bucketNames itself, so a later in-place refill shows after
        // notifyDataSetChanged.
        bucketAdapter = new OptionListAdapter(c(), bucketNames, false);
        return rootView;
    }

    @Override
    public void l() {
        super.l();
        if (items.size() > 0) {
            mediaAdapter.setItems(items);
        } else {
            reloadImages(true);
        }
    }

    /**
     * Returns at once; loadImages runs on BackgroundExecutor. cache true reads getCachedBuckets,
     * false reads getBuckets.
     */
    protected void reloadImages(final boolean cache)
    {
        BackgroundExecutor.execute(new Runnable() {

            public void run() {
                loadImages(cache);
            }
        });
    }

    /**
     * Set while a full scan runs, so a second loadImages call returns without doing anything.
     */
    private boolean loading;
    /**
     * Set by cancelLoading and cleared when a new load starts; loadBucket checks it after every
     * item.
     */
    private boolean cancelled;
    /**
     * Incremented for each full scan and each single-bucket pick. A load whose captured run no
     * longer matches stops: a scan holding run 3 sees loadRun 4 after a bucket pick, so its next
     * loadBucket returns at once and its loop breaks.
     */
    private int loadRun;

    protected void loadImages(boolean aCache)
    {
        int run;
        // Claiming the load, clearing items and taking the run number in one locked step keeps two
        // loads from interleaving.
        synchronized (this) {
            if (loading)
                return;
            loading = true;
            cancelled = false;
            items.clear();
            run = ++loadRun;
        }
        if (c() != null) {
            ImageManager.ImageListParam param = ImageManager
                    .allImagesParam(MediaLocation.getDefault(), true);
            imageList = ImageManager.createImageList(c().getContentResolver(),
                    param);
            final HashMap<String, String> m_buckets = aCache ? imageList
                    .getCachedBuckets() : imageList.getBuckets();
            // The list is needed only for its bucket map; each bucket is opened again in
            // loadBucket.
            imageList.close();

            for (Map.Entry<String, String> entry : m_buckets.entrySet()) {
                String bucketId = entry.getKey();
                if (bucketId == null)
                    continue;
                loadBucket(bucketId, run);
                // Checked after each bucket, so cancelLoading or a single bucket picked since
                // stops the scan between buckets.
                synchronized (this) {
                    if (cancelled || run != loadRun) {
                        break;
                    }
                }
            }
            synchronized (this) {
                loading = false;
            }
            // An empty result shows the hint, and a non-empty one hides it.
            if (items == null || items.size() == 0) {
                // show no hint
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
            } else {
                // hide loading
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
            }
        }

    }

    /**
     * Appends one bucket's valid items to items, sorts the whole list newest first and posts a
     * grid refresh. The fragment lock is held for the entire bucket, so cancelLoading called from
     * another thread waits until the bucket is done. A load replaced by a newer one adds nothing.
     */
    protected void loadBucket(String aBucketId, int aRun)
    {
        synchronized (this) {
            Activity activity = c();
            // A detached fragment or a stale run adds nothing.
            if (activity == null || aRun != loadRun) {
                return;
            }

            ImageManager.ImageListParam param = ImageManager
                    .bucketImagesParam(MediaLocation.getDefault());
            param.bucketId = aBucketId;
            final GalleryItemList imageList = ImageManager.createImageList(activity
                    .getContentResolver(), param);

            try {
                for (int i = 0; i < imageList.getCount(); i++) {

                    final GalleryItem item = imageList.getItemAt(i);
                    MediaItem mediaItem = new MediaItem(item);
                    // Invalid items are skipped. Items found in selectedItems come back selected
                    // and are reported to the host again on every load.
                    if (item.isValid()) {
                        mediaItem.selected = selectedItems.get(mediaItem.id) != null;
                        items.add(mediaItem);
                        if (mediaItem.selected) {
                            callback.onItemPreselected(mediaItem);
                            selectedItems.append(mediaItem.id, mediaItem.image);
                        }
                    }
                    // The monitor is reentrant, so this nested lock is already held. Returning
                    // here skips the sort and refresh, but finally still closes the list.
                    synchronized (this) {
                        // 已取消或页面已分离时不再刷新列表
                        if (cancelled || c() == null) {
                            return;
                        }
                    }
                }
                // The whole list is sorted after each bucket, so order is newest first across
                // every bucket loaded so far: dates 5 and 2 from one bucket plus 4 from the next
                // give 5, 4, 2.
                Collections.sort(items, dateComparator);
                if (c() != null) {
                    // show images
                    c().runOnUiThread(updateListRunnable);
                }
            } finally {
                imageList.close();
            }
        }
    }

    /** 停止加载当前目录 */
    public void stopLoading() {
        // Sets the cancel flag only; a running load stops after its current item.
        cancelLoading();
    }

    @Override
    public void m() {
        // Re-enables thumbnail tasks that n() cancelled.
        super.m();
        thumbnailCache.setCancelTasks(false);
    }

    @Override
    public void n() {
        // Stops the image load, then unpauses the thumbnail loader, cancels its tasks and flushes
        // its cache.
        super.n();
        cancelLoading();
        thumbnailCache.setPause(false);
        thumbnailCache.setCancelTasks(true);
        thumbnailCache.flushCache();
    }

    public SparseArray<GalleryItem> getSelectedItems() {
        // Returns the same SparseArray that onItemSelected and loadBucket change, not a copy.
        return selectedItems;
    }

    @Override
    public void p() {
        super.p();
    }

    @Override
    public void q() {
        // The grid drops the adapter before the cache is closed and thumbnailCache is set to null.
        gridView.setAdapter(null);
        thumbnailCache.closeCache();
        thumbnailCache = null;
        super.q();
    }

    /**
     * When the camera cell is shown, index 0 starts ExtPhotoActivity with request 105. Any other
     * tap flips the item at once for visual feedback and then reconciles it with selectedItems.
     * For example, if checkSelectable returns 2 for an unselected item, the flag is flipped back,
     * redrawn, and selectedItems is left unchanged.
     */
    protected final void onItemSelected(View view, final int index) {
        if (index == 0 && SelectMediaActivity.showCamera
                && !FeatureFlags.isCameraDisabled()) {
            // camera
            c().startActivityForResult(new Intent(
                    c(), ExtPhotoActivity.class), 105);
        } else if (mediaAdapter.getCount() > 0) {
            MediaItem item = mediaAdapter.getItemAt(index);
            if (item != null)
            {
                item.selected = !item.selected;
                mediaAdapter.updateSelection(view, item);
                if (item.selected) {
                    if (selectedItems.get(item.id) == null) {
                        int check = callback.checkSelectable(item);
                        if (check == 0) {
                            selectedItems.append(item.id, item.image);
                            mediaAdapter.notifyDataSetChanged();
                        } else if (check == 2) {
                            item.selected = !item.selected;
                            mediaAdapter.updateSelection(view, item);
                        } else if (check == 1) {
                            selectedItems.append(item.id, item.image);
                            callback.onSelectionFull();
                        }
                        callback.updateSelectionCount();
                    }
                } else {
                    // Deselection acts only on a stored item: it is removed, then the host hears
                    // onItemDeselected followed by onSelectionCleared.
                    if (selectedItems.get(item.id) != null) {
                        selectedItems.remove(item.id);
                        callback.onItemDeselected(item);
                        callback.onSelectionCleared();
                        mediaAdapter.notifyDataSetChanged();
                        callback.updateSelectionCount();
                    }
                }
            }
        }
    }

    /**
     * Anchor of the latest popup request; the handler reads it on MSG_SHOW_POPUP.
     */
    private View anchorView;

    /**
     * Builds a new PopupWindow on every accepted call, while a separate thread reads a fresh,
     * uncached bucket map.
     */
    private void showBucketPopup(View aAnchorView) {
        long cur = SystemClock.uptimeMillis();
        if (cur - lastPopupTime < 1000)
            return;
        lastPopupTime = cur;
        anchorView = aAnchorView;
        final LayoutInflater inflater = LayoutInflater.from(c());
        View v = inflater.inflate(ResourceIds.LayoutRes.popup_buckets, null);
        // The bucket list is read off the main thread. The popup appears only on MSG_SHOW_POPUP,
        // after bucketNames (the list behind bucketAdapter) and bucketIds are refilled on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (c() == null)
                    return;
                ImageManager.ImageListParam param = ImageManager
                        .allImagesParam(MediaLocation.getDefault(), true);
                GalleryItemList imageList = ImageManager.createImageList(c()
                        .getContentResolver(), param);
                final HashMap<String, String> buckets = imageList.getBuckets();
                imageList.close();

                final ArrayList<String> names = new ArrayList<String>();
                final ArrayList<String> ids = new ArrayList<String>();
                // ids and names stay index-aligned, with null keys skipped in both.
                for (Map.Entry<String, String> e : buckets.entrySet()) {
                    final String key = e.getKey();
                    if (key == null) {
                        continue;
                    }
                    ids.add(key);
                    names.add(buckets.get(key));
                }
                // Both the refill and MSG_SHOW_POPUP go through the same main-looper handler, so
                // they run in the order they are sent.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bucketNames.clear();
                        bucketIds.clear();
                        bucketNames.addAll(names);
                        bucketIds.addAll(ids);
                        bucketAdapter.notifyDataSetChanged();
                    }
                });
                handler.sendEmptyMessage(MSG_SHOW_POPUP);
            }
        }).start();

        BucketListView bucketList = (BucketListView) v.findViewById(ResourceIds.IdRes.lv_buckets);

        bucketList.setAdapter(bucketAdapter);
        if (landscape) {
            // In landscape the list is 2.2 times the anchor's width, so a 100 px anchor gives 220
            // px.
            bucketList.setListWidth((int) (anchorView.getWidth() * 2.2f));
        }

        bucketPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {

                // Position 0 rescans with the uncached bucket map under title_all, and position 1
                // rescans with the cached map under the default title. Any other position loads
                // that one bucket right here on the main thread.
                if (position == 0) {
                    if (!landscape) {
                        titleText.setText(ResourceIds.StringRes.title_all);
                    }
                    reloadImages(false);
                } else if (position == 1) {
                    if (!landscape) {
                        titleText.setText(ResourceIds.StringRes.title_default);
                    }
                    reloadImages(true);
                } else {
                    if (!landscape) {
                        titleText.setText(bucketNames
                                .get(position - 2));
                    }
                    int run;
                    // Taking a new run number stops any background scan at its next check, and
                    // items is emptied for the single bucket.
                    synchronized (MediaPickerFragment.this) {
                        run = ++loadRun;
                        items.clear();
                        cancelled = false;
                    }
                    loadBucket(bucketIds
                            .get(position - 2), run);
                }
                // For positions 0 and 1 the rescan runs in the background, so this check sees
                // items as it stands now; loadImages sends its own message when it finishes.
                mediaAdapter.notifyDataSetChanged();
                if (items == null || items.size() == 0) {
                    // show no thing hint
                    handler.sendEmptyMessage(MSG_SHOW_LOADING);
                } else {
                    // hide loading
                    handler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
                bucketPopup.dismiss();
            }
        });
        bucketPopup.setTouchable(true);
        // A fully transparent drawable is set as the popup background.
        ColorDrawable cd = new ColorDrawable(d().getColor(
                ResourceIds.ColorRes.popup_bg));
        cd.setAlpha(0);
        bucketPopup.setBackgroundDrawable(cd);
        // Undoes what MSG_SHOW_POPUP did: hides the landscape bottom bar or points the portrait
        // arrow down again.
        bucketPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (landscape) {
                    callback.setBottomBarVisible(false, true);
                } else {
                    arrowImage.setImageResource(ResourceIds.DrawableRes.arrow_down);
                }

            }
        });
    }

    /**
     * Only raises the flag; running loaders notice it after the current item or bucket.
     */
    private void cancelLoading() {
        synchronized (this) {
            cancelled = true;
        }
    }

    /**
     * Restores the default title in portrait and rescans from the cached bucket map.
     */
    public void resetToDefaultBucket() {
        if (!landscape) {
            titleText.setText(ResourceIds.StringRes.title_default);
        }
        reloadImages(true);
    }

    public void onTitleClicked(View aAnchorView) {
        showBucketPopup(aAnchorView);
    }

    /**
     * Orders by getDate, newest first. Long.compare avoids the overflow that subtracting two long
     * dates into an int could cause.
     */
    private static Comparator<MediaItem> dateComparator = new Comparator<MediaItem>() {
        public final int compare(MediaItem a, MediaItem b) {
            return Long.compare(b.image.getDate(), a.image.getDate());
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // Passes the clicked grid position straight to onItemSelected.
            onItemSelected(arg1, arg2);
        }
    };

}
