/*
 * Describes one recorded audio clip placed on an editing timeline: a source path, a start and end
 * time, and a volume that defaults to 50. getAudioObject builds the editor's AudioObject from
 * these on its first call and caches it. setVolume updates the cached object directly, while shift
 * moves the span and drops the cache so the next getAudioObject call rebuilds it at the new place.
 * release frees the cached object, and equals compares path, span and volume but not the id.
 */
package com.rd.xpkuisdk.fragment;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;

public final class AudioInfo {
	private int audioInfoId = 0;
	private String sourcePath;
	private int startRecordTime;
	private int endRecordTime;
	private int volume = 50;
	private AudioObject audioObject;

	public AudioInfo(int audioInfoId, String wavPath) {
		this.audioInfoId = audioInfoId;
		this.sourcePath = wavPath;
	}

	/**
	 * Copies the id, path, span and volume but not the cached audio object, so the copy builds its
	 * own on first access.
	 */
	public AudioInfo(AudioInfo other) {
		this.audioInfoId = other.audioInfoId;
		this.startRecordTime = other.startRecordTime;
		this.endRecordTime = other.endRecordTime;
		this.volume = other.volume;
		this.sourcePath = other.sourcePath;
	}

	public final int getStartRecordTime() {
		return startRecordTime;
	}

	public final void setStartRecordTime(int startRecordTime) {
		this.startRecordTime = startRecordTime;
	}

	public final int getEndRecordTime() {
		return endRecordTime;
	}

	public final void setEndRecordTime(int endRecordTime) {
		this.endRecordTime = endRecordTime;
	}

	public final int getAudioInfoId() {
		return audioInfoId;
	}

	public final int getVolume() {
		return volume;
	}

	public final void setVolume(int volume) {
		this.volume = volume;
		// Without a cached object, the new volume takes effect only when getAudioObject next
		// builds one.
		if (audioObject != null) {
			audioObject.setFactor(volume);
		}
	}

	@Override
	public final String toString() {
		return "AudioInfo [audioInfoId=" + audioInfoId + ", startRecordTime="
				+ startRecordTime + ", endRecordTime=" + endRecordTime + "]";
	}

	/** Lazily creates the audio object, clipped to the recorded span. */
	public final AudioObject getAudioObject() {
		if (audioObject == null) {
			audioObject = (AudioObject) EnhanceVideoEditor.createMediaObject(sourcePath);
			// The clip is cut to the shorter of the span and the source. With start 1000, end 4000
			// and a source 2500 long, dur is 3000 and the clip runs 0 to 2500, placed at 1000 to
			// 4000 on the timeline.
			int dur = endRecordTime - startRecordTime;
			int d = audioObject.getDuration() < dur ? audioObject.getDuration(): dur;
			audioObject.setClipRange(0, d);
			audioObject.setTimelineRange(startRecordTime, endRecordTime);
			audioObject.setFactor(this.volume);
		}
		return audioObject;
	}

	public final void release() {
		if (audioObject != null) {
			audioObject.release();
			audioObject = null;
		}
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof AudioInfo) {
			AudioInfo t = (AudioInfo) o;
			if (t.sourcePath.equals(sourcePath) && t.startRecordTime == startRecordTime && t.endRecordTime == endRecordTime && volume==t.volume) {
				return true;
			}

		}
		return false;
	}

	/** Moves the recorded span; the audio object is rebuilt on next access. */
	public final void shift(int duration) {
		startRecordTime += duration;
		endRecordTime += duration;
		audioObject=null;
	}

}
