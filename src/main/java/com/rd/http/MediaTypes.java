/*
 * Holds parsed OkHttp media types shared by the request builders; RequestExecutor picks the JSON
 * or markdown type from here for text bodies.
 */
package com.rd.http;

import okhttp3.MediaType;

final class MediaTypes {
    public static final MediaType APPLICATION_JSON = MediaType
            .parse("application/json; charset=utf-8");
    public static final MediaType MARKDOWN = MediaType
            .parse("text/x-markdown; charset=utf-8");

    public static final MediaType PNG = MediaType.parse("image/png");
    
    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
}
