/*
 * Base fragment that reports each resume and pause to Analytics under pageTag, which subclasses
 * can replace, and keeps the hosting activity as context from onCreate onward.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import com.rd.ianalysis.Analytics;

public class BaseFragment extends Fragment {
	protected View rootView;
	protected String pageTag = "baseFragment";
	protected String instanceTag = toString();
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(getActivity(), pageTag);

	}
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(getActivity(), pageTag);

	}

	public final View findView(int id) {
		// rootView is not assigned here, so a subclass must set it before findView is called.
		return rootView.findViewById(id);
	}
}
