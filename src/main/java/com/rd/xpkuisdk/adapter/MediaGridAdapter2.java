/*
 * Shows MediaItem entries as square grid cells: images get a thumbnail from the shared
 * ThumbnailLoader, videos a placeholder plus their duration, other media a generic placeholder.
 * setItems copies the given list and may put a null entry first, which getView draws as an
 * add-item tile. The static updateSelection shows or hides a cell's number badge from the item's
 * selected flag and number, so one visible cell can be refreshed without rebinding the grid.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.gallery.GalleryVideo;
import com.rd.imageloader.ThumbnailLoader;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateImageView;
import com.rd.xpkuisdk.ResourceIds.DrawableRes;
import com.rd.xpkuisdk.ResourceIds.IdRes;
import com.rd.xpkuisdk.ResourceIds.LayoutRes;
import com.rd.xpkuisdk.SelectMediaActivity;
import com.rd.xpkuisdk.model.MediaItem;
import com.rd.xpkuisdk.ui.FeatureFlags;
import com.rd.xpkuisdk.ui.NumItemView;
import com.rd.xpkuisdk.utils.TimeFormat;

import java.util.ArrayList;

/**
 * 媒体列表Adapter
 */
public final class MediaGridAdapter2 extends BaseAdapter {
    private Context context;

    private ArrayList<MediaItem> items;
    private ThumbnailLoader imageLoader;

    public MediaGridAdapter2(Context context, ThumbnailLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        items = new ArrayList<MediaItem>();
    }

    /**
     * 设置媒体列表数据
     */
    public final void setItems(ArrayList<MediaItem> images) {
        // The caller's items are copied into this adapter's own list, so later changes to the
        // caller's list are not seen until setItems runs again.
        this.items.clear();

        // The null entry becomes the add-item tile; with it present, position 0 holds no media and
        // getItemAt(0) returns null.
        if (SelectMediaActivity.showCamera && !FeatureFlags.isEnabled()) {
            this.items.add(null);
        }
        this.items.addAll(images);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    public final MediaItem getItemAt(int position) {
        return items != null ? this.items.get(position) : null;
    }

    private final class MediaViewHolder {
        RotateImageView thumbnail;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MediaViewHolder holder = null;
        PreviewFrameLayout view = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = (PreviewFrameLayout) inflater.inflate(
                    LayoutRes.mediaGridItem, null);
            holder = new MediaViewHolder();
            holder.thumbnail = (RotateImageView) view.findViewById(IdRes.thumbnail);

            // Forces a 1:1 cell shape.
            view.setAspectRatio(1d);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }

        MediaItem item = items.get(position);
        // Looked up on every bind because the holder caches only the thumbnail.
        TextView textDuration = ((TextView) convertView.findViewById(IdRes.durationText));

        if (item != null) {
            // 图片
            if (item.image.isImage()) {

                // The thumbnail's tag remembers which image it shows, so rebinding a cell to the
                // same image skips the reload; the placeholder branches clear the tag so a later
                // image is always loaded.
                if (!item.image.equals(holder.thumbnail.getTag())) {
                    this.imageLoader.loadImage(item.image, holder.thumbnail);
                    holder.thumbnail.setTag(item.image);
                }
            } else if (item.image instanceof GalleryVideo) {
                holder.thumbnail.setImageResource(DrawableRes.videoPlaceholder);
                holder.thumbnail.setTag(null);
            } else {
                // 其他媒体资源
                holder.thumbnail.setImageResource(DrawableRes.mediaPlaceholder);
                holder.thumbnail.setTag(null);
            }

            if (item.image instanceof GalleryVideo) {// 视频
                textDuration.setVisibility(View.VISIBLE);
                textDuration.setText(TimeFormat.format((int) ((GalleryVideo) item.image).getDuration()));
            } else {
                textDuration.setVisibility(View.GONE);
                textDuration.setText(null);
            }

            updateSelection(convertView, item);

        } else {
            // 占位项
            holder.thumbnail.setImageResource(DrawableRes.addItemIcon);
            holder.thumbnail.setTag(null);
            // The badge is hidden directly here because updateSelection reads the item and needs
            // it non-null.
            textDuration.setVisibility(View.GONE);
            (((NumItemView) convertView.findViewById(IdRes.numItem)))
                    .setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Does nothing for a null view; item must not be null, since its selected flag is read.
     */
    public static void updateSelection(View convertView, MediaItem item) {
        if (convertView != null) {
            NumItemView numItemView = (NumItemView) convertView.findViewById(IdRes.numItem);

            if (item.selected) {
                numItemView.setVisibility(View.VISIBLE);
                numItemView.setCount(item.number);
            } else {
                numItemView.setVisibility(View.GONE);
            }

            numItemView.setSelected(item.selected);
        }
    }
}
