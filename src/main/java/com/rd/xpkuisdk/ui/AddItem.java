package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionBlinkBlack;
import com.rd.xpk.editor.transition.TransitionBlinkWhite;
import com.rd.xpk.editor.transition.TransitionDown;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpk.editor.transition.TransitionOverlap;
import com.rd.xpk.editor.transition.TransitionRight;
import com.rd.xpk.editor.transition.TransitionUp;

/**
 * The gap in front of clip index of the clip list, with the transition chosen for it. Types are
 * those of TransitionActivity: -1 default and 0 none carry no transition; 1 to 10 are fade,
 * gradient, curtain, push, left-top, right-bottom, left-bottom, centre, left-right and
 * top-bottom. Types 8 and 9 do not overlap the two clips; the others overlap them by duration.
 */
public class AddItem implements Parcelable {
    public int type;
    public int duration;
    public Transition transition;
    private int index;

    /** The default gap: no transition of its own. */
    public AddItem() {
        this(-1, 0);
    }

    /** A gap with no transition, as the recorder's clips get. */
    public AddItem(byte none) {
        this(0, 0);
    }

    public AddItem(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    protected AddItem(Parcel in) {
        type = in.readInt();
        duration = in.readInt();
        index = in.readInt();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Builds the transition of this gap from the clip before it to the clip after it. */
    public void setMedia(ImageObject previous, ImageObject current, Context context) {
        switch (type) {
            case 1:
            case 2:
                transition = new TransitionOverlap(previous, current, duration);
                break;
            case 3:
            case 7:
                transition = new TransitionLeft(previous, current, duration);
                break;
            case 4:
                transition = new TransitionUp(previous, current, duration);
                break;
            case 5:
                transition = new TransitionRight(previous, current, duration);
                break;
            case 6:
            case 10:
                transition = new TransitionDown(previous, current, duration);
                break;
            case 8:
                transition = new TransitionBlinkWhite(previous, current, duration);
                break;
            case 9:
                transition = new TransitionBlinkBlack(previous, current, duration);
                break;
            default:
                transition = null;
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The transition is not written: it is built again with setMedia. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(duration);
        dest.writeInt(index);
    }

    public static final Creator<AddItem> CREATOR = new Creator<AddItem>() {
        @Override
        public AddItem createFromParcel(Parcel in) {
            return new AddItem(in);
        }

        @Override
        public AddItem[] newArray(int size) {
            return new AddItem[size];
        }
    };
}
