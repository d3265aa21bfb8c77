package com.rd;

import android.app.Application;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The application every test runs in (robolectric.properties). An Android process has its JNI
 * class constants set before any app thread runs; Robolectric's native graphics set them on first
 * use instead, and two threads that come first together (the thumbnail loader's two workers)
 * abort the VM with "JniConstants: Class not found". A buffer copy sets them here, on the main
 * thread, before a test starts any.
 */
public class TestHostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }
}
