/*
 * Plain holder for a frame bitmap together with its transform, size and offsets.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

final class PreviewFrame {
    Bitmap frameBitmap;
    double[] transform;
    int width, height, offsetX, offsetY;

}
