package com.rd.recorder;

/**
 * The background-audio player handed to the native recorder's start, pause, resume and stop.
 * Nothing in the SDK creates one, so the recorder always gets null.
 */
final class AudioPlayer {
}
