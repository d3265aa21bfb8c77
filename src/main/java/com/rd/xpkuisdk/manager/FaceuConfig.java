package com.rd.xpkuisdk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's face-effect settings, kept by ConfigStore as a Parcel and handed to the camera
 * screen's audio-control helper. No screen reads a setting from it yet, so it holds none.
 */
public final class FaceuConfig implements Parcelable {

    public FaceuConfig() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceuConfig> CREATOR = new Creator<FaceuConfig>() {
        @Override
        public FaceuConfig createFromParcel(Parcel in) {
            return new FaceuConfig();
        }

        @Override
        public FaceuConfig[] newArray(int size) {
            return new FaceuConfig[size];
        }
    };
}
