/*
 * Static entry point for signed HTTP calls. init stores the app key and secret, and every request
 * then builds fresh auth headers carrying the key, a random nonce, a millisecond timestamp and a
 * SHA-1 signature over secret, nonce and timestamp. get and post run synchronously on a shared
 * client and return the body text or "". getAsync hands a JSON POST to a lazily made
 * AsyncHttpExecutor, and upload sends a multipart form on its own client. The credentials are
 * static fields read at request time, so init must run before any request for the headers to carry
 * them.
 */
package com.rd.util;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.rd.http.AsyncHttpExecutor;
import com.rd.http.NameValuePair;
import com.rd.http.RequestData;
import com.rd.http.RequestExecutor;
import com.rd.http.ResultHandler;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求管理器
 */
public final class HttpClientUtil {
    /**
     * Created on first use by getExecutor; the synchronized getters guard the lazy creation.
     */
    protected static AsyncHttpExecutor executor;
    protected static OkHttpClient client;
    private static synchronized AsyncHttpExecutor getExecutor() {
        if (executor == null) {
            executor = new AsyncHttpExecutor();
        }
        if (headers == null) {
            headers = new ArrayList<NameValuePair>();
        }
        return executor;
    }

    /**
     * Lazily builds the client shared by the synchronous calls, with 20 second connect, read and
     * write timeouts.
     */
    private static synchronized OkHttpClient getClient() {
        if (headers == null) {
            headers = new ArrayList<NameValuePair>();
        }

        if (client == null) {
            client = new OkHttpClient().newBuilder().connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }

        return client;
    }

    /**
     * Filled by init with the auth headers it built, and emptied by cancelAll.
     */
    private static ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    private static String secret;
    private static String appKey;

    public static void init(String appkey, String secretkey) {
        appKey = appkey;
        secret = secretkey;

        // The same list goes to the executor, which keeps its own copy.
        ArrayList<NameValuePair> _cacheHeads = buildAuthHeaders();
        headers.clear();
        headers.addAll(_cacheHeads);

        getExecutor().setHeaders(_cacheHeads);
    }

    private static String newNonce() {
        // nextInt(9000000) gives 0 to 8999999, so the nonce is always seven digits, from 1000000
        // to 9999999.
        return Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));
    }

    private static ArrayList<NameValuePair> buildAuthHeaders() {
        String Nonce = newNonce();
        String Timestamp = Long.toString(System.currentTimeMillis());
        // The signature input is plain concatenation: secret "s", nonce 1234567 and timestamp 1000
        // hash the text s12345671000.
        String Signature = Sha1Util.sha1(secret + Nonce + Timestamp);
        ArrayList<NameValuePair> _headerList = new ArrayList<NameValuePair>();
        _headerList.add(new NameValuePair("Appkey", appKey));
        _headerList.add(new NameValuePair("Nonce", Nonce));
        _headerList.add(new NameValuePair("Timestamp", Timestamp));
        _headerList.add(new NameValuePair("Signature", Signature));
        return _headerList;
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not run on Android's main
     * thread.
     */
    public static String get(String url, NameValuePair... params) {
        return doGet(url, params);
    }

    private static String doGet(String url, NameValuePair... params) {
        String result = "";
        // The varargs constructor makes newCall send the pairs as a form POST, so (q,x) becomes
        // q=x, even when no pairs are given.
        RequestData requestData = new RequestData(url, params);
        ArrayList<NameValuePair> _cacheHeads = buildAuthHeaders();
        try {
            result = RequestExecutor.execute(getClient(), _cacheHeads,
                    requestData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String post(String url, NameValuePair... params) {
        String result = "";
        try {
            // The pairs go as a JSON object body; toJson always yields braces, so the content type
            // is application/json.
            RequestData requestData = new RequestData(url, toJson(params));
            result = RequestExecutor.execute(getClient(),
                    buildAuthHeaders(), requestData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Values are the strings from getValue: (a,1) and (b,2) give {"a":"1","b":"2"}, no pairs give
     * {}, and a repeated name keeps its last value.
     */
    private static String toJson(NameValuePair... params) {
        JSONObject json = new JSONObject();
        if (params != null && params.length > 0) {
            try {
                for (NameValuePair pair : params) {
                    json.put(pair.getName(), pair.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public interface HttpCallback {
    }

    public static void getAsync(String url, ResultHandler handler, NameValuePair... params) {
        // Returns at once with the same JSON body as post; results reach the handler.
        getExecutor().sendRequest(url, buildAuthHeaders(), handler, toJson(params));
    }
    
    public static void cancelAll(){
        // The stored headers are emptied next; requests don't depend on them, since each builds
        // its own set.
        getExecutor().cancelAll();
        if(headers!=null){
            headers.clear();
        }
    }

    /**
     * A null params array or fileMap throws inside the try and the result is "". A response for
     * which entity.isSuccessful() is false returns the failure text instead.
     */
    public static String upload(String url, List<NameValuePair> fileMap, NameValuePair... params) {
        String returnStr = "";
        try { // 包装成Request对象
            Request.Builder request =
                    new Request.Builder().url(url);
            request.addHeader("Connection", "Keep-Alive");
            request.addHeader("Charset", "UTF-8");
            String Nonce = newNonce();
            String Timestamp = Long.toString(System.currentTimeMillis());
            String Signature = Sha1Util.sha1(secret + Nonce + Timestamp);
            ArrayList<NameValuePair> _headerList = new ArrayList<NameValuePair>();
            _headerList.add(new NameValuePair("Appkey", appKey));
            _headerList.add(new NameValuePair("Nonce", Nonce));
            _headerList.add(new NameValuePair("Timestamp", Timestamp));
            _headerList.add(new NameValuePair("Signature", Signature));
            if (_headerList != null) {
                int size = _headerList.size();
                for (int i = 0; i < size; i++) {
                    NameValuePair pair = _headerList.get(i);
                    request.addHeader(pair.getName(), pair.getValue());
                }
            }

            if (request == null) {
                return returnStr;
            }
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

            multipartBodyBuilder.setType(MultipartBody.FORM);

            // Text fields come first, then one file part for each fileMap entry.
            for (int i = 0; i < params.length; i++) {
                NameValuePair pair = params[i];
                multipartBodyBuilder.addFormDataPart(pair.getName(), pair.getValue());
            }

            for (int i = 0, len = fileMap.size(); i < len; i++) {
                NameValuePair pair = fileMap.get(i);
                // Each entry's name is the form field and its value a file path: ("avatar",
                // "/sdcard/a.png") sends field avatar with filename a.png and no media type.
                File file = new File(pair.getValue());
                multipartBodyBuilder.addFormDataPart(pair.getName(), file.getName(),
                        RequestBody.create(null, file));
            }
            MultipartBody multipartBody = multipartBodyBuilder.build();
            Request _request = request.post(multipartBody).build();
            // A separate client with 50 second timeouts, built on each call.
            OkHttpClient client =
                    new OkHttpClient().newBuilder().connectTimeout(50, TimeUnit.SECONDS)
                            .readTimeout(50, TimeUnit.SECONDS).writeTimeout(50, TimeUnit.SECONDS).build();
            Call call = client.newCall(_request);
            // A missing or unreadable file fails while the body is written here, and the catch
            // leaves the result as "".
            Response entity = call.execute();
            if(entity!=null&&entity.isSuccessful()){
                ResponseBody resultEntity = entity.body();
                if (resultEntity != null) {
                    returnStr = resultEntity.string();
                }
            }else{
                if (entity != null && entity.body() != null) {
                    entity.body().close();
                }
                return "上传失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnStr;
    }
}
