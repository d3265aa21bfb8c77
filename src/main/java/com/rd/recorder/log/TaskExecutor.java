/*
 * Runs background tasks on one shared static thread pool, naming each thread with a counter that
 * rises from 0.
 */
package com.rd.recorder.log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {

    private static int corePoolSize = 4;
    private static int maxPoolSize = 10;
    private static int keepAliveSeconds = 1000 * 2;
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(5);
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public final Thread newThread(final Runnable r) {
            return new Thread(r, "CarRecorderThreadPool thread:" + mCount.getAndIncrement());
        }
    };
    /**
     * Four threads run before tasks start to queue. Once 5 tasks are queued, the pool grows up to
     * 10 threads, and beyond that execute throws RejectedExecutionException from the default
     * policy. Idle threads above four end after 2000 seconds, since the value is read as seconds.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue, threadFactory);

    public static void execute(Runnable callable) {
        executor.execute(callable);
    }

}
