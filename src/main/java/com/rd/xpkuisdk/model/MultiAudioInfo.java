/*
 * Holds a music segment's span and song; equality covers start, end and song, while the hash uses
 * start and end only.
 */
package com.rd.xpkuisdk.model;

/**
 * Where a music segment lies on the timeline (ms) and the song it plays.
 */
public final class MultiAudioInfo {
    private final int start;
    private int end;
    private AudioMusicInfo audio;

    public MultiAudioInfo(int start) {
        this.start = start;
    }

    /**
     * Builds a separate AudioMusicInfo from the other's fields, so a later setAudio on either
     * object leaves the other alone; no song stays no song.
     */
    public MultiAudioInfo(MultiAudioInfo other) {
        this(other.start);
        end = other.end;
        if (other.audio != null) {
            audio = new AudioMusicInfo(other.audio.getPath(), other.audio.getName(),
                    other.audio.getStart(), other.audio.getEnd(), other.audio.getDuration());
        }
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public AudioMusicInfo getAudio() {
        return audio;
    }

    public void setAudio(AudioMusicInfo audio) {
        this.audio = audio;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MultiAudioInfo)) {
            return false;
        }
        MultiAudioInfo other = (MultiAudioInfo) o;
        return start == other.start && end == other.end
                && (audio == null ? other.audio == null : audio.equals(other.audio));
    }

    /**
     * Equal objects share start and end, so leaving audio out keeps hashes consistent: start 1000,
     * end 5000 gives 36000.
     */
    @Override
    public int hashCode() {
        return start * 31 + end;
    }
}
