/*
 * Shows one page of a list of downloadable MaterialItem entries in a GridView, with a download
 * overlay and progress ring on items not yet on disk and a mark on the chosen one. Tapping the
 * overlay starts a Downloader whose callbacks post progress, completion or failure messages to the
 * handler, which finds the cell by position through the GridView given to setGridView and updates
 * it. progressMap, keyed by request id, holds the running downloads the handler accepts messages
 * for, and pendingPositions stops one cell starting twice. When a downloaded file is moved into
 * place or an item is tapped, it becomes selected and OnFileReadyListener gets its local path.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.rd.imageloader.ThumbnailLoader;
import com.rd.lib.utils.DeviceInfo;
import com.rd.download.DownloadListener;
import com.rd.download.Downloader;
import com.rd.xpkuisdk.ResourceIds.DrawableRes;
import com.rd.xpkuisdk.ResourceIds.IdRes;
import com.rd.xpkuisdk.ResourceIds.LayoutRes;
import com.rd.xpkuisdk.ResourceIds.StringRes;
import com.rd.xpkuisdk.manager.MaterialItem;
import com.rd.xpkuisdk.ui.ExtCircleImageView;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分页显示可下载项的adapter
 */
public final class MaterialDownloadAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ThumbnailLoader imageLoader;

    /**
     * 所有可下载项
     */
    private ArrayList<MaterialItem> items;

    private OnFileReadyListener listener;
    /**
     * 当前页
     */
    private int pageIndex = 0;
    /**
     * 每页的item数量
     */
    private int pageSize = 1;
    /**
     * 当前已选的position
     */
    int selectedPosition = 0;

    /**
     * Running downloads keyed by request id, each holding the page-relative position of its cell
     * and the latest progress. Handler messages whose id has no entry are ignored, and
     * DownloadClickListener allows at most four entries.
     */
    HashMap<Long, LineProgress> progressMap = new HashMap<Long, LineProgress>();
    /**
     * Page-relative positions whose download was started and has not yet completed or failed;
     * another tap on one of them is ignored.
     */
    ArrayList<Integer> pendingPositions = new ArrayList<Integer>();
    private GridView gridView;

    public MaterialDownloadAdapter(Context context, ThumbnailLoader imageLoader,
                                   ArrayList<MaterialItem> items, int pageIndex, int pageSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.items = items;
        progressMap.clear();
    }

    public final void setListener(OnFileReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        // The last page may be short. Example with 10 items and pageSize 4: pages 0 and 1 give 4
        // (10 > 4, 10 > 8), page 2 gives 10 - 8 = 2. With exactly 8 items, page 1 gives 8 - 4 = 4
        // through the second branch.
        return this.items.size() > (pageIndex + 1) * pageSize ? pageSize
                : this.items.size() - pageIndex * pageSize;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final MaterialItem getItemAt(int position) {
        return this.items.get(pageIndex * pageSize + position);
    }

    @Override
    public final long getItemId(int arg0) {
        return pageIndex * pageSize + arg0;
    }

    public final void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        DownloadClickListener downloadListener = null;
        SelectClickListener selectListener = null;
        // Each new cell gets one DownloadClickListener and one SelectClickListener kept on the
        // download icon's and image's tags, because the view's own tag holds the ViewHolder;
        // recycled cells fetch them back and rebind them below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(LayoutRes.materialGridItem, null);
            holder.image = (ExtCircleImageView) convertView.findViewById(IdRes.itemImage);
            holder.selectedIcon = (ImageView) convertView.findViewById(IdRes.selectedIcon);
            holder.downloadIcon = (ImageView) convertView.findViewById(IdRes.downloadIcon);
            holder.progressLayer = (FrameLayout) convertView.findViewById(IdRes.progressLayer);
            holder.progressBar = (CircleProgressBarView) convertView.findViewById(IdRes.progressBar);

            downloadListener = new DownloadClickListener();
            // The download tap is taken on the whole progress layer, not only on the icon.
            holder.progressLayer.setOnClickListener(downloadListener);
            holder.downloadIcon.setTag(downloadListener);

            selectListener = new SelectClickListener();
            holder.image.setOnClickListener(selectListener);
            holder.image.setTag(selectListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            downloadListener = (DownloadClickListener) holder.downloadIcon.getTag();
            selectListener = (SelectClickListener) holder.image.getTag();
        }

        MaterialItem item = getItemAt(position);

        if (item != null) {
            // the first item with path "111" shows a drawable resource id as its icon
            if (position == 0 && item.getLocalPath().equals("111")) {
                holder.progressLayer.setVisibility(View.GONE);
                holder.image.setImageResource(Integer.parseInt(item.getIcon()));
            } else {
                // Cells not yet downloaded are reset to the download icon with the ring hidden; a
                // running download's ring comes back only with the next applied progress message.
                if (item.isDownloaded()) {
                    holder.progressLayer.setVisibility(View.GONE);
                } else {
                    holder.progressLayer.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
                imageLoader.loadImage((Object) item.getIcon(), holder.image);
            }

            if (selectedPosition == toAbsolutePosition(position)) {
                holder.selectedIcon.setImageResource(DrawableRes.selectedMark);
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // The resource is cleared too, so a recycled cell does not keep the mark image.
                holder.selectedIcon.setImageResource(0);
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // Rebinding points the shared listeners at this cell's current position and child
            // views, since a recycled cell may have shown another item.
            downloadListener.bind(position, holder.downloadIcon, holder.progressBar);
            selectListener.bind(position, holder.selectedIcon);
        }

        return convertView;
    }

    /**
     * Example: pageIndex 2, pageSize 8 and position 3 give 19.
     */
    final int toAbsolutePosition(int position) {
        return pageIndex * pageSize + position;
    }

    /**
     * Progress record for one download; position is page-relative, which is what getChildViewAt
     * expects.
     */
    final class LineProgress {
        private int position;
        private int progress;

        public LineProgress(int position) {
            super();
            this.position = position;
            this.progress = 0;
        }

        public final int getPosition() {
            return position;
        }

        public final int getProgress() {
            return progress;
        }

        public final void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public final String toString() {
            return "LineProgress [position=" + position + ", progress=" + progress + "]";
        }
    }

    public final void setGridView(GridView gridView) {
        this.gridView = gridView;
        this.notifyDataSetChanged();
    }

    /**
     * Subtracts the first visible position to find the visible child; returns null when the cell
     * is scrolled out, or when no GridView was set, since the resulting exception is caught.
     */
    private View getChildViewAt(int position) {
        View result = null;
        try {
            result = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private final class DownloadClickListener implements android.view.View.OnClickListener {
        private int position;
        private ImageView icon;
        private CircleProgressBarView progressBar;

        public final void bind(int position, ImageView icon,
                               CircleProgressBarView progressBar) {
            this.position = position;
            this.icon = icon;
            this.progressBar = progressBar;
        }

        @Override
        public final void onClick(View arg0) {
            // Up to four downloads may run: with four entries in progressMap further taps do
            // nothing until one completes, fails or clearDownloads runs.
            if (progressMap.size() > 3) {
                return;
            }
            // A network type of 0 shows the downloadUnavailable toast instead of downloading.
            if (DeviceInfo.getNetworkType(icon.getContext()) != 0) {

                for (Integer pos : pendingPositions) {
                    if (pos == this.position) {
                        return;
                    }
                }
                final int clickPosition = this.position;
                final MaterialItem item = getItemAt(clickPosition);

                // Recorded before the download starts so repeated taps while it runs are stopped
                // by the loop above.
                pendingPositions.add(clickPosition);

                // The URL's hash code serves as request id and, widened to long, as the
                // progressMap key.
                int requestId = item.getUrl().hashCode();
                Downloader downloader = new Downloader(requestId, item.getUrl(), "");
                downloader.setUsePost(false);
                downloader.start(new DownloadListener() {

                    @Override
                    public final void onProgress(long requestId, int progress) {
                        LineProgress p = progressMap.get(requestId);
                        if (p != null) {
                            p.setProgress(progress);
                            progressMap.put(requestId, p);
                            // Progress goes through the handler, which updates the cell on its own
                            // thread and throttles how often it does so.
                            handler.obtainMessage(msgProgress, requestId).sendToTarget();
                        }
                    }

                    @Override
                    public final void onFailed(long requestId) {
                        pendingPositions.remove(Integer.valueOf(clickPosition));
                        handler.obtainMessage(msgFailed, Long.toString(requestId)).sendToTarget();
                    }

                    @Override
                    public final void onComplete(long requestId, String name) {
                        // Removes by Integer value; remove(int) would instead drop the element at
                        // that index.
                        pendingPositions.remove(Integer.valueOf(clickPosition));
                        File file = new File(name);
                        File destFile = new File(item.getLocalPath());
                        // The file lands under the name the Downloader reports and is moved to the
                        // item's local path; if the rename fails, the cell is reset as for a
                        // failed download.
                        if (!file.renameTo(destFile)) {
                            handler.obtainMessage(msgFailed, Long.toString(requestId)).sendToTarget();
                            return;
                        }
                        // Set before posting, so the handler's onFileReady call receives this
                        // item's absolute position.
                        selectedPosition = toAbsolutePosition(clickPosition);
                        handler.obtainMessage(msgComplete, Long.toString(requestId)).sendToTarget();
                    }
                });
                // The entry is added after start. The handler drops messages whose id is not in
                // the map.
                progressMap.put((long) requestId, new LineProgress(clickPosition));
                // Switches the cell to the ring at 0 at once, before any progress message arrives.
                icon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            } else {
                ToastUtil.showToast(icon.getContext(), StringRes.downloadUnavailable);
            }
        }
    }

    private final class SelectClickListener implements android.view.View.OnClickListener {
        private int position;
        private ImageView selectIcon;

        public final void bind(int position, ImageView selectIcon) {
            this.position = position;
            this.selectIcon = selectIcon;
        }

        @Override
        public final void onClick(View v) {
            String name = getItemAt(position).getLocalPath();
            if (selectIcon != null) {
                // The mark shows at once; notifyDataSetChanged below redraws every cell so the
                // previous mark is hidden.
                selectIcon.setVisibility(View.VISIBLE);
                selectIcon.setImageResource(DrawableRes.selectedMark);
            }
            if (listener != null) {
                // The listener receives the position selected before this tap; only then does
                // selectedPosition move to this item.
                listener.onFileReady(name, selectedPosition);
            }
            selectedPosition = toAbsolutePosition(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Emptying the map also makes the handler drop later messages from these downloads;
     * Downloader.pauseAll runs only when at least one download was tracked.
     */
    public final void clearDownloads() {
        if (progressMap != null && progressMap.size() > 0) {
            progressMap.clear();
            Downloader.pauseAll();
        }
    }

    private final class ViewHolder {
        private ImageView selectedIcon;
        private ImageView downloadIcon;

        private FrameLayout progressLayer;
        private CircleProgressBarView progressBar;

        private ExtCircleImageView image;
    }

    /**
     * Starts at construction time, so progress messages in the first 1.5 seconds are not applied.
     */
    private long lastNotifyTime = System.currentTimeMillis();
    private final int msgProgress = 2, msgComplete = 3, msgFailed = 4;
    /**
     * A Handler made with no Looper argument is bound to the Looper of the thread that creates the
     * adapter, so all cell updates below run there.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress: {
                    long diff = System.currentTimeMillis() - lastNotifyTime;
                    // A progress message is applied only if more than 1500 ms have passed since
                    // the last applied one; others are dropped, not delayed, and the ring catches
                    // up with the next applied value.
                    if (diff > 1500) {
                        // Progress messages carry the id as a Long while the others carry a
                        // String; parsing toString handles both.
                        LineProgress p = progressMap.get(Long.parseLong(msg.obj.toString()));
                        if (p != null) {
                            View progressView = getChildViewAt(p.getPosition());
                            if (progressView != null) {
                                FrameLayout progressLayer = (FrameLayout) progressView
                                        .findViewById(IdRes.progressLayer);
                                if (progressLayer != null) {
                                    ImageView downloadIcon = (ImageView) progressView
                                            .findViewById(IdRes.downloadIcon);
                                    CircleProgressBarView progressBar = (CircleProgressBarView) progressView
                                            .findViewById(IdRes.progressBar);
                                    progressLayer.setVisibility(View.VISIBLE);
                                    downloadIcon.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(p.getProgress());
                                }
                            }
                        }
                        lastNotifyTime = System.currentTimeMillis();
                    }
                }
                break;
                case msgComplete: {
                    long requestId = Long.parseLong(msg.obj.toString());
                    if (progressMap.containsKey(requestId)) {

                        LineProgress p = progressMap.get(requestId);

                        if (p != null) {
                            View progressItem = getChildViewAt(p.getPosition());

                            ImageView selectIcon = null;
                            if (progressItem != null) {
                                FrameLayout progressLayer = (FrameLayout) progressItem
                                        .findViewById(IdRes.progressLayer);
                                if (progressLayer != null) {
                                    progressLayer.setVisibility(View.GONE);
                                }
                                selectIcon = (ImageView) progressItem
                                        .findViewById(IdRes.selectedIcon);
                            }
                            // The path is read even when the cell is off screen, so the listener
                            // hears about the file either way.
                            String name = getItemAt(p.position).getLocalPath();
                            if (selectIcon != null) {
                                selectIcon.setVisibility(View.VISIBLE);
                                selectIcon.setImageResource(DrawableRes.selectedMark);
                            }

                            if (listener != null) {
                                listener.onFileReady(name, selectedPosition);
                            }
                            notifyDataSetChanged();
                        }
                        // Removing the entry frees one of the four download slots.
                        progressMap.remove(requestId);
                    }
                }
                break;
                case msgFailed: {
                    long requestId = Long.parseLong(msg.obj.toString());
                    if (progressMap.containsKey(requestId)) {

                        LineProgress p = progressMap.get(requestId);

                        if (p != null) {
                            View progressItem = getChildViewAt(p.getPosition());
                            if (progressItem != null) {
                                FrameLayout progressLayer = (FrameLayout) progressItem
                                        .findViewById(IdRes.progressLayer);
                                if (progressLayer != null) {
                                    // The overlay goes back to the download icon so the item can
                                    // be tapped again.
                                    progressLayer.setVisibility(View.VISIBLE);
                                    ImageView downloadIcon = (ImageView) progressItem
                                            .findViewById(IdRes.downloadIcon);
                                    CircleProgressBarView progressBar = (CircleProgressBarView) progressItem
                                            .findViewById(IdRes.progressBar);
                                    progressLayer.setVisibility(View.VISIBLE);
                                    downloadIcon.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            notifyDataSetChanged();
                        }
                        progressMap.remove(requestId);
                    }
                }
                break;

                default:
                    break;
            }
        }
    };
}
