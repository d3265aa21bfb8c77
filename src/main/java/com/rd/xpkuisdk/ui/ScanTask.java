package com.rd.xpkuisdk.ui;

/**
 * A gallery scan running on its own thread; cancel stops it.
 */
public class ScanTask extends Thread {

    public ScanTask(Runnable scan) {
        super(scan, "ScanTask");
    }

    public void cancel() {
        interrupt();
    }
}
