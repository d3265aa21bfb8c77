/*
 * Turns camera face-detection results into an overlay bitmap, using static state shared by every
 * caller. initialize must run first: it builds the paint and a Matrix that maps driver face
 * coordinates into preview pixels, folding in mirroring and the camera rotation. drawFaces copies
 * the faces, maps the first face's rectangle and its eye and mouth points, and works out the head
 * tilt from the eyes. It passes these with a transparent canvas to the TickScheduler's draw, then
 * returns the result at half size. release clears the state, so drawFaces returns null until the
 * next initialize.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;

final class FaceDrawer {
    /**
     * Preview size in pixels. drawFaces creates its bitmap at this size, and Bitmap.createBitmap
     * throws IllegalArgumentException on a zero size, so both must be positive once initialize has
     * run.
     */
    private static int previewWidth, previewHeight;
    private static Paint paint;
    private static int backgroundColor;
    private static int orientation;

    private static Matrix matrix = null;
    private static RectF faceRect = null;
    /**
     * initialize sets this only for orientation 0 (false) or 1 (true). Because the field is
     * static, any other orientation keeps the value left by the previous initialize.
     */
    private static boolean mirrored = false;
    private static boolean running = false;
    private static TickScheduler drawer;
    private static boolean enabled = true;
    private static Camera.Face[] faces;
    private static Paint maskPaint = null;
    private static Handler handler = new Handler();
    /**
     * Clears the stored face copy. drawFaces removes any pending post of it whenever faces are
     * present.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            faces = null;
        }
    };

    /**
     * Stops and resets the scheduler but keeps the instance and the matrix, so drawFaces still
     * runs and calls start whenever isActive reports false.
     */
    static void stop() {
        if (drawer != null) {
            drawer.stop();
            drawer.reset();


        }
    }

    /**
     * Must run before drawFaces, which returns null while matrix is null. The scheduler is created
     * only on the first call and is reused after that until release.
     */
    static void initialize(Context context, int orientation, int camDegrees, int width, int height) {
        setEnabled(true);
        if (drawer == null) {

            drawer = new TickScheduler(context);
        }
        previewWidth = width;
        previewHeight = height;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.rgb(98, 212, 68);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);


        paint.setAlpha(180);
        paint.setTextSize(40);
        int backColor = context.getResources().getColor(android.R.color.transparent);
        backgroundColor = backColor;
        FaceDrawer.orientation = orientation;

        if (FaceDrawer.orientation == 0) {
            mirrored = false;
        } else if (FaceDrawer.orientation == 1) {
            mirrored = true;
        }


        // A fresh matrix and rect on each call, so a mapping built for an earlier size or rotation
        // never carries over.
        matrix = new Matrix();
        faceRect = new RectF();

        Matrix matrix = FaceDrawer.matrix;
        boolean mirror = mirrored;
        int viewWidth = previewWidth;
        int viewHeight = previewHeight;

        // The steps run as mirror, then rotate by camDegrees, then scale by size/2000, then shift
        // to the centre. With no mirror, camDegrees 0 and a 1280x720 preview, driver point (1000,
        // 1000) maps to (640+640, 360+360) = (1280, 720), and (0, 0) maps to the centre (640,
        // 360).
        matrix.setScale(mirror ? -1 : 1, 1);

        matrix.postRotate(camDegrees);
        // Camera driver coordinates range from (-1000, 1000), UI coordinates range from (0, 0) to (width, height).

        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    static void release() {
        running = false;

        if (drawer != null) {

            drawer.stop();
            drawer = null;
        }

        if (paint != null) {
            paint.reset();
            paint = null;
        }
        if (matrix != null) {
            matrix = null;
        }
        if (faceRect != null) {
            faceRect = null;
        }
        if (faces != null) {
            faces = null;
        }
        if (maskPaint != null) {
            maskPaint = null;
        }
    }

    static void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
        }
    }


    /**
     * Returns null when disabled, before initialize or after release (matrix null), when faces is
     * null or empty, or when the eyes are tilted past 30 degrees. Otherwise it returns a newly
     * created half-size bitmap that is not kept here.
     */
    static Bitmap drawFaces(Camera.Face[] faces) {
        Camera.Face specialFace;
        Bitmap faceBitmap = null;
        boolean hasFace = false;
        if (!enabled || matrix == null) {
            return faceBitmap;

        }

        if (faces != null) {
            hasFace = faces.length > 0;
        }

        if (!hasFace) {
            running = false;
            return faceBitmap;
        } else {
            handler.removeCallbacks(runnable);
        }
        int numberOfFaceDetected = faces.length;


        // The stored array is a shallow copy that holds the same Camera.Face objects as the
        // caller's array.
        if (FaceDrawer.faces != null) {
            FaceDrawer.faces = null;
        }
        FaceDrawer.faces = new Camera.Face[numberOfFaceDetected];
        for (int i = 0; i < numberOfFaceDetected; i++) {
            FaceDrawer.faces[i] = faces[i];
        }
        // Only the first face is mapped and drawn; the others are only stored.
        specialFace = FaceDrawer.faces[0];

        faceBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(faceBitmap);

        // Fills the bitmap with the transparent colour read in initialize.
        canvas.drawColor(backgroundColor);
        Matrix cmatrix = null;
        // For mirrored cameras the canvas is flipped horizontally so that x becomes width - x,
        // e.g. 100 becomes 1180 on a 1280-wide bitmap.
        if (mirrored) {
            cmatrix = new Matrix();


            cmatrix.postScale(-1, 1);

            cmatrix.postTranslate(faceBitmap.getWidth(), 0);


            canvas.setMatrix(cmatrix);
        }
        int rotation = 0;

        int zoomLevel = 0;

        matrix.postRotate(rotation);



        canvas.rotate(zoomLevel);


        if (specialFace != null) {
            faceRect.set(specialFace.rect);
            // Map the face rectangle into preview coordinates.
            matrix.mapRect(faceRect);

            // Until the scheduler reports ready, nothing is drawn, and the returned bitmap holds
            // only the background.
            if (drawer.isReady()) {
                // Camera.Face leaves the eye and mouth points null when the device does not report
                // them. In that case the scheduler is called with angle 0 and null points.
                boolean hasFaceData = (specialFace.leftEye != null) && (specialFace.rightEye != null) && (specialFace.mouth != null);
                if (hasFaceData) {
                    float pointLeft[] = {0, 0};
                    float pointRight[] = {0, 0};

                    float pointMouth[] = {0, 0};

                    float xSrcLeft[] = {specialFace.leftEye.x, specialFace.leftEye.y};
                    float ySrcLeft[] = {specialFace.rightEye.x, specialFace.rightEye.y};

                    matrix.mapPoints(pointLeft, xSrcLeft);
                    matrix.mapPoints(pointRight, ySrcLeft);


                    // Tilt is computed from the mapped eyes. Left (100, 150) and right (200, 200)
                    // give xLength 100, yLength 50 and a distance of about 111.8; asin(0.447) is
                    // 26.57 degrees, which rounds to 27 and is negated to -27 because the left eye
                    // is higher.
                    int xLength = (int) Math.abs(pointLeft[0] - pointRight[0]);

                    int yLength = (int) Math.abs(pointLeft[1] - pointRight[1]);
                    double distance = Math.sqrt((xLength * xLength) + (yLength * yLength));


                    double angle = Math.asin(yLength / distance);

                    angle = Math.round((float) (angle / Math.PI * 180));

                    if (pointLeft[1] < pointRight[1]) {
                        angle = -angle;
                    }


                    // Skip faces tilted by more than 30 degrees.
                    if (Math.abs(angle) > 30) {
                        canvas.save();
                        faceBitmap.recycle();
                        return faceBitmap = null;
                    }

                    float xSrcMouth[] = {specialFace.mouth.x, specialFace.mouth.y};
                    matrix.mapPoints(pointMouth, xSrcMouth);

                    // For a non-mirrored camera the sign flips once more, so the -27 above reaches
                    // the scheduler as 27.
                    if (!mirrored) {
                        angle = -angle;
                    }

                    if (!drawer.isActive()) {
                        drawer.start();
                    }
                    drawer.draw(canvas, (int) angle, previewWidth, previewHeight, new int[]{(int) pointLeft[0], (int) pointLeft[1]}, new int[]{(int) pointRight[0], (int) pointRight[1]}, new int[]{(int) pointMouth[0], (int) pointMouth[1]}, faceRect);


                } else {

                    if (!drawer.isActive()) {
                        drawer.start();
                    }
                    drawer.draw(canvas, 0, previewWidth, previewHeight, null, null, null, faceRect);
                }
            }

        }

        canvas.save();


        // Halving uses integer division, so 1280x720 becomes 640x360, and an odd width such as
        // 1281 also gives 640. The full-size bitmap is recycled once it has been drawn into the
        // smaller one.
        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setAntiAlias(true);
            }
            // Scale the result down to half size.
            Bitmap halfBitmap = Bitmap.createBitmap(faceBitmap.getWidth() / 2, faceBitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
            final Canvas canvas1 = new Canvas(halfBitmap);
            final Matrix matrix = new Matrix();

            matrix.postScale(.5f, .5f);

            canvas1.drawBitmap(faceBitmap, matrix, maskPaint);
            canvas1.save();
            if (halfBitmap != null) {
                faceBitmap.recycle();
                return halfBitmap;
            }
        }

        return faceBitmap;
    }


}
