/*
 * Parses a JSONObject from text after dropping any characters before the first brace or bracket,
 * so ok{"a":1} parses as {"a":1}.
 */
package com.rd.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
    public SafeJsonObject(String json) throws JSONException {
        super(stripLeadingJunk(json));
    }

    private static String stripLeadingJunk(String json) {
        // Empty input passes through unchanged.
        if (TextUtils.isEmpty(json)) {
            return json;
        }
        int firstBrace = 0;
        while (firstBrace < json.length()) {
            char c = json.charAt(firstBrace);
            if (c == '{' || c == '[') {
                break;
            }
            firstBrace++;
        }
        // With no brace or bracket the scan stops at the length and substring gives "", which
        // JSONObject rejects. Text whose first structure is an array also fails, as it isn't an
        // object.
        if (firstBrace > 0) {
            return json.substring(firstBrace);
        } else {
            return json;
        }

    }
}
