/*
 * Mirrors BaseFragment on the support-library Fragment: it stores c()'s result as context and
 * passes it, with pageTag, to Analytics.onResume in m and Analytics.onPause in n.
 */
package com.rd.xpkuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import com.rd.ianalysis.Analytics;

public class BaseV4Fragment extends Fragment {
	protected View rootView;
	protected String pageTag = "BaseV4Fragment";
	protected String instanceTag = toString();
	protected Context context;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		context=c();
	}

	@Override
	public void m() {
		super.m();
		Analytics.onResume(c(), pageTag);

	}
	@Override
	public void n() {
		super.n();
		Analytics.onPause(c(), pageTag);

	}

	public final View findView(int id) {
		// A subclass must set rootView before findView is called.
		return rootView.findViewById(id);
	}
}
