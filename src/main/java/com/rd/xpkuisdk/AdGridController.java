/*
 * Shows a grid of ad thumbnails and lets the user pick one or start downloading the one they tap.
 * The constructor sets up a disk-cached thumbnail loader and adapter, attaches the click listener,
 * then calls loadItems. loadItems gets the list either from the default items or, on a background
 * thread, from LocalAdLoader. It then messages the handler, which puts a default entry first and
 * gives the list to the adapter. Call onPause and onDestroy from the host's lifecycle; loadItems
 * uses imageLoader, which onDestroy sets to null, so it must not run after onDestroy.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.rd.imageloader.ThumbnailLoader;
import com.rd.imageloader.cache.ImageLoaderConfig;
import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.adapter.ThumbnailAdapter;
import com.rd.xpkuisdk.config.AppConfigManager;
import com.rd.xpkuisdk.data.LocalAdLoader;
import com.rd.xpkuisdk.model.AdItem;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.utils.ToastUtil;

import java.util.ArrayList;

final class AdGridController {
    private final int refreshMessageWhat = 4;
    public ThumbnailAdapter adapter;
    private Context context;
    private ItemActionListener actionListener;
    private ArrayList<AdItem> items;
    private ThumbnailLoader imageLoader;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * list filled on the background thread is handed to the adapter on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessageWhat:
                    if (items != null) {
                        // 在列表首位插入默认项
                        AdItem first = new AdItem();
                        first.path = context.getString(R.string.aQ);
                        first.code = "fefaultttf";
                        items.add(first);
                        int length = items.size() - 2;
                        for (int i = length; i >= 0; i--) {
                            items.set(i + 1, items.get(i));
                        }
                        items.set(0, first);
                        adapter.setItems(items);
                        // The grid refresh runs 300 ms after the items are set, on this same
                        // handler.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh(gridView);
                            }
                        }, 300);
                    }
                    break;
            }
        }
    };
    /**
     * Index 0 holds the inserted default entry, so it is always selected even when its path is not
     * an existing file. Any other item without a file starts a download in that cell and returns
     * without notifying the listener, so a later tap selects it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            AdItem item = adapter.getAdItem(pos);
            if (!FileUtil.exists(item.path)) {
                if (pos != 0) {
                    ImageView img = (ImageView) view.findViewById(R.id.it);
                    CircleProgressBarView progress = (CircleProgressBarView) view.findViewById(R.id.is);

                    // Shows a toast instead when the cell lacks its image or progress view.
                    if (img != null && progress != null)
                        adapter.startDownload(pos, img, progress);
                    else
                        ToastUtil.showToast(parent.getContext(), R.string.aU);
                    return;
                }
            }

            actionListener.onItemSelected(item.path, pos);
            adapter.select(pos);
        }
    };
    private GridView gridView;

    public AdGridController(GridView gridView, ItemActionListener actionListener) {
        this.context = gridView.getContext();
        this.actionListener = actionListener;
        this.gridView = gridView;

        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig(context, PathUtil.getCachePath());
        imageLoaderConfig.compressFormat = Bitmap.CompressFormat.PNG;
        imageLoaderConfig.setMemoryCachePercent(0.1f);

        // Passes 220 and 98 to the loader; the cache config is attached before the adapter
        // receives the loader.
        imageLoader = new ThumbnailLoader(context, 220, 98);
        imageLoader.setCacheConfig(context, imageLoaderConfig);
        adapter = new ThumbnailAdapter(context, imageLoader);
        this.gridView.setAdapter(adapter);
        this.gridView.setOnItemClickListener(itemClickListener);
        loadItems();
    }

    final void release() {
        if (adapter != null) {
            adapter.release();
        }
    }

    final void loadItems() {
        imageLoader.setPause(false);
        // A count of 0 or 1 means no list or only the default entry, so loading runs. Any larger
        // count leaves the grid unchanged.
        int count = adapter.getCount();
        if (count == 0 || count == 1) {
            // 无网络时使用默认列表
            if (DeviceInfo.getNetworkType(gridView.getContext().getApplicationContext()) == 0) {
                ToastUtil.showToast(gridView.getContext(), R.string.dv);
                items = AppConfigManager.getInstance().getDefaultItems();
                handler.sendEmptyMessage(refreshMessageWhat);
            } else {
                // items is written on the worker thread and read later by the handler. If
                // getConfig returns null, no message is sent and the grid keeps its current items.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        items = LocalAdLoader.loadItems();
                        if (AppConfigManager.getInstance().getConfig() != null) {
                            if (items != null) {
                                AppConfigManager.getInstance().setItems(items);
                            } else {
                                items = AppConfigManager.getInstance().getDefaultItems();
                            }
                            handler.sendEmptyMessage(refreshMessageWhat);
                        }
                    }
                });
            }
        }
    }

    final void onPause() {
        if (imageLoader != null) {
            imageLoader.setPause(true);
            imageLoader.flushCache();
        }
        adapter.pause();
    }

    final void onDestroy() {
        // Pausing first flushes the cache before it is closed.
        onPause();
        imageLoader.closeCache();
        imageLoader = null;
        actionListener = null;
    }

    interface ItemActionListener {
        void onItemSelected(String path, int pos);
    }
}
