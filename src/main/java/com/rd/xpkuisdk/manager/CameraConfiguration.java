/*
 * Holds the recording screen's settings as an immutable value: the host sets them on Builder,
 * build copies every field once, and the object then travels as a Parcel. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them. Adding, removing or moving
 * a field in one of the two without the other shifts every later read. Builder starts with beauty,
 * filter, music, album and delete buttons on, and with every other option false, zero or null.
 */
package com.rd.xpkuisdk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the recording screen offers and how it records, set by the host through the Builder
 * and kept by ConfigStore as a Parcel. Durations are in seconds.
 */
public final class CameraConfiguration implements Parcelable {
    /** Record square video only. */
    public final boolean squareOnly;
    /** Record 16:9 video only. */
    public final boolean wideOnly;
    /** Start in the 16:9 mode. */
    public final boolean defaultWide;
    public final boolean frontCamera;
    /** Longest recording in seconds; 0 means 15. */
    public final int maxDuration;
    /** Shortest recording in seconds. */
    public final int minDuration;
    /**
     * May be null; writeString and readString carry null through the Parcel unchanged.
     */
    public final String watermarkPath;
    /**
     * Set apart from watermarkPath; nothing here requires a path when this is true.
     */
    public final boolean watermarkEnabled;
    public final boolean beautyEnabled;
    public final boolean filterEnabled;
    public final boolean musicEnabled;
    /**
     * recordMode, cameraFacing and launchMode are plain ints passed through as set; no value is
     * checked here.
     */
    public final int recordMode;
    public final boolean albumEnabled;
    public final int cameraFacing;
    /** Bits per second; 0 lets the recorder choose. */
    public final int videoBitrate;
    public final boolean useSystemCamera;
    /** Longest square recording in seconds; 0 means no limit. */
    public final int squareMaxDuration;
    public final int portraitMinDuration;
    public final int launchMode;
    /** Hand the recording to the host (EditorListener.onPathEvent) instead of the editor. */
    public final boolean skipEditor;
    public final boolean saveToGallery;
    /** Record the host OSD (XpkSdk.setOsdBuilderClass) over the video. */
    public final boolean useOsd;
    /** Seconds of OSD header, up to 2. */
    public final float osdHeaderDuration;
    /** Seconds of OSD ending, up to 2. */
    public final float osdEndDuration;
    public final boolean showDeleteButtons;
    public final boolean insertMediaStore;
    public final boolean useAudioControl;
    /**
     * Holds the same array the Builder held, not a copy, so writes to it after build show through;
     * null stays null across the Parcel.
     */
    public final byte[] roomName;
    public final boolean mute;
    public final boolean hideBackCamera;
    public final boolean hideFrontCamera;
    /**
     * The three hide flags and useFrontCamera are independent booleans, and nothing here stops
     * both cameras from being hidden.
     */
    public final boolean hideSwitchCamera;
    public final boolean useFrontCamera;

    /**
     * Copies each Builder field once, so later setter calls on the same Builder do not change an
     * object already built, except through a shared roomName array.
     */
    private CameraConfiguration(Builder b) {
        squareOnly = b.squareOnly;
        wideOnly = b.wideOnly;
        defaultWide = b.defaultWide;
        frontCamera = b.frontCamera;
        maxDuration = b.maxDuration;
        minDuration = b.minDuration;
        watermarkPath = b.watermarkPath;
        watermarkEnabled = b.watermarkEnabled;
        beautyEnabled = b.beautyEnabled;
        filterEnabled = b.filterEnabled;
        musicEnabled = b.musicEnabled;
        recordMode = b.recordMode;
        albumEnabled = b.albumEnabled;
        cameraFacing = b.cameraFacing;
        videoBitrate = b.videoBitrate;
        useSystemCamera = b.useSystemCamera;
        squareMaxDuration = b.squareMaxDuration;
        portraitMinDuration = b.portraitMinDuration;
        launchMode = b.launchMode;
        skipEditor = b.skipEditor;
        saveToGallery = b.saveToGallery;
        useOsd = b.useOsd;
        osdHeaderDuration = b.osdHeaderDuration;
        osdEndDuration = b.osdEndDuration;
        showDeleteButtons = b.showDeleteButtons;
        insertMediaStore = b.insertMediaStore;
        useAudioControl = b.useAudioControl;
        roomName = b.roomName;
        mute = b.mute;
        hideBackCamera = b.hideBackCamera;
        hideFrontCamera = b.hideFrontCamera;
        hideSwitchCamera = b.hideSwitchCamera;
        useFrontCamera = b.useFrontCamera;
    }

    /**
     * Reads in writeToParcel's order. Each boolean is one int, and any non-zero value counts as
     * true. Ints and the nullable string are read next, then two floats, then a newly created byte
     * array, which is null when null was written.
     */
    private CameraConfiguration(Parcel in) {
        squareOnly = in.readInt() != 0;
        wideOnly = in.readInt() != 0;
        defaultWide = in.readInt() != 0;
        frontCamera = in.readInt() != 0;
        maxDuration = in.readInt();
        minDuration = in.readInt();
        watermarkPath = in.readString();
        watermarkEnabled = in.readInt() != 0;
        beautyEnabled = in.readInt() != 0;
        filterEnabled = in.readInt() != 0;
        musicEnabled = in.readInt() != 0;
        recordMode = in.readInt();
        albumEnabled = in.readInt() != 0;
        cameraFacing = in.readInt();
        videoBitrate = in.readInt();
        useSystemCamera = in.readInt() != 0;
        squareMaxDuration = in.readInt();
        portraitMinDuration = in.readInt();
        launchMode = in.readInt();
        skipEditor = in.readInt() != 0;
        saveToGallery = in.readInt() != 0;
        useOsd = in.readInt() != 0;
        // The OSD durations must be read with readFloat to match writeFloat; they are taken as
        // written, with no limit of 2 applied.
        osdHeaderDuration = in.readFloat();
        osdEndDuration = in.readFloat();
        showDeleteButtons = in.readInt() != 0;
        insertMediaStore = in.readInt() != 0;
        useAudioControl = in.readInt() != 0;
        roomName = in.createByteArray();
        mute = in.readInt() != 0;
        hideBackCamera = in.readInt() != 0;
        hideFrontCamera = in.readInt() != 0;
        hideSwitchCamera = in.readInt() != 0;
        useFrontCamera = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0, and the order of these calls is the Parcel format,
        // matching the Parcel constructor field for field.
        dest.writeInt(squareOnly ? 1 : 0);
        dest.writeInt(wideOnly ? 1 : 0);
        dest.writeInt(defaultWide ? 1 : 0);
        dest.writeInt(frontCamera ? 1 : 0);
        dest.writeInt(maxDuration);
        dest.writeInt(minDuration);
        dest.writeString(watermarkPath);
        dest.writeInt(watermarkEnabled ? 1 : 0);
        dest.writeInt(beautyEnabled ? 1 : 0);
        dest.writeInt(filterEnabled ? 1 : 0);
        dest.writeInt(musicEnabled ? 1 : 0);
        dest.writeInt(recordMode);
        dest.writeInt(albumEnabled ? 1 : 0);
        dest.writeInt(cameraFacing);
        dest.writeInt(videoBitrate);
        dest.writeInt(useSystemCamera ? 1 : 0);
        dest.writeInt(squareMaxDuration);
        dest.writeInt(portraitMinDuration);
        dest.writeInt(launchMode);
        dest.writeInt(skipEditor ? 1 : 0);
        dest.writeInt(saveToGallery ? 1 : 0);
        dest.writeInt(useOsd ? 1 : 0);
        dest.writeFloat(osdHeaderDuration);
        dest.writeFloat(osdEndDuration);
        dest.writeInt(showDeleteButtons ? 1 : 0);
        dest.writeInt(insertMediaStore ? 1 : 0);
        dest.writeInt(useAudioControl ? 1 : 0);
        // writeByteArray accepts null, and createByteArray then gives null back on the reading
        // side.
        dest.writeByteArray(roomName);
        dest.writeInt(mute ? 1 : 0);
        dest.writeInt(hideBackCamera ? 1 : 0);
        dest.writeInt(hideFrontCamera ? 1 : 0);
        dest.writeInt(hideSwitchCamera ? 1 : 0);
        dest.writeInt(useFrontCamera ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Rebuilds the object from a Parcel, as Intent extras and ConfigStore need; newArray supplies
     * typed arrays of the requested size.
     */
    public static final Creator<CameraConfiguration> CREATOR = new Creator<CameraConfiguration>() {
        @Override
        public CameraConfiguration createFromParcel(Parcel in) {
            return new CameraConfiguration(in);
        }

        @Override
        public CameraConfiguration[] newArray(int size) {
            return new CameraConfiguration[size];
        }
    };

    /**
     * Collects settings through chained setters, each returning the same Builder. build may be
     * called more than once, and each call makes a new configuration from the values at that
     * moment.
     */
    public static final class Builder {
        private boolean squareOnly;
        private boolean wideOnly;
        private boolean defaultWide;
        private boolean frontCamera;
        private int maxDuration;
        private int minDuration;
        private String watermarkPath;
        private boolean watermarkEnabled;
        /**
         * Starts true, so these stay on unless the host turns them off.
         */
        private boolean beautyEnabled = true;
        private boolean filterEnabled = true;
        private boolean musicEnabled = true;
        private int recordMode;
        private boolean albumEnabled = true;
        private int cameraFacing;
        private int videoBitrate;
        private boolean useSystemCamera;
        private int squareMaxDuration;
        private int portraitMinDuration;
        private int launchMode;
        private boolean skipEditor;
        private boolean saveToGallery;
        private boolean useOsd;
        private float osdHeaderDuration;
        private float osdEndDuration;
        /**
         * Also on by default; the remaining fields start at their Java defaults.
         */
        private boolean showDeleteButtons = true;
        private boolean insertMediaStore;
        private boolean useAudioControl;
        private byte[] roomName;
        private boolean mute;
        private boolean hideBackCamera;
        private boolean hideFrontCamera;
        private boolean hideSwitchCamera;
        private boolean useFrontCamera;

        public Builder setSquareOnly(boolean value) {
            squareOnly = value;
            return this;
        }

        public Builder setWideOnly(boolean value) {
            wideOnly = value;
            return this;
        }

        public Builder setDefaultWide(boolean value) {
            defaultWide = value;
            return this;
        }

        public Builder setFrontCamera(boolean value) {
            frontCamera = value;
            return this;
        }

        /**
         * Stored unchecked; zero or negative values reach the field as given.
         */
        public Builder setMaxDuration(int value) {
            maxDuration = value;
            return this;
        }

        public Builder setMinDuration(int value) {
            minDuration = value;
            return this;
        }

        public Builder setWatermarkPath(String value) {
            watermarkPath = value;
            return this;
        }

        public Builder setWatermarkEnabled(boolean value) {
            watermarkEnabled = value;
            return this;
        }

        public Builder setBeautyEnabled(boolean value) {
            beautyEnabled = value;
            return this;
        }

        public Builder setFilterEnabled(boolean value) {
            filterEnabled = value;
            return this;
        }

        public Builder setMusicEnabled(boolean value) {
            musicEnabled = value;
            return this;
        }

        public Builder setRecordMode(int value) {
            recordMode = value;
            return this;
        }

        public Builder setAlbumEnabled(boolean value) {
            albumEnabled = value;
            return this;
        }

        public Builder setCameraFacing(int value) {
            cameraFacing = value;
            return this;
        }

        public Builder setVideoBitrate(int value) {
            videoBitrate = value;
            return this;
        }

        public Builder setUseSystemCamera(boolean value) {
            useSystemCamera = value;
            return this;
        }

        public Builder setSquareMaxDuration(int value) {
            squareMaxDuration = value;
            return this;
        }

        public Builder setPortraitMinDuration(int value) {
            portraitMinDuration = value;
            return this;
        }

        public Builder setLaunchMode(int value) {
            launchMode = value;
            return this;
        }

        public Builder setSkipEditor(boolean value) {
            skipEditor = value;
            return this;
        }

        public Builder setSaveToGallery(boolean value) {
            saveToGallery = value;
            return this;
        }

        public Builder setUseOsd(boolean value) {
            useOsd = value;
            return this;
        }

        /**
         * Not limited here: any float, including one above 2, reaches the field as given.
         */
        public Builder setOsdHeaderDuration(float value) {
            osdHeaderDuration = value;
            return this;
        }

        public Builder setOsdEndDuration(float value) {
            osdEndDuration = value;
            return this;
        }

        public Builder setShowDeleteButtons(boolean value) {
            showDeleteButtons = value;
            return this;
        }

        public Builder setInsertMediaStore(boolean value) {
            insertMediaStore = value;
            return this;
        }

        /**
         * useAudioControl and roomName are set separately; setting one does not set the other.
         */
        public Builder setUseAudioControl(boolean value) {
            useAudioControl = value;
            return this;
        }

        /**
         * The array is stored by reference, so later changes by the caller reach every
         * configuration built from it.
         */
        public Builder setRoomName(byte[] value) {
            roomName = value;
            return this;
        }

        public Builder setMute(boolean value) {
            mute = value;
            return this;
        }

        public Builder setHideBackCamera(boolean value) {
            hideBackCamera = value;
            return this;
        }

        public Builder setHideFrontCamera(boolean value) {
            hideFrontCamera = value;
            return this;
        }

        public Builder setHideSwitchCamera(boolean value) {
            hideSwitchCamera = value;
            return this;
        }

        /**
         * Separate from setFrontCamera and setCameraFacing; each of the three sets only its own
         * field.
         */
        public Builder setUseFrontCamera(boolean value) {
            useFrontCamera = value;
            return this;
        }

        /**
         * Nothing is validated: squareOnly and wideOnly may both be true, and minDuration may be
         * larger than maxDuration.
         */
        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
