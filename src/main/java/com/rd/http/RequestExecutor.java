/*
 * Turns a RequestData and a header list into an OkHttp call and runs it. execute either enqueues
 * the call with the given Callback and returns "" at once, or runs it on the calling thread and
 * returns the body text of a successful response. newCall is shared with RequestTask, which
 * enqueues the call itself so it can keep it for cancelling.
 */
package com.rd.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 请求的执行方法，目前的执行返回都是String值
 */
public final class RequestExecutor{
    public static String execute(OkHttpClient httpclient, ArrayList<NameValuePair> headerList, RequestData passedData,
            Callback callback) throws Exception {
        String resultString = "";
        try {
            // A callback selects the async path; the response then reaches only that callback.
            boolean isExecuteAction = callback != null;
            Call call = newCall(httpclient, headerList, passedData);
            if (isExecuteAction) {
                call.enqueue(callback);
            } else {
                Response entity=call.execute();
                // Any response for which entity.isSuccessful() is false also yields the empty string.
                if(entity!=null&&entity.isSuccessful()){
                    ResponseBody resultEntity = entity.body();
                    if (resultEntity != null) {
                        resultString = resultEntity.string();
                    }
                } else if (entity != null && entity.body() != null) {
                    // Closing the body releases the connection even though its text is discarded.
                    entity.body().close();
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return resultString;
    }

    /**
     * Builds the call for a request, so a caller that queues it can also cancel it.
     */
    static Call newCall(OkHttpClient httpclient, ArrayList<NameValuePair> headerList, RequestData passedData) {
        { // 包装成Request对象
          Request.Builder builder = new Request.Builder();
            if (headerList != null) {
                int size = headerList.size();
                for (int i = 0; i < size; i++) {
                    NameValuePair pair = headerList.get(i);
                    builder.addHeader(pair.getName(), pair.getValue());
                }
            }
            // Added after the caller's headers; addHeader appends rather than replaces, so a
            // caller header of the same name is sent alongside these.
            builder.addHeader("Connection", "Keep-Alive");
            builder.addHeader("Charset", "UTF-8");
            if (passedData != null) {
                builder.url(passedData.getUrl());
                ArrayList<NameValuePair> paramList = passedData.getParams();
                RequestBody body = null;
                
                FormBody.Builder bodyBuilder =new FormBody.Builder();
                // Any non-null list, even an empty one, gives a form POST; pairs (a,1) and (b,2)
                // give the body a=1&b=2.
                if (paramList != null) {
                    int size = paramList.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            NameValuePair pair = paramList.get(i);
                            bodyBuilder.add(pair.getName(), pair.getValue());
                        }
                    }
                    body = bodyBuilder.build(); 
                    builder.post(body);
                }
                
                String content = passedData.getContent();
                // Content replaces any form body, since the later post wins. Null or empty content
                // leaves the form body, or a GET when there are no params.
                if (!TextUtils.isEmpty(content)) {
                    // Braces anywhere pick JSON: {"a":1} goes as application/json, a=1 as
                    // text/x-markdown, and the text is trimmed either way.
                    if (content.contains("{") && content.contains("}")) {
                        body = RequestBody.create(MediaTypes.APPLICATION_JSON, content.trim());
                    } else {
                        body = RequestBody.create(MediaTypes.MARKDOWN, content.trim());
                    }
                    builder.post(body);
                }
            }
            // build needs a URL, so null passedData makes it throw.
            Request request = builder.build();
            return httpclient.newCall(request);
        }
    }
}
