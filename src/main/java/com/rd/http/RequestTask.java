/*
 * A FutureTask that, when run by the pool, builds an OkHttp call for one request, enqueues it, and
 * reports through the ResultHandler. The pool thread sends start and returns; OkHttp's callback
 * sends success or failure and then finish, and the RequestData is recycled on every path. cancel
 * reaches the call once run has created it, while a task cancelled still in the queue returns
 * before doing anything.
 */
package com.rd.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * Queued as its own Future, so cancelAll can pull it from the queue and cancel its call.
 */
final class RequestTask extends FutureTask<Object> {
    private static final Runnable NO_RESULT = new Runnable() {
        @Override
        public void run() {
        }
    };

    private Call call;
    private OkHttpClient client;
    private ArrayList<NameValuePair> params;
    RequestData requestData;
    ResultHandler callback;
      
    public RequestTask(OkHttpClient httpClient, ArrayList<NameValuePair> params2, RequestData requestData2, ResultHandler baseHandler) {
        // FutureTask requires a runnable, but run is overridden, so NO_RESULT is never executed
        // and run never completes the future.
        super(NO_RESULT, null);
        this.client = httpClient;
        this.params = params2;
        this.requestData = requestData2;
        callback = baseHandler;
    }
    
    @Override
    public final void run() {
        // Set by cancelAll's cancel(true), so a task dequeued after cancelling sends nothing.
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            callback.sendStartMessage();
        }
        try {
            this.call = RequestExecutor.newCall(this.client, this.params, this.requestData);
            this.call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        // If reading the body throws, or the status is not 2xx, failure and
                        // finish are sent instead.
                        String content;
                        try {
                            // The body is read before the status check, so it is consumed on both
                            // outcomes; a 404 becomes an IOException reading "HTTP 404" passed to
                            // sendFailureMessage.
                            content = response.body().string();
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                        } catch (IOException ex) {
                            callback.sendFailureMessage(ex, "请求失败");
                            callback.sendFinishMessage();
                            requestData.recycle();
                            return;
                        }
                        callback.sendSuccessMessage(content);
                        callback.sendFinishMessage();
                    } else {
                        // Nothing will read the body, so it is closed to free the connection.
                        response.body().close();
                    }
                    requestData.recycle();
                }
                @Override
                public void onFailure(Call call, IOException ex) {
                    if (callback != null) {
                        callback.sendFailureMessage(ex, "请求失败");
                        callback.sendFinishMessage();
                    }
                    requestData.recycle();
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.sendFailureMessage(e, "请求失败");
                callback.sendFinishMessage();
            }
            requestData.recycle();
        }
    }
    /**
     * Does nothing until run has stored the call.
     */
    public final void cancel(){
        if(this.call!=null){
            call.cancel();
        }           
    }   
}
