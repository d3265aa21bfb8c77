package com.rd.xpkuisdk.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rd.lib.utils.DeviceInfo;

/**
 * Settings of the SDK's web pages: script and page storage on, pages fitted to the view, and the
 * cache used first while offline.
 */
public final class WebUtils {

    private WebUtils() {
    }

    public static void init(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(DeviceInfo.getNetworkType(context) == 0
                ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
    }
}
