package com.rd.xpkuisdk.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.rd.xpk.editor.modal.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of media objects, which may hold null placeholder slots.
 */
public abstract class BaseMediaAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final List<MediaObject> mediaList = new ArrayList<MediaObject>();

    protected BaseMediaAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** The adapter's own list; changes to it show after notifyDataSetChanged. */
    public final List<MediaObject> getItems() {
        return mediaList;
    }

    /** Inserts media at index and shows it. */
    public final void addItem(int index, MediaObject media) {
        mediaList.add(index, media);
        notifyDataSetChanged();
    }

    /** The media at index, or null outside the list. */
    public final MediaObject getMediaObject(int index) {
        return index >= 0 && index < mediaList.size() ? mediaList.get(index) : null;
    }

    /** Media in the list, placeholders left out. */
    public abstract int getMediaCount();

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMediaObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
