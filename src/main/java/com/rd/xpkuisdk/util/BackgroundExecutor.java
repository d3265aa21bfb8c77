package com.rd.xpkuisdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the main thread on a shared pool of daemon threads.
 */
public final class BackgroundExecutor {

    /** Work given as a callback: onBackground runs on a pool thread. */
    public abstract static class Callback implements Runnable {
        public abstract void onBackground();

        @Override
        public final void run() {
            onBackground();
        }
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xpk-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
