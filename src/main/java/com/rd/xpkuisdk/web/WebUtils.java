package com.rd.xpkuisdk.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.ConfigStore;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.util.ContextHolder;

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

    /** The singer list page: the cloudMusicUrl of the UI settings the SDK keeps. */
    public static String singerlist() {
        return ConfigStore.loadParcelable(ContextHolder.getPreferences(), "ui_configuration_key",
                new UIConfiguration.Builder().build()).cloudMusicUrl;
    }
}
