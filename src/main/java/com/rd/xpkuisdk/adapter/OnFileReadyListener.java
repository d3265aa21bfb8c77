package com.rd.xpkuisdk.adapter;

/**
 * Told by MaterialDownloadAdapter that an item's file is on disk and chosen: its local path and
 * the absolute position chosen before.
 */
public interface OnFileReadyListener {
    void onFileReady(String path, int previousPosition);
}
