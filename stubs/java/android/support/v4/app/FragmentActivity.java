package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: a platform Activity whose support
 * fragment manager, f(), works on the platform FragmentManager.
 */
public class FragmentActivity extends Activity {
    private c supportFragmentManager;

    /** getSupportFragmentManager */
    public c f() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new c(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
