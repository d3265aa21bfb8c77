/*
 * Immutable look-and-behaviour settings: the Builder holds sixteen values with chained setters,
 * build copies them into final fields, and writeToParcel with the Parcel constructor carry them
 * across a Parcel in one fixed order, with CREATOR rebuilding an instance. Booleans travel as ints
 * and the three URLs as strings, so null URLs survive the round trip. Two settings start at
 * non-zero values in the Builder, so an instance built with no setter calls is not all zeros.
 */
package com.rd.xpkuisdk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the SDK's screens look and behave, set by the host through the Builder and kept by
 * ConfigStore as a Parcel.
 */
public final class UIConfiguration implements Parcelable {
    /** Open the clip-list preview screen before the editor. */
    public final boolean useEditPreview;
    /** The editor hands its edit state back to the caller instead of exporting. */
    public final boolean returnToCaller;
    /** Camera aspect for the picker and editor: 0 any, 1 square, 2 wide. */
    public final int formatType;
    /** Editor proportion: 0 as the media, 1 square, else 16:9. */
    public final int videoProportion;
    /**
     * The three layout types are stored as given, with no range check; the Builder starts music
     * and filter at 0 and voice at 1.
     */
    public final int musicLayoutType;
    public final int voiceLayoutType;
    public final int filterLayoutType;
    public final boolean enableMV;
    public final boolean enableAddImage;
    /**
     * Each URL stays null unless the host sets one.
     */
    public final String mvUrl;
    public final String musicUrl;
    public final String cloudMusicUrl;
    public final int orientation;
    public final boolean subtitleAboveMv;
    public final boolean stickerAboveMv;
    public final boolean muteOnFragment;

    /**
     * Copies every builder value, so changing the Builder after build leaves this instance
     * unchanged.
     */
    private UIConfiguration(Builder b) {
        useEditPreview = b.useEditPreview;
        returnToCaller = b.returnToCaller;
        formatType = b.formatType;
        videoProportion = b.videoProportion;
        musicLayoutType = b.musicLayoutType;
        voiceLayoutType = b.voiceLayoutType;
        filterLayoutType = b.filterLayoutType;
        enableMV = b.enableMV;
        enableAddImage = b.enableAddImage;
        mvUrl = b.mvUrl;
        musicUrl = b.musicUrl;
        cloudMusicUrl = b.cloudMusicUrl;
        orientation = b.orientation;
        subtitleAboveMv = b.subtitleAboveMv;
        stickerAboveMv = b.stickerAboveMv;
        muteOnFragment = b.muteOnFragment;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a Parcel has no field names, so
     * swapping two reads, say mvUrl and musicUrl, silently hands each URL the other's value, and
     * moving an int past a string misaligns everything after it.
     */
    private UIConfiguration(Parcel in) {
        useEditPreview = in.readInt() != 0;
        returnToCaller = in.readInt() != 0;
        formatType = in.readInt();
        videoProportion = in.readInt();
        musicLayoutType = in.readInt();
        voiceLayoutType = in.readInt();
        filterLayoutType = in.readInt();
        enableMV = in.readInt() != 0;
        enableAddImage = in.readInt() != 0;
        mvUrl = in.readString();
        musicUrl = in.readString();
        cloudMusicUrl = in.readString();
        orientation = in.readInt();
        subtitleAboveMv = in.readInt() != 0;
        stickerAboveMv = in.readInt() != 0;
        muteOnFragment = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean becomes 1 or 0; the Parcel constructor turns any non-zero int back into
        // true.
        dest.writeInt(useEditPreview ? 1 : 0);
        dest.writeInt(returnToCaller ? 1 : 0);
        dest.writeInt(formatType);
        dest.writeInt(videoProportion);
        dest.writeInt(musicLayoutType);
        dest.writeInt(voiceLayoutType);
        dest.writeInt(filterLayoutType);
        dest.writeInt(enableMV ? 1 : 0);
        dest.writeInt(enableAddImage ? 1 : 0);
        dest.writeString(mvUrl);
        dest.writeString(musicUrl);
        dest.writeString(cloudMusicUrl);
        dest.writeInt(orientation);
        dest.writeInt(subtitleAboveMv ? 1 : 0);
        dest.writeInt(stickerAboveMv ? 1 : 0);
        // Last value written; a field appended here needs its read appended last in the Parcel
        // constructor as well.
        dest.writeInt(muteOnFragment ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            return new UIConfiguration[size];
        }
    };

    /**
     * Fields start at Java defaults except voiceLayoutType and enableMV, so new Builder().build()
     * gives 0, false or null for everything else.
     */
    public static final class Builder {
        private boolean useEditPreview;
        private boolean returnToCaller;
        private int formatType;
        private int videoProportion;
        private int musicLayoutType;
        /**
         * A host that never calls setVoiceLayoutType gets 1, not 0.
         */
        private int voiceLayoutType = 1;
        private int filterLayoutType;
        /**
         * MV is on unless the host calls setEnableMV(false).
         */
        private boolean enableMV = true;
        private boolean enableAddImage;
        private String mvUrl;
        private String musicUrl;
        private String cloudMusicUrl;
        private int orientation;
        private boolean subtitleAboveMv;
        private boolean stickerAboveMv;
        private boolean muteOnFragment;

        public Builder setUseEditPreview(boolean value) {
            useEditPreview = value;
            return this;
        }

        public Builder setReturnToCaller(boolean value) {
            returnToCaller = value;
            return this;
        }

        /**
         * Stored as given; values outside the documented 0, 1 and 2 are not rejected.
         */
        public Builder setFormatType(int value) {
            formatType = value;
            return this;
        }

        public Builder setVideoProportion(int value) {
            videoProportion = value;
            return this;
        }

        public Builder setMusicLayoutType(int value) {
            musicLayoutType = value;
            return this;
        }

        public Builder setVoiceLayoutType(int value) {
            voiceLayoutType = value;
            return this;
        }

        public Builder setFilterLayoutType(int value) {
            filterLayoutType = value;
            return this;
        }

        public Builder setEnableMV(boolean value) {
            enableMV = value;
            return this;
        }

        public Builder setEnableAddImage(boolean value) {
            enableAddImage = value;
            return this;
        }

        public Builder setMvUrl(String value) {
            mvUrl = value;
            return this;
        }

        public Builder setMusicUrl(String value) {
            musicUrl = value;
            return this;
        }

        public Builder setCloudMusicUrl(String value) {
            cloudMusicUrl = value;
            return this;
        }

        public Builder setOrientation(int value) {
            orientation = value;
            return this;
        }

        public Builder setSubtitleAboveMv(boolean value) {
            subtitleAboveMv = value;
            return this;
        }

        public Builder setStickerAboveMv(boolean value) {
            stickerAboveMv = value;
            return this;
        }

        public Builder setMuteOnFragment(boolean value) {
            muteOnFragment = value;
            return this;
        }

        /**
         * Builds a fresh instance on each call, so one Builder can produce several configurations
         * that differ by the setters called in between.
         */
        public UIConfiguration build() {
            return new UIConfiguration(this);
        }
    }
}
