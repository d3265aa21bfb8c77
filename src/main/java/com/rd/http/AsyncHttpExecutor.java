/*
 * Runs HTTP requests on a bounded thread pool and keeps weak references to each queued task so
 * they can be cancelled together. sendRequest wraps the URL and body text in a RequestData, builds
 * a RequestTask and hands it to the pool. The pool thread only builds the OkHttp call and enqueues
 * it, so the network work and result delivery happen on OkHttp's threads through the
 * ResultHandler. cancelAll walks every tracked task, cancels its call, pulls it from the pool
 * queue and marks it cancelled, then forgets them all. Both methods synchronize on the instance,
 * which guards the shared requestFutures map.
 */
package com.rd.http;

import okhttp3.OkHttpClient;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncHttpExecutor {
    private OkHttpClient httpClient;
    private ArrayList<NameValuePair> headers;
    
    private ThreadPoolExecutor executor;
    private ThreadFactory threadFactory;
    /**
     * Holds at most 8 waiting tasks, and threads beyond the 10 core ones start only once it is
     * full. With 15 threads busy and 8 tasks waiting, execute rejects the next task with
     * RejectedExecutionException.
     */
    private final BlockingQueue<Runnable> workQueue;
    private final AtomicInteger threadCounter;
    
    private final int corePoolSize = 10;
    private final int maximumPoolSize = 15;
    private final int keepAliveMillis = 5000;
    
    /**
     * Values are weak references, so once the pool drops a task that nothing else holds, its entry
     * reads back as null and cancelAll skips it.
     */
    private final Map<Context, java.util.List<WeakReference<Future<?>>>> requestFutures;

    public AsyncHttpExecutor() {
        workQueue = new ArrayBlockingQueue<Runnable>(8);
        threadCounter = new AtomicInteger();
        threadFactory = new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable r) {
                Thread thread = new Thread(r,
                        "com.rd.http.AsyncHttpClient thread:" + threadCounter.getAndIncrement());
                return thread;
            }
        };
        headers = new ArrayList<NameValuePair>();
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS, workQueue, threadFactory);
        requestFutures = new WeakHashMap<Context, java.util.List<WeakReference<Future<?>>>>();
        httpClient = new OkHttpClient().newBuilder().connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
    }

    /**
     * Copies the given pairs into the executor's own list, so later changes to the caller's list
     * don't show up here; a null argument just empties it.
     */
    public final void setHeaders(ArrayList<NameValuePair> header) {
        headers.clear();
        if (header != null) {
            for (int i = 0, len = header.size(); i < len; i++) {
                NameValuePair pair = header.get(i);
                headers.add(pair);
            }
        }
    }

    public final synchronized void sendRequest(String url, ArrayList<NameValuePair> header, ResultHandler baseHandler, String param) {
        RequestData requestData = new RequestData(url, param);
        RequestTask task = new RequestTask(httpClient, header, requestData, baseHandler);
        // Requests carry no Context, so they are kept under the null key.
        java.util.List<WeakReference<Future<?>>> list = requestFutures.get(null);
        if (list == null) {
            list = new ArrayList<WeakReference<Future<?>>>();
            requestFutures.put(null, list);
        }
        // Registered before execute, so the task can be found by cancelAll even if a pool thread
        // starts it at once.
        list.add(new WeakReference<Future<?>>(task));
        executor.execute(task);
    }
    
    /**
     * 取消请求。
     */
    public final synchronized void cancelAll() {
        Set<Map.Entry<Context, java.util.List<WeakReference<Future<?>>>>> requestList = requestFutures.entrySet();
        try {
            for (Map.Entry<Context, java.util.List<WeakReference<Future<?>>>> entry : requestList) {
                java.util.List<WeakReference<Future<?>>> list = entry.getValue();
                // Newest first: a call still queued is cancelled before a call in flight frees
                // its slot, so no queued call is started by the cancel itself.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Future<?> f = list.get(i).get();
                    if (f != null) {
                        if ((Object) f instanceof RequestTask) {
                            RequestTask task = (RequestTask) (Object) f;
                            if (task != null) {
                                // Cancels the OkHttp call if run has already created one; before
                                // that the call is null and this does nothing.
                                task.cancel();
                                // remove only takes effect while the task still waits in the
                                // queue; a running or finished task is left alone.
                                executor.remove(task);
                            }
                        }
                        // RequestTask overrides run without calling the FutureTask version, so the
                        // future stays uncompleted and this marks it cancelled. A queued task that
                        // still gets run then returns at its isCancelled check.
                        f.cancel(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops every tracking list, so a second cancelAll finds nothing to cancel.
        requestFutures.clear();
    }
}
