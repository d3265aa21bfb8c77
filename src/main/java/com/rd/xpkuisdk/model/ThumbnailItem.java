/*
 * A clip thumbnail: createView builds the views during the base constructor, then the constructor
 * sets the video mark and has DataStore load the picture.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.R;

/**
 * A clip's thumbnail in the picker's clip row; a video clip shows its frame at the clip start and
 * its video mark.
 */
public final class ThumbnailItem extends EffectModel {

    private ImageView imageView;
    private View videoMark;
    private final String path;
    private final int clipStart;
    private final int duration;

    /**
     * id becomes the item's EffectModel id; for a video the clip start goes to displayImage, for a
     * photo -1.
     */
    public ThumbnailItem(Context context, boolean isVideo, String path, int clipStart, int id,
                         int duration) {
        super(context, id);
        this.path = path;
        this.clipStart = clipStart;
        this.duration = duration;
        videoMark.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        DataStore.getInstance(context).displayImage(path, isVideo ? clipStart : -1, new DataStore.ImageOptions(), imageView);
    }

    @Override
    public void createView() {
        // The throwaway LinearLayout only supplies layout params for the inflated root; the view
        // is not attached to it.
        view = inflater.inflate(R.layout.item_transition_media, new LinearLayout(context), false);
        imageView = (ImageView) view.findViewById(R.id.transition_media_image);
        videoMark = view.findViewById(R.id.transition_media_video);
    }
}
