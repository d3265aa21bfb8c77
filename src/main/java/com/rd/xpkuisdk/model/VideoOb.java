/*
 * Carries one clip's editing state between Android components as a Parcelable: writeToParcel
 * writes eleven fields in a fixed order and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.rd.xpkuisdk.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.MediaObject;

/**
 * One clip of the clip list as the clip editor keeps it: its clip object, the ranges chosen on it
 * (start and end pairs in ms), its crop, aspect scale, place on the timeline (layer) and level.
 */
public class VideoOb implements Parcelable {
    public int nStart;
    public int nEnd;
    public int rStart;
    public int rEnd;
    public int tStart;
    public int tEnd;
    public MediaObject item;
    /**
     * scale and level are set only by the constructors and then only read; the other fields are
     * public and may be changed in place.
     */
    private float scale;
    public int layer;
    public RectF crop;
    private int level;

    public VideoOb(int nStart, int nEnd, int rStart, int rEnd, int tStart, int tEnd, MediaObject item,
            float scale, int layer, RectF crop, int level) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.tStart = tStart;
        this.tEnd = tEnd;
        this.item = item;
        this.scale = scale;
        this.layer = layer;
        this.crop = crop;
        this.level = level;
    }

    /**
     * Must read exactly the order writeToParcel writes; moving, adding or removing a field on one
     * side alone shifts every later read and corrupts the clip.
     */
    protected VideoOb(Parcel in) {
        nStart = in.readInt();
        nEnd = in.readInt();
        rStart = in.readInt();
        rEnd = in.readInt();
        tStart = in.readInt();
        tEnd = in.readInt();
        item = in.readParcelable(MediaObject.class.getClassLoader());
        scale = in.readFloat();
        layer = in.readInt();
        // A null crop written by writeParcelable comes back as null here.
        crop = in.readParcelable(RectF.class.getClassLoader());
        level = in.readInt();
    }

    public float getScale() {
        return scale;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nStart);
        dest.writeInt(nEnd);
        dest.writeInt(rStart);
        dest.writeInt(rEnd);
        dest.writeInt(tStart);
        dest.writeInt(tEnd);
        dest.writeParcelable(item, flags);
        dest.writeFloat(scale);
        dest.writeInt(layer);
        dest.writeParcelable(crop, flags);
        dest.writeInt(level);
    }

    /**
     * Android needs this static CREATOR to rebuild a VideoOb from a Parcel or to make arrays of
     * it.
     */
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
