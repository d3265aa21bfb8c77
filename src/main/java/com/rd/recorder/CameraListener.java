/*
 * Callbacks a camera owner implements: notices when the camera opens or resets, plus release,
 * camera-id lookup and touch-event forwarding.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.view.MotionEvent;

public interface CameraListener {
    /**
     * 摄像机打开
     *
     * @param camera
     */
    void onCameraOpened(Camera camera);

    /**
     * 相机重置了
     */
    void onCameraReset();

    /**
     * 释放相机
     */
    void releaseCamera();

    /**
     * camera id
     *
     * @return
     */
    int getCameraId();

    boolean onTouchEvent(MotionEvent event);
}
