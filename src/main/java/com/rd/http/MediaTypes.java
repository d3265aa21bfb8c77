package com.rd.http;

import a.u;

final class MediaTypes {
    /**
     * Parsed once when the class loads and shared by every request.
     */
    public static final u APPLICATION_JSON = u
            .a("application/json; charset=utf-8");
    public static final u MARKDOWN = u
            .a("text/x-markdown; charset=utf-8");

    public static final u PNG = u.a("image/png");
    
    public static final u FORM_URLENCODED = u.a("application/x-www-form-urlencoded;charset=utf-8");
}
