/*
 * Feeds each touch first to a gesture detector and then to the camera listener, if one is set, and
 * reports the touch handled when either of them consumed it. The detector turns a fling that is
 * more horizontal than vertical into a mode change chosen by its direction, and a single tap into
 * onSingleTap. Both callbacks are read at event time, so they can be set or replaced at any point.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.recorder.CameraListener;

/**
 * Transparent view laid over the camera preview. Horizontal swipes and single taps go to the
 * TouchCallback; every touch is also handed to the CameraListener (pinch zoom).
 */
public class GlTouchView extends View {

    /** Gestures of the preview: a swipe right is the previous mode, a swipe left the next. */
    public interface TouchCallback {
        void onPreviousMode();

        void onNextMode();

        void onSingleTap();
    }

    private TouchCallback touchCallback;
    private CameraListener cameraListener;
    private final GestureDetector detector;

    public GlTouchView(Context context) {
        this(context, null);
    }

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent report the down as handled, so the view
                // receives the rest of the gesture and the detector can see the tap or fling.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (touchCallback != null) {
                    touchCallback.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchCallback == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it moved farther in x than in y. A tie or a mostly
                // vertical fling is ignored.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Example: a fling from x 100 to x 400 gives dx = 300, a swipe right, and so
                // selects the previous mode.
                if (dx > 0) {
                    touchCallback.onPreviousMode();
                } else {
                    touchCallback.onNextMode();
                }
                return true;
            }
        });
    }

    public void setTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        if (cameraListener != null) {
            // The compound or always evaluates the camera listener, even when the detector already
            // handled the event.
            handled |= cameraListener.onTouchEvent(event);
        }
        return handled;
    }
}
