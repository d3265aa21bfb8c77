/*
 * Delivers the four request events: start, success, failure and finish. With a Looper each event
 * is posted to a Handler and dispatched on that looper's thread. Without one it is dispatched at
 * once on whichever thread sent it, a pool thread or an OkHttp thread. Subclasses override
 * onSuccess and onFailure; start and finish messages are routed through but have no hook here.
 */
package com.rd.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 请求处理器<br>
 * 全部总结为4个事件：success，failure，start，finish
 */
public class ResultHandler {
    private static final int SUCCESS_MESSAGE = 0;
    private static final int FAILURE_MESSAGE = 1;
    private static final int START_MESSAGE = 2;
    private static final int FINISH_MESSAGE = 3;
    private Handler handler;

    public ResultHandler(Looper looper) {
        // A null looper leaves handler null, which switches every send to direct dispatch.
        if (looper != null) {
            handler = new Handler(looper) {
                @Override
                public final void handleMessage(Message msg) {
                    ResultHandler.this.dispatchMessage(msg);
                }
            };
        }
    }

    public void onSuccess(String content) {
    }

    /**
     * Override to receive the error; with a looper it runs on that looper's thread.
     */
    public void onFailure(Throwable error, String content) {
    }

    protected final void sendSuccessMessage(String responseBody) {
        // The payload is a status and body array; dispatchMessage reads the body from index 1.
        deliverMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { 200, responseBody }));
    }

    protected final void sendFailureMessage(Throwable error, String body) {
        deliverMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { error, body }));
    }

    protected final void sendStartMessage() {
        deliverMessage(obtainMessage(START_MESSAGE, null));

    }

    protected final void sendFinishMessage() {
        deliverMessage(obtainMessage(FINISH_MESSAGE, null));

    }

    protected final void dispatchMessage(Message msg) {
        Object response;
        int offset = msg.what;
        // Start and finish messages match no case and have no effect.
        switch (offset) {
            case SUCCESS_MESSAGE: {
                response = msg.obj;
                Object[] successResponse = (Object[]) response;
                ((Integer) successResponse[0]).intValue();
                onSuccess((String) successResponse[1]);
                break;
            }
            case FAILURE_MESSAGE: {
                Object[] failureResponse = (Object[]) msg.obj;
                onFailure((Throwable) failureResponse[0], (String) failureResponse[1]);
                break;
            }
        }
    }

    private void deliverMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    private Message obtainMessage(int responseMessage, Object o) {
        Message msg = null;
        if (handler != null) {
            // Takes a pooled Message already bound to this handler as its target.
            msg = this.handler.obtainMessage(responseMessage, o);
        } else {
            // Built directly because no Handler exists to supply one; only dispatchMessage reads
            // it.
            msg = new Message();
            msg.what = responseMessage;
            msg.obj = o;
        }
        return msg;
    }
}
