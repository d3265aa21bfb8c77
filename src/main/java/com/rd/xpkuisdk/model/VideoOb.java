package com.rd.xpkuisdk.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.MediaObject;

/**
 * One clip of the clip editor with where it came from: its range in the source (start, end), its
 * trim inside that range, its place on the timeline (layer is where it starts), its scale,
 * rotation, crop and level. The editor hands the list on to the clip editor and back.
 */
public final class VideoOb implements Parcelable {
    public int start, end, trimStart, trimEnd, lineStart, lineEnd;
    public MediaObject mediaObject;
    private float scale;
    public int angle;
    public RectF crop;
    private int level;
    /** Where the clip starts on the timeline, ms. */
    public int layer;

    public VideoOb(int start, int end, int trimStart, int trimEnd, int lineStart, int lineEnd,
                   MediaObject mediaObject, float scale, int angle, RectF crop, int level) {
        this.start = start;
        this.end = end;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.mediaObject = mediaObject;
        this.scale = scale;
        this.angle = angle;
        this.crop = crop;
        this.level = level;
        this.layer = lineStart;
    }

    private VideoOb(Parcel in) {
        start = in.readInt();
        end = in.readInt();
        trimStart = in.readInt();
        trimEnd = in.readInt();
        lineStart = in.readInt();
        lineEnd = in.readInt();
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        scale = in.readFloat();
        angle = in.readInt();
        crop = in.readParcelable(RectF.class.getClassLoader());
        level = in.readInt();
        layer = in.readInt();
    }

    public float getScale() {
        return scale;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(trimStart);
        dest.writeInt(trimEnd);
        dest.writeInt(lineStart);
        dest.writeInt(lineEnd);
        dest.writeParcelable(mediaObject, flags);
        dest.writeFloat(scale);
        dest.writeInt(angle);
        dest.writeParcelable(crop, flags);
        dest.writeInt(level);
        dest.writeInt(layer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };
}
