package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A web page with pull-to-refresh and a retry panel (WebRefreshLayout), for layouts.
 */
public class RdWebView extends FrameLayout {

    /** Told the title of each page that loads. */
    public interface TitleListener {
        void onTitle(String title);
    }

    private final WebRefreshLayout refreshLayout;

    public RdWebView(Context context) {
        this(context, null);
    }

    public RdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new WebRefreshLayout(context);
        addView(refreshLayout);
    }

    public void load(String url) {
        refreshLayout.loadUrl(url);
    }

    public void setTitleListener(TitleListener listener) {
        refreshLayout.setTitleListener(listener);
    }

    /** Page script reaches the object as "android". */
    public void addJsInterface(Object bridge) {
        refreshLayout.addJsBridge(bridge);
    }

    public void resumeWeb() {
        refreshLayout.onResume();
    }

    public void pauseWeb() {
        refreshLayout.onPause();
    }

    public void releaseWeb() {
        refreshLayout.destroy();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /** Replaces the default pull-to-refresh action, which reloads the page. */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }
}
