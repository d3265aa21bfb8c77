/*
 * Shows the device's videos in a grid, lets the user toggle selections, and lets them switch
 * albums through a popup. Videos come from ImageManager lists, and refreshMediaList filters them
 * into mediaItems, which feed MediaGridAdapter2. selectedItems maps each chosen id to its
 * GalleryItem, and each selection change is reported to the host activity's PickerCallback. The
 * album popup counts usable videos per bucket on a worker thread, then fills bucketKeys and
 * bucketNames and shows itself through the main-looper handler. onStop clears selectedItems and
 * onStart rebuilds it from the cached mediaItems flags, so selections survive a stop/start cycle.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.rd.gallery.GalleryVideo;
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
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.model.MediaItem;
import com.rd.xpkuisdk.ui.BounceGridView;
import com.rd.xpkuisdk.ui.BucketListView;
import com.rd.xpkuisdk.ui.FeatureFlags;
import com.rd.xpkuisdk.ui.ScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class VideoSelectFragment extends BaseV4Fragment {

    private MediaGridAdapter2 adapter;
    private GalleryItemList imageList;


    private PopupWindow popupWindow;

    private TextView titleView;
    private BounceGridView gridView;


    /**
     * Uptime of the last accepted popup request, used to drop repeat taps that come within one
     * second.
     */
    private long lastPopupTime;

    private ScanTask scanTask;

    private MediaPickerFragment.PickerCallback listener;
    private RelativeLayout emptyView;

    /**
     * Chosen items keyed by MediaItem id; each rebuilt list is matched against it to restore
     * selection flags.
     */
    private SparseArray<GalleryItem> selectedItems = new SparseArray<>();
    private OptionListAdapter bucketAdapter;

    private ThumbnailLoader thumbnailLoader;

    /**
     * Filtered videos of the current album or of all albums; kept across stop/start, so onStart
     * skips a reload when it is non-empty.
     */
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Parallel to bucketKeys: index i here is the display name of the bucket id at index i there,
     * and the popup list addresses both with position minus one.
     */
    private ArrayList<String> bucketNames = new ArrayList<>();
    private ArrayList<String> bucketKeys = new ArrayList<>();
    /**
     * Fixed in onCreate; in landscape the title, arrow and title-bar click are never wired, so
     * titleView and arrowView stay null and each use of them checks this flag.
     */
    private boolean landscape;
    private final String tag = "videoselectFragment";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PickerCallback, or this cast throws ClassCastException.
        listener = (MediaPickerFragment.PickerCallback) activity;
    }


    private ImageView arrowView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,

                                int position, long id) {
            onMediaItemClick(view, position);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTag = getString(ResourceIds.StringRes.page_select_video);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }

        ImageLoaderConfig conf = new ImageLoaderConfig(getActivity(), "video_thumbnails");
        conf.setMemoryCachePercent(0.05f);

        int thumbWidth = getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumb_width);
        int thumbHeight = getResources().getDimensionPixelSize(ResourceIds.DimenRes.thumb_height);

        // The loader is sized to the thumbnail dimensions and prepared before the cache config is
        // attached; onDestroyView closes its cache and drops it.
        thumbnailLoader = new ThumbnailLoader(getActivity(), thumbWidth, thumbHeight);
        thumbnailLoader.prepare();
        thumbnailLoader.setCacheConfig(getActivity(), conf);
    }

    /**
     * Lets the host redraw the grid after it changes item state itself; does nothing before the
     * view is built.
     */
    public void refreshGrid() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(ResourceIds.LayoutRes.fragment_select_video, null);


        if (!landscape) {
            titleView = (TextView) view.findViewById(ResourceIds.IdRes.title);
            titleView.setText(ResourceIds.StringRes.select_video);
            arrowView = (ImageView) view.findViewById(ResourceIds.IdRes.arrow);


            LinearLayout arrow = (LinearLayout) view.findViewById(ResourceIds.IdRes.title_layout);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBucketPopup(v);
                }
            });
        }

        adapter = new MediaGridAdapter2(getActivity(), thumbnailLoader);


        bucketAdapter = new OptionListAdapter(getActivity(), bucketNames, true);
        // Each new view starts with no selection; onStart refills it from the cached items.
        selectedItems.clear();

        gridView = (BounceGridView) view.findViewById(ResourceIds.IdRes.grid_view);
        gridView.setOnItemClickListener(itemClickListener);
        //手机滑动时,不加载图片
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnails load only while the grid is not flinging, so fast scrolling doesn't
                // queue loads for cells that scroll past.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    thumbnailLoader.setPause(true);
                } else {
                    thumbnailLoader.setPause(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        gridView.setAdapter(adapter);

        emptyView = (RelativeLayout) view.findViewById(ResourceIds.IdRes.empty_layout);
        return view;
    }

    protected void onMediaItemClick(View view, int position) {
        // Cell 0 launches the external photo activity with request code 105 when the camera cell
        // is shown and the flag is off; since the activity starts it, the result goes to the
        // activity.
        if (position == 0 && SelectMediaActivity.showCamera && !FeatureFlags.isEnabled()) {
            getActivity().startActivityForResult(new Intent(getActivity(), ExtPhotoActivity.class), 105);
            return;
        }
        if (adapter.getCount() > 0) {
            MediaItem item = adapter.getItemAt(position);
            // The flag is flipped and the cell redrawn before the host is asked, so a refusal has
            // to flip it back.
            item.selected = !item.selected;//取状态反
            MediaGridAdapter2.updateSelection(view, item);
            if (item.selected) {
                // Acts only when the id isn't already stored, so the host is not asked twice for
                // the same item.
                if (selectedItems.get(item.id) == null) {
                    // The host decides: 0 stores the item and redraws the grid, 1 stores it and
                    // reports that the selection is now full, 2 refuses and restores the cell.
                    int state = listener.checkSelectable(item);

                    if (state == 0) {
                        selectedItems.append(item.id, item.image);
                        adapter.notifyDataSetChanged();
                    } else if (state == 2) {
                        item.selected = !item.selected;
                        MediaGridAdapter2.updateSelection(view, item);
                    } else if (state == 1) {
                        selectedItems.append(item.id, item.image);
                        listener.onSelectionFull();
                    }
                    listener.updateSelectionCount();
                }
            } else {
                // Deselecting removes the id and tells the host which item left and that the
                // selection changed, then updates the count.
                if (selectedItems.get(item.id) != null) {
                    selectedItems.remove(item.id);
                    listener.onItemDeselected(item);
                    listener.onSelectionCleared();
                    adapter.notifyDataSetChanged();
                    listener.updateSelectionCount();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop emptied selectedItems, so it is refilled from the selected flags of the cached
        // items instead of querying again.
        if (mediaItems.size() > 0) {
            for (MediaItem cached : mediaItems) {
                if (cached.selected) {
                    selectedItems.append(cached.id, cached.image);
                }
            }
            adapter.setItems(mediaItems);
        } else {
            loadMedia(true);
        }
    }


    /**
     * Rebuilds the all-videos list: it closes any open list, cancels a pending scan, queries all
     * buckets, and appends each non-null bucket id and name only when loadTotal is true. It then
     * refreshes the grid and closes the list. onStart passes true on first load, while resets pass
     * false so the album lists are not appended again.
     */
    private void loadMedia(boolean loadTotal) {
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }

        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }

        ImageManager.ImageListParam param = ImageManager.createParam(true);

        imageList = ImageManager.createImageList(getActivity().getContentResolver(), param);

        HashMap<String, String> map = imageList.getBuckets();
        for (Map.Entry<String, String> item : map.entrySet()) {
            String key = item.getKey();
            if (key != null && loadTotal) {
                bucketKeys.add(key);
                bucketNames.add(map.get(key));

            }
        }

        refreshMediaList();
        imageList.close();
    }

    /**
     * Turns imageList into mediaItems under a loading dialog, with thumbnail loading paused
     * meanwhile. An item is kept only if it has a non-empty path, a positive size, a duration of
     * at least 1500 and a file that exists; a 1200 clip, or a row whose file is gone, is skipped.
     * Items whose id is already in selectedItems are flagged and reported to the host as
     * preselected. Posting emptyMessage at the end makes the empty view match the new count.
     */
    private void refreshMediaList() {
        DialogHelper.showLoading(getActivity(), ResourceIds.StringRes.loading);
        {
            mediaItems.clear();

            thumbnailLoader.setPause(true);

            if (imageList == null) {
                thumbnailLoader.setPause(false);
                return;
            }
            MediaItem mediaItem;

            for (int i = 0; i < imageList.getCount(); i++) {
                GalleryVideo item = (GalleryVideo) imageList.getItemAt(i);
                if (item != null) {
                    if (TextUtils.isEmpty(item.getDataPath()) || item.getSize() <= 0) {//过滤空
                        continue;
                    }

                    if (item.getDuration() < 1500) {//过滤小于1.5s的视频
                        continue;
                    }

                    File file = new File(item.getDataPath());
                    if (file.exists()) {
                        mediaItem = new MediaItem(item);
                        mediaItems.add(mediaItem);
                        mediaItem.selected = (selectedItems.get(mediaItem.id) != null);
                        if (mediaItem.selected) {
                            listener.onItemPreselected(mediaItem);
                            // Replaces the stored GalleryItem for this id with the freshly loaded
                            // one.
                            selectedItems.append(mediaItem.id, mediaItem.image);
                        }
                    }
                }
            }
            adapter.setItems(mediaItems);
            thumbnailLoader.setPause(false);
            DialogHelper.dismissLoading();
            handler.sendEmptyMessage(emptyMessage);
        }
    }

    /**
     * Builds and shows the album popup, ignoring calls within 1000 ms of the last accepted one; a
     * tap at uptime 5400 after one at 5000 is dropped. The popup window and its click handling are
     * built here on the main thread, while the album list is filled and the popup shown only after
     * the worker thread finishes.
     */
    private void showBucketPopup(View parent) {
        if (SystemClock.uptimeMillis() - lastPopupTime >= 1000) {
            lastPopupTime = SystemClock.uptimeMillis();
            View layout = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes.popup_bucket, null);
            anchorView = parent;


            final ImageManager.ImageListParam param = ImageManager.createParam(true);

            imageList = ImageManager
                    .createImageList(getActivity().getContentResolver(), param);
            final HashMap<String, String> bucketMap = imageList.getBuckets();
            // Cleared now, so the popup list stays empty until the worker's results arrive.
            bucketKeys.clear();
            bucketNames.clear();

            final ContentResolver resolver = getActivity().getContentResolver();
            // 后台统计每个相册中可用视频的数量,只保留非空相册
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final ArrayList<String> keys = new ArrayList<>();
                    final ArrayList<String> names = new ArrayList<>();

                    for (Iterator<Map.Entry<String, String>> iterator = bucketMap.entrySet().iterator(); iterator
                            .hasNext(); ) {
                        Map.Entry<String, String> item = iterator.next();

                        String key = item.getKey();


                        if (key != null) {

                            int total = 0;

                            // The same param is reused with a new bucketId for each bucket, so
                            // each query reads one album, and the filter below matches
                            // refreshMediaList so counts agree with what the grid would show.
                            param.bucketId = key;

                            GalleryItemList bucketList = ImageManager.createImageList(
                                    resolver, param);

                            for (int i = 0; i < bucketList.getCount(); i++) {
                                GalleryVideo bitem = (GalleryVideo) bucketList
                                        .getItemAt(i);
                                if (bitem != null) {
                                    if (TextUtils.isEmpty(bitem.getDataPath())
                                            || bitem.getSize() <= 0) {
                                        continue;
                                    }

                                    if (bitem.getDuration() < 1500) {//过滤小于1.5s的视频
                                        continue;
                                    }

                                    File f = new File(bitem.getDataPath());
                                    if (f.exists()) {
                                        total++;
                                    }
                                }
                            }
                            bucketList.close();
                            // Only albums with at least one usable video are listed.
                            if (total > 0) {
                                keys.add(key);
                                names.add(bucketMap.get(key));
                            }
                        }

                    }
                    // 在主线程中填入相册列表后再弹出
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bucketKeys.addAll(keys);
                            bucketNames.addAll(names);
                            bucketAdapter.notifyDataSetChanged();
                        }
                    });
                    // Sent after the post on the same handler, so the lists are filled before the
                    // popup is shown.
                    handler.sendEmptyMessage(popupMessage);
                }
            }).start();

            BucketListView list = (BucketListView) layout
                    .findViewById(ResourceIds.IdRes.bucket_list);
            list.setAdapter(bucketAdapter);

            if (landscape) {
                // In landscape the list is sized from the anchor; a 100 px anchor gives a 220 px
                // list.
                list.setListWidth((int) (anchorView.getWidth() * 2.2f));
            }
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);


            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Row 0 is the all-videos entry, so it reloads everything without re-adding
                    // buckets, and row n maps to bucket index n - 1.
                    if (position == 0) {
                        if (!landscape)
                            titleView.setText(ResourceIds.StringRes.all_videos);
                        loadMedia(false);
                    } else {
                        if (!landscape)
                            titleView.setText(bucketNames.get(position - 1));

                        // Queries only the chosen bucket; the previous list is closed before it is
                        // replaced.
                        ImageManager.ImageListParam param = ImageManager.createParam(false);
                        param.bucketId = bucketKeys.get(position - 1);
                        if (imageList != null) {
                            imageList.close();
                        }
                        imageList = ImageManager.createImageList(getActivity()
                                .getContentResolver(), param);
                        refreshMediaList();
                    }
                    popupWindow.dismiss();
                }
            });
            popupWindow.setTouchable(true);
            ColorDrawable dw = new ColorDrawable(
                    getResources().getColor(ResourceIds.ColorRes.popup_background));
            popupWindow.setBackgroundDrawable(dw);
            // Undoes what the popupMessage handler did when showing the popup: it hides the host's
            // bottom bar in landscape and collapses the arrow in portrait.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (landscape) {
                        listener.setBottomBarVisible(false, false);
                    } else {
                        arrowView.setImageResource(ResourceIds.DrawableRes.arrow_collapsed);
                    }

                }
            });
        }
    }

    /**
     * Lets the host open the album popup anchored to a view of its own.
     */
    public void onBucketClick(View view) {
        showBucketPopup(view);
    }

    /**
     * Returns the live map rather than a copy, so the caller's changes affect this fragment's
     * selection.
     */
    public SparseArray<GalleryItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onStop() {
        // onStart rebuilds this from the cached item flags.
        selectedItems.clear();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the open list, detaches the adapter so the grid drops its cells, and closes the
        // thumbnail cache.
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        gridView.setAdapter(null);
        thumbnailLoader.closeCache();
        thumbnailLoader = null;

        super.onDestroyView();
    }

    private View anchorView;
    /**
     * Message codes for the handler: emptyMessage syncs the empty view, and popupMessage shows the
     * album popup.
     */
    private final int emptyMessage = 6;
    private final int popupMessage = 11;


    /**
     * Bound to the main looper, so the worker thread in showBucketPopup can reach views through
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case emptyMessage:
                    // The empty view is shown only when the adapter holds no items.
                    emptyView
                            .setVisibility((adapter.getCount() > 0) ? View.GONE
                                    : View.VISIBLE);
                    break;

                case popupMessage:
                    // In landscape the popup sits near the bottom-start corner, 70 dp in from each
                    // edge, and the host's bottom bar is shown; in portrait it drops below the
                    // anchor and the arrow flips.
                    if (landscape) {
                        int[] anchorLoc = new int[2];
                        anchorView.getLocationOnScreen(anchorLoc);

                        //横屏

                        popupWindow.showAtLocation(anchorView,
                                Gravity.START | Gravity.BOTTOM, DeviceInfo.dpToPx(70),
                                DeviceInfo.dpToPx(70));
                        listener.setBottomBarVisible(true, false);

                    } else {

                        popupWindow.showAsDropDown(anchorView);
                        arrowView.setImageResource(ResourceIds.DrawableRes.arrow_expanded);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restores the default title in portrait and reloads all videos without re-adding album
     * entries.
     */
    public void resetToDefault() {
        if (!landscape)
            titleView.setText(ResourceIds.StringRes.select_video);

        loadMedia(false);
    }


}
