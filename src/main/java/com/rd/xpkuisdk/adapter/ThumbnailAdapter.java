/*
 * Backs the font grid. Each AdItem carries path, the .ttf location, and code, the name shown.
 * Position 0 is shown by its path text and always counts as present. getView draws each name in
 * its own typeface when the file exists and the adapter is not paused, and marks missing fonts
 * with the icon. startDownload fetches the file, moves it to item.path, and on the main thread
 * selects the cell and broadcasts the path, or shows a toast.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.rd.imageloader.ThumbnailLoader;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.model.AdItem;
import com.rd.xpkuisdk.ui.CircleProgressBarView;
import com.rd.xpkuisdk.utils.FileUtil;
import com.rd.xpkuisdk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The font grid: one cell per font, its name written in that font once its .ttf is on the device.
 * A font is downloaded from its cell to its path, and then sent to the caption editor with the
 * action_ttf broadcast (extra ttf_item = the path).
 */
public class ThumbnailAdapter extends BaseAdapter {
    private final Context context;
    private final ThumbnailLoader loader;
    private final ArrayList<AdItem> items = new ArrayList<AdItem>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Defaults to 0, so the first cell is marked until select is called.
     */
    private int selected;
    /**
     * While true, getView does not load typefaces from files; refresh clears it.
     */
    private boolean paused;

    public ThumbnailAdapter(Context context, ThumbnailLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    public void setItems(ArrayList<AdItem> list) {
        items.clear();
        // The entries are copied into this adapter's own list.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void refresh(GridView grid) {
        paused = false;
        notifyDataSetChanged();
        grid.invalidateViews();
    }

    public AdItem getAdItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the ArrayList.
        return items.get(position);
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        }
        AdItem item = items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.font_name_tv);
        ImageView icon = (ImageView) convertView.findViewById(R.id.it);
        // Other positions count as present once the file exists at item.path.
        boolean present = position == 0 || FileUtil.exists(item.path);
        name.setText(position == 0 ? item.path : item.code);
        // Reset first, because a recycled view may still carry another cell's font.
        name.setTypeface(Typeface.DEFAULT);
        if (position != 0 && present && !paused) {
            try {
                name.setTypeface(Typeface.createFromFile(item.path));
            } catch (RuntimeException e) {
                name.setTypeface(Typeface.DEFAULT);
            }
        }
        // The icon is visible only for fonts not yet on the device.
        icon.setVisibility(present ? View.GONE : View.VISIBLE);
        convertView.setBackgroundResource(position == selected ? R.drawable.style_item_checked : 0);
        return convertView;
    }

    /** Downloads the font at position to its path, then selects it and broadcasts it. */
    public void startDownload(final int position, final ImageView icon, final CircleProgressBarView progress) {
        // There is no check that the font is already present, so calling this again downloads it
        // again.
        final AdItem item = items.get(position);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(0);
        // The download id comes from the hash of the font's code; the file gets a .ttf suffix.
        new Downloader(item.code.hashCode(), item.url, ".ttf").start(new DownloadListener() {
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
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        ToastUtil.showToast(context, R.string.aU);
                    }
                });
            }

            @Override
            public void onComplete(long id, String path) {
                File target = new File(item.path);
                // The parent folders are created first so the rename has a target directory.
                target.getParentFile().mkdirs();
                // renameTo reports failure by returning false, not by throwing, and ok carries
                // that result to the main thread.
                final boolean ok = new File(path).renameTo(target);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        if (ok) {
                            // select redraws the grid, so the cell now shows its own typeface and
                            // its icon disappears.
                            select(position);
                            Intent intent = new Intent("action_ttf");
                            // The extra is the font's file path as a string.
                            intent.putExtra("ttf_item", item.path);
                            context.sendBroadcast(intent);
                        } else {
                            ToastUtil.showToast(context, R.string.aU);
                        }
                    }
                });
            }
        });
    }
}
