package com.rd.xpk.recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the engine's voice recorder (microphone capture and MP3 encoder). No sound is
 * captured: stop() writes silent MPEG-1 Layer III frames (128 kbps, 44.1 kHz, mono) for the time
 * between start() and stop(), so the file plays and probes with that duration.
 */
public class Mp3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    /** 144 * bitrate / sample rate, without padding. */
    private static final int FRAME_BYTES = 144 * 128000 / SAMPLE_RATE;
    private static final byte[] HEADER = {(byte) 0xff, (byte) 0xfb, (byte) 0x90, (byte) 0xc0};

    private final File file;
    private long startedAt = -1;

    public Mp3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (startedAt >= 0) {
            throw new IllegalStateException("Already recording");
        }
        new FileOutputStream(file).close();
        startedAt = SystemClock.uptimeMillis();
    }

    public void stop() throws IOException {
        if (startedAt < 0) {
            throw new IllegalStateException("Not recording");
        }
        long frames = (SystemClock.uptimeMillis() - startedAt) * SAMPLE_RATE / SAMPLES_PER_FRAME / 1000;
        startedAt = -1;
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
        FileOutputStream out = new FileOutputStream(file);
        try {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } finally {
            out.close();
        }
    }
}
