/*
 * Checks that EventDispatcher forwards each post, made on a worker thread, to the host's
 * EditorListener on the main thread, with the codes and paths shown in the first test's expected
 * string. A Recorder logs each callback as text and notes whether every call ran on the main
 * looper. postAll makes all eight posts from one worker, joins it and then drains the main looper,
 * so every queued delivery runs before the assertions. The second test expects no events for a
 * listener that also implements ConfigListener, and none for posts made while no listener was set.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rd.xpkuisdk.callback.EditorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    /**
     * Records every EditorListener callback as a short text line, in arrival order, so one string
     * comparison can check both the mapping and the order.
     */
    static class Recorder implements EditorListener {
        final List<String> events = new ArrayList<String>();
        /**
         * Starts true; once any callback runs off the main thread it stays false.
         */
        boolean allOnMain = true;

        private void add(String event) {
            // The &= makes the flag sticky: one call off the main looper sets it false for good,
            // so the assertion covers every callback, not just the last one.
            allOnMain &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onPathEvent(Context context, int type, String path) {
            add("path " + type + " " + path);
        }

        @Override
        public void onCodeEvent(int code) {
            add("code " + code);
        }

        @Override
        public void onContextEvent(Context context, int code) {
            add("context " + code);
        }

        @Override
        public void onBegin(Context context) {
            add("begin");
        }

        @Override
        public void onFinish(Context context) {
            add("finish");
        }
    }

    /**
     * Same recording behaviour, but it also implements ConfigListener, which the second test
     * expects to receive nothing.
     */
    static class MarkedRecorder extends Recorder implements ConfigListener {
    }

    /**
     * The posts come from a separate thread so the test can check that delivery moves them onto
     * the main thread.
     */
    private void postAll(final EventDispatcher dispatcher) throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                dispatcher.postCode1(context, "a");
                dispatcher.postCode2(context, "b");
                dispatcher.postCode9(context, "c");
                dispatcher.postCode8(context, "d");
                dispatcher.postCode4(context);
                dispatcher.postCode5(context);
                dispatcher.postCode6(context);
                dispatcher.postResult(context, 1, 2);
            }
        });
        // The join guarantees all eight posts were queued before the looper is drained below.
        worker.start();
        worker.join();
        // Runs the main looper's queued tasks; the listener is called only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPostReachesTheHostListenerOnTheMainThreadWithItsCode() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher();
        Recorder listener = new Recorder();
        dispatcher.setListener(listener);
        postAll(dispatcher);
        // Read in posting order: postCode1 "a" gives path type 3, postCode2 "b" type 1, postCode9
        // "c" type 2, postCode8 "d" type 5, postCode4 gives context code 5, postCode5 begin,
        // postCode6 finish, and postResult(context, 1, 2) gives code 5.
        assertEquals("[path 3 a, path 1 b, path 2 c, path 5 d, context 5, begin, finish, code 5]",
                listener.events.toString());
        assertTrue(listener.allOnMain);
    }

    @Test
    public void configListenersAndMissingListenersGetNothing() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher();
        MarkedRecorder marked = new MarkedRecorder();
        dispatcher.setListener(marked);
        postAll(dispatcher);
        // Nothing reaches a listener that also implements ConfigListener, even though it is a full
        // EditorListener.
        assertTrue(marked.events.isEmpty());

        Recorder late = new Recorder();
        dispatcher.setListener(null);
        postAll(dispatcher);
        // postAll has already drained the looper, so this idle checks that posts made with no
        // listener are not held back for a listener set afterwards.
        dispatcher.setListener(late);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(late.events.isEmpty());
    }
}
