package com.rd.xpkuisdk;

import android.hardware.Camera;
import android.view.MotionEvent;

import com.rd.recorder.CameraListener;

/**
 * Pinch zoom of the camera preview. The recorder hands it the opened camera and reads the zoom
 * level back (getCameraId) whenever it configures the camera again.
 */
final class TouchGestureListener implements CameraListener {
    final LiveCameraActivity activity;
    private Camera camera;
    private int zoom;
    private float startSpacing;
    private int startZoom;

    TouchGestureListener(LiveCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraOpened(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void onCameraReset() {
        camera = null;
        zoom = 0;
    }

    /** Called once the opened camera is configured: no pinch is in progress any more. */
    @Override
    public void releaseCamera() {
        startSpacing = 0;
    }

    /** The zoom level the recorder applies to the camera. */
    @Override
    public int getCameraId() {
        return zoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return false;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float spacing = (float) Math.sqrt(dx * dx + dy * dy);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || startSpacing == 0) {
            startSpacing = spacing;
            startZoom = zoom;
        } else if (action == MotionEvent.ACTION_MOVE && camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    int max = parameters.getMaxZoom();
                    zoom = Math.max(0, Math.min(max, startZoom + (int) ((spacing / startSpacing - 1) * max)));
                    parameters.setZoom(zoom);
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                // the camera was released meanwhile
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            startSpacing = 0;
        }
        return true;
    }
}
