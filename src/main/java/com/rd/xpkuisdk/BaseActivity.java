package com.rd.xpkuisdk;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.c;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.rd.ianalysis.Analytics;

/**
 * Base of the SDK's screens: reports the page to Analytics while it is shown, helpers for the
 * views of the content, state kept across a configuration change, and the manager of the
 * overlays (support fragments) shown over the screen.
 */
public class BaseActivity extends FragmentActivity {
    /** The screen's title; a subclass sets title, pageTitle or pageName after super.onCreate. */
    protected String title;
    protected String pageTitle;
    /** The name reported to Analytics; without one, pageTitle, title or the class name. */
    protected String pageName;

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this, getPageName());
    }

    private String getPageName() {
        if (pageName != null) {
            return pageName;
        }
        if (pageTitle != null) {
            return pageTitle;
        }
        return title != null ? title : getClass().getSimpleName();
    }

    /** Shows (VISIBLE) or removes (GONE) the view; a layout without it is left alone. */
    public void setViewVisible(int id, boolean visible) {
        setViewVisibility(id, visible ? View.VISIBLE : View.GONE, 0);
    }

    /** Sets the view's visibility and plays the animation resource on it (0 for none). */
    public void setViewVisibility(int id, int visibility, int animRes) {
        View view = findViewById(id);
        if (view != null) {
            if (animRes != 0) {
                view.startAnimation(AnimationUtils.loadAnimation(this, animRes));
            }
            view.setVisibility(visibility);
        }
    }

    public void setViewText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setViewEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /** Click handler of the views whose layout names it (android:onClick="clickView"). */
    public void clickView(View view) {
    }

    /**
     * The state to hand to the instance made after a configuration change; saveState and
     * retainObject are one thing under two names, a screen overrides either.
     */
    public Object saveState() {
        return retainObject();
    }

    public Object retainObject() {
        return null;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return saveState();
    }

    /** What the instance before the configuration change handed on, or null. */
    public Object getSavedState() {
        return getLastNonConfigurationInstance();
    }

    public Object getRetainedObject() {
        return getSavedState();
    }

    /** The overlays shown over the screen: their back stack, handleBack pops the top one. */
    public c getOverlayManager() {
        return f();
    }
}
