package com.rd.http;

import a.aa;
import a.ab;
import a.ac;
import a.e;
import a.f;
import a.p;
import a.w;
import a.z;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 请求的执行方法，目前的执行返回都是String值
 */
public final class RequestExecutor{
    public static String execute(w httpclient, ArrayList<NameValuePair> headerList, RequestData passedData,
            f callback) throws Exception {
        String resultString = "";
        try {
            // With a callback the result goes to it and this method returns the empty string;
            // without one, the text is read here.
            boolean isExecuteAction = callback != null;
            e client = newCall(httpclient, headerList, passedData);
            if (isExecuteAction) {
                client.a(callback);
            } else {
                ab entity=client.a();
                // Any response for which entity.c() is false also yields the empty string.
                if(entity!=null&&entity.c()){
                    ac resultEntity = entity.f();
                    if (resultEntity != null) {
                        resultString = resultEntity.d();
                    }
                } else if (entity != null && entity.f() != null) {
                    entity.f().close();
                }
            }
        } catch (Exception e) {
            // Rethrown as is, so callers see the original exception.
            throw e;
        }
        return resultString;
    }

    /**
     * Builds the call for a request, so a caller that queues it can also cancel it.
     */
    static e newCall(w httpclient, ArrayList<NameValuePair> headerList, RequestData passedData) {
        { // 包装成Request对象
          // Caller headers go in before the fixed Connection and Charset pairs.
          z.a_2 builder = new z.a_2();
            if (headerList != null) {
                int size = headerList.size();
                for (int i = 0; i < size; i++) {
                    NameValuePair pair = headerList.get(i);
                    builder.b(pair.getName(), pair.getValue());
                }
            }
            builder.b("Connection", "Keep-Alive");
            builder.b("Charset", "UTF-8");
            if (passedData != null) {
                builder.a(passedData.getUrl());
                ArrayList<NameValuePair> paramList = passedData.getParams();
                aa body = null;
                
                p.a_2 bodyBuilder =new p.a_2();
                // Only the varargs RequestData constructor sets params, always non-null, so this
                // step runs even with zero params.
                if (paramList != null) {
                    int size = paramList.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            NameValuePair pair = paramList.get(i);
                            bodyBuilder.a(pair.getName(), pair.getValue());
                        }
                    }
                    body = bodyBuilder.a(); 
                    builder.a(body);
                }
                
                // Content holding both braces is sent as JSON, anything else as markdown; "[1,2]"
                // has no brace and goes as markdown. When both exist, this body is passed after
                // the form one.
                String content = passedData.getContent();
                if (!TextUtils.isEmpty(content)) {
                    if (content.contains("{") && content.contains("}")) {
                        body = aa.a(MediaTypes.APPLICATION_JSON, content.trim());
                    } else {
                        body = aa.a(MediaTypes.MARKDOWN, content.trim());
                    }
                    builder.a(body);
                }
            }
            z request = builder.a();
            return httpclient.a(request);
        }
    }
}
