/*
 * Immutable export settings: the Builder collects values through chained setters and build copies
 * them into final fields, while writeToParcel and the Parcel constructor carry the same eight
 * values across a Parcel in one fixed order, with CREATOR rebuilding an instance on the other
 * side. A Builder left untouched yields zero, false or null for every setting.
 */
package com.rd.xpkuisdk.manager;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where and how the editor exports, set by the host through the Builder and kept by
 * ConfigStore as a Parcel.
 */
public final class ExportConfiguration implements Parcelable {
    /** Folder for exported videos; null uses the default export path. */
    public final String savePath;
    /** Longest export in milliseconds; 0 means no limit. */
    public final int videoMaxDuration;
    /** Seconds the trailer image shows at the end. */
    public final float trailerDuration;
    public final float trailerFadeDuration;
    /** Image shown as the trailer. */
    public final String trailerPath;
    /**
     * Crosses the Parcel as an int: 1 for true, 0 for false.
     */
    public final boolean enableWatermark;
    /** Watermark place as fractions of the frame; null uses watermarkPosition. */
    public final RectF watermarkRect;
    /** Corner of the watermark when watermarkRect is null. */
    public final int watermarkPosition;

    /**
     * Copies each builder value, so later setter calls on the same Builder leave this instance
     * alone; watermarkRect is the exception in practice, because the RectF object itself is shared
     * and changing its fields after build changes this configuration too.
     */
    private ExportConfiguration(Builder b) {
        savePath = b.savePath;
        videoMaxDuration = b.videoMaxDuration;
        trailerDuration = b.trailerDuration;
        trailerFadeDuration = b.trailerFadeDuration;
        trailerPath = b.trailerPath;
        enableWatermark = b.enableWatermark;
        watermarkRect = b.watermarkRect;
        watermarkPosition = b.watermarkPosition;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel holds no field names,
     * so adding or moving a field on only one side shifts every later value, for example reading a
     * float where an int was written.
     */
    private ExportConfiguration(Parcel in) {
        savePath = in.readString();
        videoMaxDuration = in.readInt();
        trailerDuration = in.readFloat();
        trailerFadeDuration = in.readFloat();
        trailerPath = in.readString();
        enableWatermark = in.readInt() != 0;
        // readParcelable gives back null when writeParcelable was given null, so an unset
        // watermarkRect stays null after the round trip and the watermarkPosition fallback still
        // applies.
        watermarkRect = (RectF) in.readParcelable(RectF.class.getClassLoader());
        watermarkPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(savePath);
        dest.writeInt(videoMaxDuration);
        dest.writeFloat(trailerDuration);
        dest.writeFloat(trailerFadeDuration);
        dest.writeString(trailerPath);
        dest.writeInt(enableWatermark ? 1 : 0);
        dest.writeParcelable(watermarkRect, flags);
        dest.writeInt(watermarkPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExportConfiguration> CREATOR = new Creator<ExportConfiguration>() {
        @Override
        public ExportConfiguration createFromParcel(Parcel in) {
            return new ExportConfiguration(in);
        }

        @Override
        public ExportConfiguration[] newArray(int size) {
            return new ExportConfiguration[size];
        }
    };

    /**
     * Unset fields keep Java defaults: new Builder().build() gives a null savePath,
     * videoMaxDuration 0 for no limit, zero trailer times, a null trailerPath and the watermark
     * off.
     */
    public static final class Builder {
        private String savePath;
        private int videoMaxDuration;
        private float trailerDuration;
        private float trailerFadeDuration;
        private String trailerPath;
        private boolean enableWatermark;
        private RectF watermarkRect;
        private int watermarkPosition;

        public Builder setSavePath(String value) {
            savePath = value;
            return this;
        }

        public Builder setVideoMaxDuration(int value) {
            videoMaxDuration = value;
            return this;
        }

        public Builder setTrailerDuration(float value) {
            trailerDuration = value;
            return this;
        }

        public Builder setTrailerFadeDuration(float value) {
            trailerFadeDuration = value;
            return this;
        }

        public Builder setTrailerPath(String value) {
            trailerPath = value;
            return this;
        }

        public Builder setEnableWatermark(boolean value) {
            enableWatermark = value;
            return this;
        }

        public Builder setWatermarkRect(RectF value) {
            watermarkRect = value;
            return this;
        }

        public Builder setWatermarkPosition(int value) {
            watermarkPosition = value;
            return this;
        }

        /**
         * Builds a fresh instance on each call, so one Builder can be reused for several
         * configurations.
         */
        public ExportConfiguration build() {
            return new ExportConfiguration(this);
        }
    }
}
