package com.rd.xpkuisdk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The host's settings for compressing, built through the Builder and kept by ConfigStore as a Parcel.
 * No screen reads a setting from it yet, so it holds none.
 */
public final class CompressConfiguration implements Parcelable {

    private CompressConfiguration() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompressConfiguration> CREATOR = new Creator<CompressConfiguration>() {
        @Override
        public CompressConfiguration createFromParcel(Parcel in) {
            return new CompressConfiguration();
        }

        @Override
        public CompressConfiguration[] newArray(int size) {
            return new CompressConfiguration[size];
        }
    };

    public static final class Builder {
        public CompressConfiguration build() {
            return new CompressConfiguration();
        }
    }
}
