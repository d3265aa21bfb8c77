/*
 * Carries a request's URL plus either form pairs or raw body text, which RequestExecutor.newCall
 * turns into the request body.
 */
package com.rd.http;

import java.util.ArrayList;

final public class RequestData {
    /**
     * Leaves params non-null even with no pairs, so newCall sends a form POST; content stays null.
     */
    public RequestData(String url, NameValuePair... params) {
        this.url = url;
        ArrayList<NameValuePair> refer = new ArrayList<NameValuePair>();
        if (params != null && params.length > 0) {
            for (NameValuePair pair : params) {
                refer.add(pair);
            }
        }
        this.params = refer;
    }
    private String url;
    public final String getUrl() {
        return url;
    }
    private ArrayList<NameValuePair> params;
    public final ArrayList<NameValuePair> getParams() {
        return params;
    }
    private String content;
    /**
     * Leaves params null, so only the content text decides the body.
     */
    public RequestData(String url, String content) {
        this.url = url;
        this.content = content;
    }
    public final String getContent() {
        return content;
    }
    /**
     * Called once a request ends; afterwards getParams returns null.
     */
    public final void recycle() {
        if (params != null) {
            params.clear();
            params = null;
        }
    }
}
