/*
 * Drives a repeating tick on the constructing thread's looper while an OverlayRenderer draws the
 * recording overlay. start clears any pending tick and sends one at once. Each tick reads the
 * renderer's duration, adds it to the elapsed total and posts the next tick that many milliseconds
 * later, so the loop runs until stop removes both the message and the pending runnable. draw
 * reaches the renderer only while active.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

final class TickScheduler {
    private boolean active = false;
    private final int intervalMs;
    private OverlayRenderer drawer;
    private Handler handler;
    private Runnable tickRunnable;

    public TickScheduler(Context context) {
        // 6000 serves only as the message code shared by the handler and the runnable, never as a
        // delay.
        intervalMs = 1000 * 6;
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == intervalMs) {
                    // The cast truncates the duration to an int delay; a zero duration posts the
                    // next tick with no wait.
                    int delay = (int)drawer.getDuration();
                    drawer.addElapsed(drawer.getDuration());
                    handler.postDelayed(tickRunnable, delay);
                }
            }
        };
        tickRunnable = new Runnable() {
            @Override
            public final void run() {
                handler.removeCallbacks(this);
                handler.sendEmptyMessage(intervalMs);
            }
        };
        drawer = new OverlayRenderer(context);
    }

    final void reset() {
        active = false;
        drawer.clear();
        if (drawer.getRunning()) {
            start();
        }
    }

    final boolean isReady() {
        return drawer.getRunning();
    }

    final boolean isActive() {
        return active;
    }

    final void start() {
        active = true;
        handler.removeCallbacks(tickRunnable);
        handler.removeMessages(intervalMs);
        handler.sendEmptyMessage(intervalMs);
    }

    final void stop() {
        if (active) {
            active = false;
        }
        handler.removeCallbacks(tickRunnable);
        handler.removeMessages(intervalMs);
    }

    final void draw(Canvas canvas, int index, int duration, int queueStartIndex, int[] processedDurations, int[] clipStartIndices, int[] completedIndices, RectF canvasRect) {
        if (active) {
            drawer.draw(canvas, index, duration, queueStartIndex, processedDurations, clipStartIndices, completedIndices, canvasRect);
        }
    }
}
