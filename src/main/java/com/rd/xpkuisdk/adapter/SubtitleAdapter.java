/*
 * Backs a grid of downloadable styles. setData puts a copied list in place on the main thread, and
 * getView draws each cell from items, the checked position and the paused flag. startDownload
 * fetches a style's zip, unpacks it, loads its config into the list entry and into the session's
 * own entry for that style, then stores the list. The downloader callbacks touch views only
 * through posts to the main-looper handler. The action_show_right_btn broadcast is sent with true
 * when a download starts and with false in finish.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.download.DownloadListener;
import com.rd.download.Downloader;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.data.RenderBridge;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.manager.LegacyRenderBridge;
import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.util.WordSync;
import com.rd.xpkuisdk.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The style grid of the caption panel (isSubtitle) or the effect panel: one cell per style with the
 * icon from the unpacked icon pack (or its name), the chosen one marked. A style not yet on the
 * device is downloaded from its cell: its zip is unpacked, its config read, the list stored, and
 * sub_downLoaded / special_downLoaded is broadcast with the position.
 */
public class SubtitleAdapter extends BaseAdapter {
    private final Context context;
    private final boolean isSubtitle;
    private final ArrayList<IconItem> items = new ArrayList<IconItem>();
    /**
     * Bound to the main looper, so posts from any thread run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means nothing chosen.
     */
    private int checked = -1;
    /**
     * While true, getView shows the placeholder instead of decoding icon files; onResume clears it
     * and redraws.
     */
    private boolean paused;

    public SubtitleAdapter(Context context, boolean isSubtitle) {
        this.context = context;
        this.isSubtitle = isSubtitle;
    }

    /** Called from the loading thread: the list is swapped on the main thread. */
    public void setData(final List<IconItem> list) {
        // The copy is taken on the caller's thread, so later changes the caller makes to list do
        // not reach the posted swap.
        final ArrayList<IconItem> copy = new ArrayList<IconItem>(list);
        Runnable swap = new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(copy);
                notifyDataSetChanged();
            }
        };
        // On the main thread the swap runs at once, so items and getCount agree as soon as setData
        // returns; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            swap.run();
        } else {
            handler.post(swap);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getStyle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public IconItem getStyle(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // With nothing chosen this still reports 0, the first cell; with an empty list it also
        // reports 0.
        return checked < 0 ? 0 : checked;
    }

    public void clearChecked() {
        setChecked(-1);
    }

    /** Position of the style with this id, or -1. */
    public int indexOfStyle(int styleId) {
        for (int i = 0; i < items.size(); i++) {
            // With duplicate ids the first match wins.
            if (items.get(i).styleId == styleId) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the icons again, e.g. once the icon pack is unpacked. */
    public void refreshIcons(GridView grid) {
        notifyDataSetChanged();
        grid.invalidateViews();
    }

    public void onResume() {
        paused = false;
        notifyDataSetChanged();
    }

    public void onPause() {
        paused = true;
    }

    public void recycle() {
        items.clear();
        checked = -1;
        notifyDataSetChanged();
    }

    private File iconFile(IconItem item) {
        String root = isSubtitle ? PathUtil.getSubtitleDir() : PathUtil.getIconRoot();
        // Example: a caption style named abc resolves to <subtitle dir>/icon/abc.png, and an
        // effect style to <icon root>/icon/abc.png.
        return new File(new File(root, "icon"), item.name + ".png");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subtitle_style, parent, false);
        }
        IconItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.image_iv);
        TextView name = (TextView) convertView.findViewById(R.id.style_name_tv);
        File file = iconFile(item);
        if (!paused && file.isFile()) {
            // The file is decoded again on every bind.
            icon.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            icon.setImageResource(R.drawable.style_icon_placeholder);
        }
        name.setText(item.name);
        convertView.findViewById(R.id.style_download_mark).setVisibility(item.downloaded ? View.GONE : View.VISIBLE);
        convertView.setSelected(position == checked);
        // Background resource 0 clears the checked drawable from a recycled view that last showed
        // the checked cell.
        convertView.setBackgroundResource(position == checked ? R.drawable.style_item_checked : 0);
        return convertView;
    }

    /** Downloads and unpacks the style at position, showing progress on its cell. */
    public void startDownload(final int position, final ImageView icon, final CircleProgressBarView progress) {
        final IconItem item = getStyle(position);
        // An out-of-range position or a style already on the device does nothing, and no broadcast
        // is sent.
        if (item == null || item.downloaded) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(0);
        notifyDownloading(true);
        // The style id serves as the download id; the file gets a .zip suffix.
        new Downloader(item.styleId, item.url, ".zip").start(new DownloadListener() {
            @Override
            public void onProgress(long id, final int percent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setProgress(percent);
                    }
                });
            }

            @Override
            public void onFailed(long id) {
                finish(false);
            }

            @Override
            public void onComplete(long id, String path) {
                boolean ok = false;
                try {
                    String folder = FileUtil.unzip(path, isSubtitle ? PathUtil.getSubtitleDir() : PathUtil.getIconRoot());
                    // The zip is deleted only after a successful unpack, because an IOException
                    // from unzip skips this line.
                    new File(path).delete();
                    item.localPath = folder;
                    item.downloaded = true;
                    WordSync.loadConfig(new File(folder), item);
                    // downloaded is set before loadConfig, and ok takes it as loadConfig leaves
                    // it, so a config load that clears it reports failure.
                    ok = item.downloaded;
                    if (ok) {
                        // Stores a copy of the whole list, carrying this style's new path and
                        // flag.
                        IconRepository.getInstance().saveAll(new ArrayList<IconItem>(items));
                        // The session's own entry for the style, which words are drawn with.
                        IconItem session = isSubtitle ? LegacyRenderBridge.getStyle(item.styleId)
                                : RenderBridge.getStyle(item.styleId);
                        // The check skips the session entry when it is the same object, which has
                        // already been updated.
                        if (session != null && session != item) {
                            session.localPath = folder;
                            session.downloaded = true;
                            WordSync.loadConfig(new File(folder), session);
                        }
                    }
                } catch (IOException e) {
                    // On an IOException ok stays false, so finish hides progress without
                    // broadcasting.
                    item.downloaded = false;
                }
                finish(ok);
            }

            private void finish(final boolean ok) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On the main thread: hides the ring, sends the false downloading
                        // broadcast and redraws so the cell's download mark goes away.
                        progress.setVisibility(View.GONE);
                        notifyDownloading(false);
                        notifyDataSetChanged();
                        if (ok) {
                            Intent intent = new Intent(isSubtitle ? "sub_downLoaded" : "special_downLoaded");
                            // position is the adapter position at the moment the download started.
                            intent.putExtra("downloaded_item_position", position);
                            context.sendBroadcast(intent);
                        }
                    }
                });
            }
        });
    }

    private void notifyDownloading(boolean downloading) {
        Intent intent = new Intent("action_show_right_btn");
        intent.putExtra("item_is_downloading", downloading);
        context.sendBroadcast(intent);
    }
}
