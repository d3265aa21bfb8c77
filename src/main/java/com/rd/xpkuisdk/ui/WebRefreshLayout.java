/*
 * Wraps a WebView in a pull-to-refresh layout. A FrameLayout holds the WebView and an error panel,
 * and a load failure or a retry switches which of the two is visible. Page start and finish drive
 * the refresh spinner, and the ProgressListener receives 0 at start, every progress change, and
 * 100 at finish. Titles go to the TitleListener, and script alerts become a dialog that confirms
 * the result when its button is pressed. Touch handling passes sideways drags, and touches on a
 * scrolled page, to the WebView instead of starting a refresh. A pull calls reload(), and the
 * retry button loads the last URL given to loadUrl again.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.utils.DeviceInfo;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.recorder.log.Logger;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.web.WebUtils;

import java.lang.reflect.Method;

final class WebRefreshLayout extends SwipeRefreshLayout {

    private FrameLayout container;
    private WebView webView;
    private LinearLayout errorLayout;
    private TextView errorText;
    private String url;
    private RdWebView.TitleListener titleListener;
    private Context context;
    /**
     * X position of the last ACTION_DOWN, used to measure how far a move has gone sideways.
     */
    private float downX;
    /**
     * Added to 60 px to form the sideways-drag threshold in onInterceptTouchEvent.
     */
    private int slop;
    private ProgressListener progressListener;

    interface ProgressListener {
        void onProgress(int p);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float mDistanceX = Math.abs(e.getX() - downX);
                // Once a move drifts more than slop + 60 px sideways, the layout stops
                // intercepting, so the WebView gets the swipe; with slop 8, a 70 px drift passes
                // through.
                if (mDistanceX > slop + 60) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    final void setProgressListener(ProgressListener l) {
        this.progressListener = l;
    }

    WebRefreshLayout(Context context) {
        super(context);
        this.context = context;
        container = new FrameLayout(this.context);
        webView = new WebView(this.context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);

        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams wvp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wp);

        container.addView(webView);

        WebUtils.init(webView, context);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops and blanks the page, then chooses the message: a network type of 0 gives
                // the no-network text, and any other value gives the load-failed text.
                view.stopLoading();
                view.clearView();
                Logger.log("rdwebview--" + description + "errorcode" + errorCode + " failingUrl " + failingUrl);
                int netState = DeviceInfo.getNetworkType(WebRefreshLayout.this.context);
                if (netState == 0) {
                    errorText.setText(ResourceIds.Strings.noNetwork);
                } else {
                    errorText.setText(ResourceIds.Strings.loadFailed);
                }
                // The spinner is turned off and the WebView hidden, so only the error panel and
                // its retry button show.
                setRefreshing(false);
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this WebView and true is returned, so navigation is
                // handled here and never handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The 100 sent here closes the progress range, and the spinner is stopped.
                super.onPageFinished(view, url);
                if (progressListener != null) {
                    progressListener.onProgress(100);
                }
                setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner starts and progress resets to 0 at the start of every page,
                // including redirects and retries.
                setRefreshing(true);
                if (progressListener != null) {
                    progressListener.onProgress(0);
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Shows the script's alert text in a modal dialog with a single button. Returning
                // true marks the alert as handled, and result.confirm() in the click handler lets
                // the script continue.
                DialogHelper.createDialog(WebRefreshLayout.this.context,
                        getResources().getString(ResourceIds.Strings.alertTitle),
                        message,
                        "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DialogHelper.releaseDialog();
                                result.confirm();
                            }
                        }, null, null, false).show();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) {
                    titleListener.onTitle(title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, String url, final String message, final JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    // Every progress step is forwarded, so the listener sees values between the 0
                    // from page start and the 100 from page finish.
                    progressListener.onProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsTimeout() {
                // Shows a script-timeout message, then returns the default decision.
                DialogHelper.showMessage(getContext(), "", getResources().getString(ResourceIds.Strings.scriptTimeout), 0);
                return super.onJsTimeout();
            }

        });

        errorLayout = new LinearLayout(this.context);
        errorLayout.setLayoutParams(wvp);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);

        errorText = new TextView(this.context);
        errorText.setCompoundDrawablesWithIntrinsicBounds(0, ResourceIds.Drawable.errorIcon, 0, 0);
        errorText.setGravity(Gravity.CENTER);

        errorLayout.addView(errorText);

        Button b = new Button(this.context);
        b.setText(ResourceIds.Strings.retry);
        b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        b.setGravity(Gravity.CENTER);
        b.setTextColor(getResources().getColor(ResourceIds.Drawable.retryTextColor));

        b.setBackgroundResource(ResourceIds.Drawable.retryBackground);
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only goes ahead when the network type is not 0: it swaps the panels back
                // and loads the stored url again. Otherwise it shows the no-network message and
                // leaves the error panel up.
                if (DeviceInfo.getNetworkType(WebRefreshLayout.this.context) != 0) {
                    webView.clearView();
                    webView.removeAllViews();
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    loadUrl(url);
                } else {
                    DialogHelper.showMessage(getContext(), "",
                            getResources().getString(ResourceIds.Strings.noNetwork), 0);
                }
            }
        });
        errorLayout.addView(b);
        errorLayout.setVisibility(View.GONE);
        container.addView(errorLayout);
        addView(container);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            Method method;
            // setColorScheme is looked up by reflection with four int parameters and called with
            // the same colour id for all four. If the method is absent, getMethod throws, the
            // exception is caught, and the default colours stay.
            method = this.getClass().getMethod("setColorScheme", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
            if (method != null) {
                method.invoke(this, ResourceIds.Color.refreshScheme, ResourceIds.Color.refreshScheme,
                        ResourceIds.Color.refreshScheme, ResourceIds.Color.refreshScheme);
            }
        } catch (Exception e) {
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A pull gesture reloads the current page instead of loading the stored url.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

    }

    final void setTitleListener(RdWebView.TitleListener listener) {
        this.titleListener = listener;
    }

    final void addJsBridge(Object object) {
        // Exposes the object to page scripts as the global name android; on API 17 and later, only
        // methods marked @JavascriptInterface can be called.
        webView.addJavascriptInterface(object, "android");
    }

    final void onResume() {
        webView.onResume();
    }

    final void onPause() {
        // Loading stops and the spinner is cleared, so it does not keep spinning while the screen
        // is paused.
        webView.stopLoading();
        webView.onPause();
        setRefreshing(false);
    }

    final void destroy() {
        if (webView != null) {
            // The WebView is detached from its parent before destroy(); webView is nulled only on
            // this path.
            if (webView.getParent() != null) {
                webView.stopLoading();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        }
        errorText = null;
        errorLayout = null;
        url = null;
        System.gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While the page is scrolled more than 1 px, the layout declines the touch, so a pull
        // refreshes only when the page is at its top.
        if (webView != null && webView.getScrollY() > 1) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    final void loadUrl(String path) {
        // The url is remembered even if the WebView is gone, because the retry button loads it
        // again.
        this.url = path;
        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }

    final void reload() {
        if (webView != null) {
            // Does nothing once the WebView has been released.
            webView.reload();
        }
    }

}
