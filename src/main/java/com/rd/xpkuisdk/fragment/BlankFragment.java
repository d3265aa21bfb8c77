/*
 * Shows an empty placeholder page; the fragment only inflates the fragment_blank layout and keeps
 * no state.
 */
package com.rd.xpkuisdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rd.xpkuisdk.ResourceIds;

/**
 * 空白占位页面
 */
public final class BlankFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the container's layout params are not applied to the inflated root.
		return inflater.inflate(ResourceIds.layout.fragment_blank, null);
	}
}
