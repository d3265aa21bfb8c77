package com.rd.xpkuisdk.ui;

/**
 * A gallery scan running on its own thread; cancel stops it.
 */
public class ScanTask extends Thread {

    public void cancel() {
        interrupt();
    }
}
