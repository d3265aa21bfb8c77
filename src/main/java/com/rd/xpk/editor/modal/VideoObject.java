/*
 * Describes a video clip whose settings live in native storage, reached through numbered native
 * data slots and native array lists. Speed is kept in slot 19 as an integer number of hundredths
 * and the sampling factor in slot 18; computeDuration divides the playback length by speed outside
 * edit mode. Two parallel native arrays hold packed rectangles and their durations for animation
 * frames; they are appended together, removed together and parcelled as pairs after the parent's
 * fields.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频对象,媒体对象的一种，视频媒体的抽象。
 * <p>
 * 此对象代表了矩形、帧率、速度等属性。
 */
public class VideoObject extends ImageObject {

	/**
	 * @hide
	 */
	private VideoObject() {
	}

	/**
	 * 以时长和尺寸构造视频模态对象，抽样因子为 100。
	 */
	private VideoObject(int durationMs, int originWidth, int originHeight) {
		setDuration(durationMs);
		setWidth(originWidth);
		setHeight(originHeight);
		// New clips start with factor 100 and mode 1; speed slot 19 is not set here, and
		// computeDuration treats a speed of 0 as unscaled.
		native_setData(18, 100);
		setMode(1);
	}

	/**
	 * 视频模态对象的拷贝构造函数。
	 *
	 * @param other 拷贝对象
	 */
	public VideoObject(VideoObject other) {
		super(other);
	}

	/**
	 * 以指定路径构造视频模态对象。
	 *
	 * @param path         指定的视频绝对路径
	 * @param durationMs   时长
	 * @param originWidth  宽度
	 * @param originHeight 高度
	 */
	public VideoObject(String path, int durationMs, int originWidth,
			int originHeight) {
		this(durationMs, originWidth, originHeight);
		setPath(path);
	}

	/**
	 * The empty body means image bytes are ignored for video.
	 */
	@Override
	public final void setImageBytes(byte[] tag) {
	}

	@Override
	protected final int initNativeId() {
		setNativeId(hashCode());
		return 1;
	}

	@Override
	protected final int computeDuration(boolean edit) {
		// Example: a clip of 10000 at speed 2.0 reports 5000 when edit is false and 10000 when
		// edit is true.
		return !edit && this.getSpeed() != 0.0f ? (int) (super
				.computeDuration(edit) / this.getSpeed()) : super
				.computeDuration(edit);
	}

	/**
	 * 获取视频抽样因子。
	 *
	 * @return 视频抽样因子
	 */
	public final int getFactor() {
		return native_getInteger(18);
	}

	/**
	 * 获取当前对象的速度。
	 *
	 * @return 当前对象的速度
	 */
	public final float getSpeed() {
		// Stored as hundredths, so a slot value of 150 reads back as 1.5.
		return native_getInteger(19) / 100.0f;
	}

	/**
	 * 获取视频动画帧条数。
	 *
	 * @return 获取视频动画帧条数。
	 */
	public final int getRectCount() {
		return native_getArrayDataSize(0);
	}

	/**
	 * 添加视频动画帧信息。
	 *
	 * @param rect     矩形
	 * @param duration 持续时间
	 */
	public final void addRectEntry(Rect rect, int duration) {
		// Both arrays get one entry appended at the end (index -1), which keeps rectangle i paired
		// with duration i.
		native_setArrayData(0, -1, packRect(rect));
		native_setArrayData(1, -1, duration);
	}

	@Override
	protected final Rect getEffectiveRect() {
		Rect rect = getBaseRect();
		// Only when the base rectangle is empty does the rectangle of the first animation frame
		// stand in.
		if (rect.isEmpty() && native_getArrayDataSize(0) > 0) {
			// 使用第一个动画帧的矩形
			RectInfo minEntry = new RectInfo();
			minEntry.rect = unpackRect(native_getArrayData(0, 0));
			minEntry.value = (int) native_getArrayData(1, 0);
			rect = minEntry.rect;

		}

		return rect;
	}

	/**
	 * 移除视频动画帧信息。
	 *
	 * @return 是否执行成功
	 */
	public final boolean removeRects() {
		boolean result;
		// Both arrays are cleared even if the first removal fails; the result is true only when
		// both succeed.
		result = native_removeArrayData(0) >= 0;
		result = native_removeArrayData(1) >= 0 && result;
		return result;
	}

	/**
	 * 是否被启用。
	 *
	 * @return 是否被启用
	 */
	public final boolean isEnabledFlag() {
		return hasFlag(2L);
	}

	@Override
	protected final void readFields(Parcel in) {
		super.readFields(in);

		// Appends the rectangle and duration pairs to the native arrays, in the same count and
		// order that writeToParcel wrote them.
		int rectCount = in.readInt();
		for (int i = 0; i < rectCount; i++) {
			native_setArrayData(0, -1, in.readLong());
			native_setArrayData(1, -1, in.readLong());
		}
	}

	@Override
	public final void applyDefaultAnimation() {
		// 不使用
	}

	/**
	 * 设置视频抽样因子。
	 *
	 * @param factor 视频抽样因子
	 */
	public final void setFactor(int factor) {
		native_setData(18, factor);
	}

	/**
	 * 设置新的速度。
	 *
	 * @param speed 新的速度
	 */
	public final boolean setSpeed(float speed) {
		boolean reuslt = false;
		// Speeds outside 0.25 to 4.0 are rejected and leave the stored speed unchanged; 1.5 is
		// stored as 150, and the cast truncates, so 0.333 becomes 33.
		if (speed >= 0.25 && speed <= 4.0f) {
			native_setData(19, (int) (speed * 100));
			reuslt = true;
		}
		return reuslt;
	}

	/**
	 * 设置是否启动标志。
	 *
	 * @param enabled 是否启动标志
	 */
	public final void setEnabledFlag(boolean enabled) {
		if (enabled)
			addFlag(2L);
		else
			removeFlag(2L);
	}

	/**
	 * @hide
	 */
	public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {

		@Override
		public final VideoObject createFromParcel(Parcel source) {
			// Uses the private no-argument constructor, so state comes from readFields rather than
			// from the defaults the other constructors set.
			VideoObject mediaObject = new VideoObject();
			mediaObject.readFields(source);
			return mediaObject;
		}

		@Override
		public final VideoObject[] newArray(int size) {
			return new VideoObject[size];
		}
	};

	@Override
	public String toString() {

		return String.format("%s,speed(%.3f),factor(%d)", super.toString(),
				getSpeed(), native_getInteger(18));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		int rectCount = native_getArrayDataSize(0);

		dest.writeInt(rectCount);

		for (int i = 0; i < rectCount; i++) {
			dest.writeLong(native_getArrayData(0, i));
			dest.writeLong(native_getArrayData(1, i));
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public final MediaObject copy() {
		// Copies through the copy constructor, so clone also returns a VideoObject.
		return new VideoObject(this);
	}
	/**
	 * 矩形信息。该类用来描述一个矩形。
	 */
	public static final class RectInfo {
		/**
		 * 矩形。
		 */
		public Rect rect;
		/**
		 * 时间。
		 */
		public int value;
	}
}
