package com.rd.xpkuisdk.model;

import com.rd.xpk.editor.modal.AudioObject;

/**
 * A music segment of the timeline: the engine's audio object and where it lies. A copy keeps
 * the id, so an edited copy replaces its original.
 */
public final class MoreMusicInfo {
    private static int nextId = 0;
    private final int id;
    private final AudioObject audioObject;
    private MultiAudioInfo multiAudio;

    public MoreMusicInfo(AudioObject audioObject) {
        this.id = ++nextId;
        this.audioObject = audioObject;
    }

    public MoreMusicInfo(MoreMusicInfo other) {
        this.id = other.id;
        this.audioObject = new AudioObject(other.audioObject);
        if (other.multiAudio != null) {
            this.multiAudio = new MultiAudioInfo(other.multiAudio);
        }
    }

    public int getId() {
        return id;
    }

    public MultiAudioInfo getMultiAudio() {
        return multiAudio;
    }

    public void setMultiAudio(MultiAudioInfo multiAudio) {
        this.multiAudio = multiAudio;
    }

    public AudioObject getAudioObject() {
        return audioObject;
    }
}
