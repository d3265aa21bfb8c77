package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentManager (obfuscated as c), over the platform's
 * FragmentManager. handleBack and getOverlayCount are the names BaseActivity.getOverlayManager's
 * callers use.
 */
public class c {
    private final FragmentManager manager;

    c(FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentByTag */
    public Fragment a(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /** beginTransaction */
    public f a() {
        return new f(manager.beginTransaction());
    }

    /** popBackStack */
    public void c() {
        manager.popBackStack();
    }

    /** getBackStackEntryCount */
    public int d() {
        return manager.getBackStackEntryCount();
    }

    /** Pops the top entry now; false when the back stack was empty. */
    public boolean handleBack() {
        return manager.popBackStackImmediate();
    }

    public int getOverlayCount() {
        return manager.getBackStackEntryCount();
    }

    final FragmentManager platform() {
        return manager;
    }
}
