package com.rd.http;

import a.ab;
import a.e;
import a.f;
import a.w;

import java.io.IOException;
import java.util.ArrayList;

final class RequestTask implements Runnable {
    private e call;
    private w client;
    private ArrayList<NameValuePair> params;
    RequestData requestData;
    ResultHandler callback;
      
    /**
     * params2 is used as the request headers.
     */
    public RequestTask(w httpClient, ArrayList<NameValuePair> params2, RequestData requestData2, ResultHandler baseHandler) {
        this.client = httpClient;
        this.params = params2;
        this.requestData = requestData2;
        callback = baseHandler;
    }
    
    @Override
    public final void run() {
        // Start goes out before any work, so a handler always sees start first.
        if (callback != null) {
            callback.sendStartMessage();
        }
        try {
            e client=this.call;
            RequestExecutor.execute(this.client, this.params, this.requestData, new f() {
                @Override
                public void a(ab response) throws IOException {
                    // Each outcome sends its own message, then finish, then recycles the data.
                    if (callback != null) {
                        // If reading the body throws, neither success nor finish is sent from
                        // here.
                        String content = response.f().d();
                        callback.sendSuccessMessage(content);
                        callback.sendFinishMessage();
                    }
                    requestData.recycle();
                }
                @Override
                public void a(IOException ex) {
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
     * Does nothing while call is null.
     */
    public final void cancel(){
        if(this.call!=null){
            call.b();
        }           
    }   
}
