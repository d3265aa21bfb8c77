package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.ui.ThumbNailLine;
import com.rd.xpkuisdk.util.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** What the editor's tests share: the engine started, the main looper, and clip files. */
final class EditorFixture {
    private EditorFixture() {
    }

    /** What XpkSdk.init sets up after its licence check, which refuses here. */
    static void startEngine() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
        EnhanceVideoEditor.init(app, "1.0", "1.0", app.getPackageName(), "");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, with the worker threads working, until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
            idle(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * A tap as a user makes it: at the view's centre on the screen, handed to the window, so that
     * it misses a view that is hidden, clipped or covered.
     */
    static void tap(View view) {
        // a user first scrolls a tool bar to the tool
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        drag(view.getRootView(), xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f, 0);
    }

    /** A finger put down at (x, y) of the window, moved dx to the side in steps, and lifted. */
    static void drag(View root, float x, float y, float dx) {
        send(root, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; dx != 0 && i <= 4; i++) {
            send(root, MotionEvent.ACTION_MOVE, x + dx * i / 4, y);
        }
        send(root, MotionEvent.ACTION_UP, x + dx, y);
        idle(50);
    }

    private static void send(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** At the strip's start: its time 0 is at the screen's centre, under the playhead mark. */
    static void assertTimeZeroAtCentre(ThumbNailLine line) {
        int[] xy = new int[2];
        line.getLocationInWindow(xy);
        assertEquals(line.getRootView().getWidth() / 2, xy[0] + line.getPadding(), 2);
    }

    /** A 640x360 video of ms milliseconds, as the retriever reports it. */
    static File video(String name, int ms) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[20000]);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return file;
    }
}
