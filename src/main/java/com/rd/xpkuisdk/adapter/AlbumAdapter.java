/*
 * Adapts a list of MusicItem objects into rows that show a thumbnail, a name and, for deletable
 * items, a delete button. The constructor sets up a ThumbnailLoader with its own PNG cache and
 * placeholder, and getView hands each row's image path to it. One selected position, set through
 * setSelectedPosition, decides which row's title uses the selected text color. Delete taps are
 * reported through DeleteClickListener, which receives no position.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.imageloader.cache.ImageLoaderConfig;
import com.rd.imageloader.ThumbnailLoader;
import com.rd.xpkuisdk.ResourceIds.ColorRes;
import com.rd.xpkuisdk.ResourceIds.DimenRes;
import com.rd.xpkuisdk.ResourceIds.DrawableRes;
import com.rd.xpkuisdk.ResourceIds.IdRes;
import com.rd.xpkuisdk.ResourceIds.LayoutRes;
import com.rd.xpkuisdk.model.MusicItem;

import java.util.List;

/**
 * 带缩略图和删除按钮的列表Adapter
 */
public final class AlbumAdapter extends BaseAdapter {
    private DeleteClickListener deleteListener;

    private Context context;
    private List<MusicItem> items;
    /**
     * -1 matches no row, since adapter positions start at 0, so no title is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private int selectedColor, normalColor;
    /**
     * Scratch reference reassigned at the start of every getView call; it carries no state from
     * one call to the next.
     */
    private AlbumViewHolder holder = null;

    private LayoutInflater inflater;

    protected ThumbnailLoader imageLoader;

    public AlbumAdapter(Context context, List<MusicItem> items) {
        this.context = context;
        this.selectedPosition = -1;
        Resources res = context.getResources();
        selectedColor = res.getColor(ColorRes.selectedText);
        normalColor = res.getColor(ColorRes.normalText);

        inflater = LayoutInflater.from(context);
        this.items = items;

        ImageLoaderConfig config = new ImageLoaderConfig(this.context,
                "video_thumbnails");
        // Up to 15% of memory goes to in-memory bitmaps, and stored thumbnails are PNG, kept under
        // the "video_thumbnails" cache name.
        config.setMemoryCachePercent(0.15f);
        config.compressFormat = Bitmap.CompressFormat.PNG;
        this.imageLoader = new ThumbnailLoader(
                this.context,
                this.context.getResources().getDimensionPixelSize(DimenRes.thumbnailWidth),
                this.context.getResources().getDimensionPixelSize(DimenRes.thumbnailHeight));

        this.imageLoader.setPlaceholder(DrawableRes.thumbnailLoading);
        this.imageLoader.setCacheConfig(this.context, config);
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must do
     * that for the rows to redraw.
     */
    public final void setItems(List<MusicItem> items) {
        this.items = items;
    }

    public final void setDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redraws all visible rows so the previously selected title goes back to normalColor.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    private MusicItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and their child views cached in a holder stored as the view's
        // tag; recycled rows read the holder back from that tag.
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = this.inflater.inflate(
                    LayoutRes.albumListItem, null);
            holder.thumbnail = (ImageView) convertView.findViewById(IdRes.albumThumbnail);
            holder.title = (TextView) convertView.findViewById(IdRes.albumTitle);
            holder.deleteButton = (ImageView) convertView
                    .findViewById(IdRes.deleteButton);
            convertView.setTag(holder);
        } else
            holder = (AlbumViewHolder) convertView.getTag();
        MusicItem item = getItemAt(position);

        holder.title.setText(item.getName());
        // Deletable items get the deletableBackground color behind the title, all others
        // normalBackground.
        holder.title.setBackgroundColor(item.isDeletable() ? context.getResources()
                .getColor(ColorRes.deletableBackground) : context.getResources().getColor(ColorRes.normalBackground));

        if (imageLoader != null) {
            imageLoader.loadImage(item.getImagePath(), holder.thumbnail);
        }

        // Both branches set a color because a recycled row may still carry the selected color from
        // another position.
        if (selectedPosition == position) {
            holder.title.setTextColor(selectedColor);
        } else {
            holder.title.setTextColor(normalColor);
        }

        holder.deleteButton.setVisibility(item.isDeletable() ? View.VISIBLE : View.GONE);
        // A fresh click listener is attached each time a deletable row is bound; hidden buttons
        // keep their old listener, but a GONE view takes no clicks.
        if (holder.deleteButton.getVisibility() == View.VISIBLE) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick();
                    }
                }
            });
        }

        return convertView;
    }

    private static final class AlbumViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public ImageView deleteButton;
    }

    /**
     * The callback carries no position, so a receiver that needs the item must know it by other
     * means.
     */
    public interface DeleteClickListener {
        public void onDeleteClick();
    }
}
