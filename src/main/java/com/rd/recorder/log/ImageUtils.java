/*
 * Bitmap helpers. saveJpeg writes a bitmap as JPEG to a path. scaleAndCrop first cuts the centre
 * of a bitmap to the target aspect ratio with cropCenter, then stretches it to the exact size with
 * scaleBitmap.
 */
package com.rd.recorder.log;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {

    public static void saveJpeg(Bitmap img, int quality, String path) throws Exception {
        // A null bitmap returns without touching the file.
        if (img != null) {
            File file = new File(path);
            if (file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality below 10 is raised to 10; higher values pass through unchanged.
                img.compress(Bitmap.CompressFormat.JPEG, Math.max(10, quality), out);
                out.flush();
            } finally {
                out.close();
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
        // The x and y factors are independent, so the aspect ratio is not kept: scaling 200x100 to
        // 100x100 gives factors of 0.5 and 1.0.
        double sx = (newWidth + 0.0) / bmp.getWidth();
        double sy = (newHeight + 0.0) / bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) (1.0 * sx), (float) (1.0 * sy));
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    private static Bitmap cropCenter(Bitmap bmp, int newWidth, int newHeight) {
        // Centred source rectangle: cropping a 400x300 bitmap to 300x300 reads x 50..350 and y
        // 0..300 into a new ARGB_8888 bitmap.
        Rect rect = new Rect((bmp.getWidth() - newWidth) / 2, (bmp.getHeight() - newHeight) / 2, (bmp.getWidth() - newWidth) / 2 + newWidth, (bmp.getHeight() - newHeight) / 2 + newHeight);
        Rect dstRect = new Rect(0, 0, rect.width(), rect.height());
        Bitmap bitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp, rect, dstRect, null);
        return bitmap;
    }

    public static Bitmap scaleAndCrop(Bitmap bmp, int newWidth, int newHeight) {
        // crop the center to the target aspect ratio
        double widthOverHeight = (newWidth + 0.0) / newHeight;
        double bitmapWidthOverHeight = (bmp.getWidth() + 0.0) / (bmp.getHeight() + 0.0);
        Bitmap result = bmp;
        // Wider than the target: the height is kept and the width is cut. For example, 400x300 to
        // 160x160 crops to 300x300 before scaling.
        if (bitmapWidthOverHeight > widthOverHeight) {
            result = cropCenter(result, (int) (widthOverHeight * result.getHeight()), result.getHeight());
        } else if (bitmapWidthOverHeight < widthOverHeight) {
            // Taller than the target: the width is kept and the height is cut using integer
            // division. For example, 300x400 to 160x160 crops to 300x300.
            result = cropCenter(result, result.getWidth(), newHeight * result.getWidth() / newWidth);
        }
        // scale to precise size
        if (result.getWidth() != newWidth) {
            result = scaleBitmap(result, newWidth, newHeight);
        }
        return result;
    }
}
