/*
 * Drives RdWebView inside a Robolectric activity by calling its WebViewClient callbacks by hand
 * and feeding touch events to its refresh layout. It then checks the load spinner, the error panel
 * with its retry button, and pull-to-refresh. setUp finds the WebView, error panel and refresh
 * layout by child position, so both tests depend on RdWebView's child order. The offline branch is
 * reached by removing the active network through the ConnectivityManager shadow.
 */
package com.rd.xpkuisdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's WebView does not fetch pages: it records what it is asked to load, and the test
 * plays the WebView's client callbacks (page started, finished, failed) as a real one would.
 */
@RunWith(RobolectricTestRunner.class)
public class RdWebViewTest {
    /**
     * Never fetched: the shadow WebView only records it, so any address works as long as the
     * assertions compare against this same constant.
     */
    private static final String URL = "http://127.0.0.1:8089/music.html";

    private Activity activity;
    private RdWebView view;
    private WebRefreshLayout refreshLayout;
    private WebView web;
    private View errorPanel;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RdWebView(activity);
        activity.setContentView(view);
        // Assumes RdWebView's first child is the refresh layout, which holds a FrameLayout with
        // the WebView at index 0 and the error panel at 1; reordering those children breaks these
        // casts.
        refreshLayout = (WebRefreshLayout) view.getChildAt(0);
        FrameLayout container = (FrameLayout) refreshLayout.getChildAt(0);
        web = (WebView) container.getChildAt(0);
        errorPanel = container.getChildAt(1);
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Sends a down, two moves and an up at x 50. With drag(10, 600) the first move, at 305, is
     * past the touch slop, so the layout takes over the gesture. The up, at 600, is 590 px below
     * the down, well past the pull trigger.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void loadsPageShowsRetryPanelOnFailureAndReloadsOnPull() {
        view.load(URL);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, URL, null);
        assertTrue(refreshLayout.isRefreshing());
        client.onPageFinished(web, URL);
        assertFalse(refreshLayout.isRefreshing());

        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "connection refused", URL);
        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        TextView errorText = (TextView) ((ViewGroup) errorPanel).getChildAt(0);
        assertEquals(activity.getString(R.string.loadFailed), errorText.getText().toString());

        // Loads some other URL first, so the last-loaded check below can only pass if the retry
        // button loaded URL again.
        web.loadUrl("about:blank");
        ((ViewGroup) errorPanel).getChildAt(1).performClick();
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        drag(10, 600);
        // The pull goes through reload rather than a fresh load, and the layout turned refreshing
        // on by itself when the drag ended.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(refreshLayout.isRefreshing());
    }

    @Test
    public void offlineFailureSaysNoNetworkAndRetryDoesNotLoad() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, RdWebView picks the no-network message and refuses the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        view.load(URL);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", URL);
        TextView errorText = (TextView) ((ViewGroup) errorPanel).getChildAt(0);
        assertEquals(activity.getString(R.string.noNetwork), errorText.getText().toString());

        web.loadUrl("about:blank");
        ((ViewGroup) errorPanel).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, errorPanel.getVisibility());
        // Still about:blank: with no network, the retry shows a toast instead of loading.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
    }
}
