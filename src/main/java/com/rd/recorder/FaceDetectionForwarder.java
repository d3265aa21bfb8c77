/*
 * Relays each camera face-detection callback onto the handler given at construction, as a message
 * with what 501 that carries the detected faces array, so the faces are handled on that handler's
 * thread.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/*
 * 转发面部检测事件
 */
final class FaceDetectionForwarder implements Camera.FaceDetectionListener {

    private Handler handler;

    /*
     * @param handler 面部检测事件的处理器
     */
    public FaceDetectionForwarder(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Message msg = handler.obtainMessage();
        msg.what = 501;
        msg.obj = faces;
        msg.sendToTarget();
    }

}
