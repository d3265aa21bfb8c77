/*
 * Combines several clips into one timeline entry, keeping them in insertion order and skipping any
 * whose native id is already present. When the last child of a batch is added, addChild lays out
 * the timeline, appends each child's native handle to array 5 and stores the end as the group's
 * duration. prepare forwards only to ImageObject children. Parcelling writes the children in a
 * Bundle after the base fields, and readFields rebuilds them through addChild, so the layout is
 * recomputed.
 */
package com.rd.xpk.editor.modal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MediaObjectGroup 多段视频业务实体
 */
public class MediaObjectGroup extends MediaObject {

    public static final Creator<MediaObjectGroup> CREATOR = new Creator<MediaObjectGroup>() {

        @Override
        public MediaObjectGroup createFromParcel(Parcel arg0) {
            // Uses the private constructor so both child collections exist before readFields fills
            // them.
            MediaObjectGroup p = new MediaObjectGroup();
            p.readFields(arg0);
            return p;
        }

        @Override
        public MediaObjectGroup[] newArray(int arg0) {
            return new MediaObjectGroup[arg0];
        }
    };
    /**
     * children keeps insertion order; childMap indexes the same objects by native id so addChild
     * can skip repeats.
     */
    private ArrayList<MediaObject> children;
    private SparseArray<MediaObject> childMap;

    private MediaObjectGroup() {
        super();
        children = new ArrayList<MediaObject>();
        childMap = new SparseArray<MediaObject>();
    }


    private MediaObjectGroup(MediaObjectGroup mediaObjectGroup) {
        super(mediaObjectGroup);
        children = new ArrayList<MediaObject>();
        childMap = new SparseArray<MediaObject>();
        // The copy holds the same child objects, not copies of them, and only the last addChild
        // runs the layout.
        for (int i = 0; i < mediaObjectGroup.children.size(); i++) {
            MediaObject mediaObject = mediaObjectGroup.children.get(i);
            addChild(mediaObject, (i == mediaObjectGroup.children.size() - 1));
        }
    }

    /**
     * MediaObjectGroup 构造函数
     *
     * @param mediaObjectList 多段视频列表
     */
    public MediaObjectGroup(List<MediaObject> mediaObjectList) {
        super();
        children = new ArrayList<MediaObject>();
        childMap = new SparseArray<MediaObject>();
        // A null or empty list adds nothing and runs no layout.
        if (mediaObjectList != null) {
            for (int i = 0; i < mediaObjectList.size(); i++) {
                MediaObject mediaObject = mediaObjectList.get(i);
                addChild(mediaObject, (i == mediaObjectList.size() - 1));
            }
        }
    }

    /**
     * addChild
     *
     * @param mediaObject 要添加的视频
     * @param done        是否为最后一个，是则重新排列时间线和总时长
     * @return 是否已添加
     */
    private boolean addChild(MediaObject mediaObject, boolean done) {
        boolean added = false;
        if (childMap.get(mediaObject.getNativeId()) == null) {
            children.add(mediaObject);
            childMap.put(mediaObject.getNativeId(), mediaObject);
            added = true;
        }
        // The layout runs on the last entry even when that entry is a repeat and is skipped.
        if (done) {
            // Array 5 is cleared first so handles are not appended twice when the layout reruns.
            native_removeArrayData(5);
            int duration = 0;
            Iterator<MediaObject> it = children.iterator();
            //获取时长
            while (it.hasNext()) {
                MediaObject mediaObject1 = it.next();
                // Children whose start and end are both 0 or less are placed end to end; the
                // others only push the total out. For A of 3000 ms, B at 5000..8000 and C of 2000
                // ms, A gets 0..3000, B raises the total to 8000, C gets 8000..10000, and the
                // group lasts 10000. A placed child with a positive duration keeps its range on
                // later layouts.
                if ((mediaObject1.getTimelineStart() <= 0) && (mediaObject1.getTimelineEnd() <= 0)) {
                    mediaObject1.setTimelineRange(duration, duration + mediaObject1.getDuration());
                    duration += mediaObject1.getDuration();
                } else {
                    duration = Math.max(duration, mediaObject1.getTimelineEnd());
                }

                native_setArrayData(5, -1, mediaObject1.m_lNativeHandle);
            }
            // The total goes to the source duration slot, so getDuration returns it while the
            // group's clip range is unset.
            setDuration(duration);
        }
        return added;
    }

    @Override
    public final void prepare(int i, int j, EnhanceVideoEditor enhanceVideoEditor) {
        Iterator<MediaObject> it = children.iterator();
        //处理图片
        while (it.hasNext()) {
            MediaObject mediaObject = it.next();
            // Only ImageObject children are prepared; the others are left as they are.
            if (mediaObject instanceof ImageObject) {
                mediaObject.prepare(i, j, enhanceVideoEditor);
            }
        }
    }

    @Override
    protected final void readFields(Parcel parcel) {
        super.readFields(parcel);
        // The class loader lets the Bundle build MediaObject children; the key must match the
        // spelling in writeToParcel.
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.readFromParcel(parcel);
        ArrayList list = bundle.getParcelableArrayList("chlid");
        children.clear();
        childMap.clear();
        // Duration and array 5 are reset, so a missing or empty list leaves the group empty
        // instead of holding values read by super.readFields.
        setDuration(0);
        native_removeArrayData(5);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addChild((MediaObject) list.get(i), i == list.size() - 1);
            }
        }
        bundle.clear();
    }

    @Override
    protected final int initNativeId() {
        setNativeId(this.hashCode());
        // The returned 4 is written to slot 0 by the base constructor, where ImageObject writes 0.
        return 4;
    }

    /**
     * getChild
     *
     * @param index 位置
     * @return 该位置的视频
     */
    public final MediaObject getChild(int index) {
        if ((index < 0) || (index >= children.size())) {
            throw new IndexOutOfBoundsException(
                    "Invalid index " + index + ", size is " + children.size());
        }

        return children.get(index);
    }

    @Override
    public final void setPath(String path) {
        // A group has no path or clip range of its own, so both of these setters throw.
        throw new IllegalAccessError("Unsupport method");
    }

    @Override
    public final boolean setTimelineRange(int startMs, int endMs) {
        return super.setTimelineRange(startMs, endMs);
    }

    @Override
    public final boolean setClipRange(int startMs, int endMs) {
        throw new IllegalAccessError("Unsupport method");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public final MediaObject copy() {
        return new MediaObjectGroup(this);
    }

    /**
     * getChildCount
     *
     * @return 多段视频数量
     */
    public final int getChildCount() {
        return children.size();
    }

    @Override
    public String toString() {
        return String.format("%s,childCount(%d)", super.toString(), this.children.size());
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("chlid", children);
        bundle.writeToParcel(parcel, n);
        bundle.clear();
    }
}
