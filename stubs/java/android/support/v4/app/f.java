package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction (obfuscated as f), over the platform's.
 */
public class f {
    private final FragmentTransaction transaction;

    f(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace */
    public f b(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** addToBackStack */
    public f a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
