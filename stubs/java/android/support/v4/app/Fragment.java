package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under the obfuscated member names the SDK calls.
 * It is the platform's android.app.Fragment: each platform lifecycle call hands on to the
 * obfuscated member a subclass overrides (a(Activity) onAttach, a(Bundle) onCreate,
 * a(LayoutInflater, ViewGroup) onCreateView, a(View, Bundle) onViewCreated, l() onStart,
 * m() onResume, n() onPause, p() onStop, q() onDestroyView).
 */
public class Fragment extends android.app.Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    public void a(Activity activity) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        l();
    }

    public void l() {
    }

    @Override
    public void onResume() {
        super.onResume();
        m();
    }

    public void m() {
    }

    @Override
    public void onPause() {
        super.onPause();
        n();
    }

    public void n() {
    }

    @Override
    public void onStop() {
        super.onStop();
        p();
    }

    public void p() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        q();
    }

    public void q() {
    }

    /** getActivity */
    public final FragmentActivity c() {
        return (FragmentActivity) getActivity();
    }

    /** getResources */
    public final Resources d() {
        return getResources();
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }
}
