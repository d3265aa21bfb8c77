package com.rd.xpkuisdk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's settings for trimming, built through the Builder and kept by ConfigStore as a Parcel.
 * No screen reads a setting from it yet, so it holds none.
 */
public final class TrimConfiguration implements Parcelable {

    private TrimConfiguration() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrimConfiguration> CREATOR = new Creator<TrimConfiguration>() {
        @Override
        public TrimConfiguration createFromParcel(Parcel in) {
            return new TrimConfiguration();
        }

        @Override
        public TrimConfiguration[] newArray(int size) {
            return new TrimConfiguration[size];
        }
    };

    public static final class Builder {
        public TrimConfiguration build() {
            return new TrimConfiguration();
        }
    }
}
