/*
 * Shows one popup at a time next to an anchor view, at a size measured by an AutoView before the
 * popup appears. The layout is inflated and added invisibly to the anchor's root view. 500 ms
 * later the size is read, the temporary view is removed, and a focusable PopupWindow of that size
 * is placed at the anchor with showAsDropDown. The static popupWindow field is the shared state: a
 * new request is ignored while it is showing. It is cleared when the popup is dismissed or any
 * touch lands on it, and either path calls the ClickListener once.
 */
package com.rd.xpkuisdk.ui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rd.xpkuisdk.ResourceIds;

public final class PopupHelper {
	static PopupWindow popupWindow;

	/**
	 * Passes up and position through unchanged; isSub is false, so marginX is used without the
	 * extra half-width shift.
	 */
	public static void show(final View anchor, final boolean up, final int width, final double marginX,
			final ClickListener clickListener, final int bizType, final double position) {
		showAnchored(anchor, up, width, marginX, clickListener, bizType, position, false);
	}
	/**
	 * Always takes the up branch, with position 0.5 and isSub true.
	 */
	public static void show(final View anchor, final int width, final double marginX,
			final ClickListener clickListener, final int bizType) {
		showAnchored(anchor, true, width, marginX, clickListener, bizType, 0.5, true);
	}

	private static void showAnchored(final View anchor, final boolean up, final int width, final double marginX,
			final ClickListener clickListener, final int bizType, final double position, final boolean isSub) {
		// The same check repeats inside the delayed task, because another request may have shown a
		// popup during the wait.
		if (popupWindow == null || !popupWindow.isShowing()) {
			View rootView = anchor.getRootView();
			// If the root view is not a ViewGroup, nothing is shown and the listener is never
			// called.
			if (rootView instanceof ViewGroup) {
				final ViewGroup parent = (ViewGroup) rootView;
				final View v = LayoutInflater.from(anchor.getContext()).inflate(ResourceIds.Layout.popupAutoView, null);
				final AutoView autoView = (AutoView) v.findViewById(ResourceIds.Id.autoView);
				autoView.setup(up, width, bizType, position);
				// The view is added to the real hierarchy as INVISIBLE, so the AutoView can be
				// laid out without being seen.
				v.setVisibility(View.INVISIBLE);
				parent.addView(v);
				// 始终按偏移量定位
				final boolean alignToOffset = true;

				// The size is read only 500 ms later, not right away, after the temporary view has
				// sat in the hierarchy for that long.
				anchor.postDelayed(new Runnable() {
					@Override
					public void run() {
						int[] size = autoView.getSize();
						// The view must be removed first, because a view can have only one parent
						// and the PopupWindow attaches it to its own container.
						parent.removeView(v);
						if (popupWindow != null && popupWindow.isShowing()) {
							return;
						}
						v.setVisibility(View.VISIBLE);
						popupWindow = new PopupWindow(v, size[0], size[1], true);
						popupWindow.setTouchable(true);
						popupWindow.setOutsideTouchable(false);
						popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// This null check makes the listener fire only once: the touch
								// handler nulls the field before it dismisses, so on that path the
								// listener is not called a second time.
								if (popupWindow != null) {
									popupWindow.dismiss();
									popupWindow = null;
									clickListener.onClick();
								}
							}
						});
						v.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								// Any touch on the popup content notifies the listener and closes
								// the popup; returning false leaves the event to the views inside.
								clickListener.onClick();
								if (popupWindow != null) {
									final PopupWindow shown = popupWindow;
									popupWindow = null;
									shown.dismiss();
								}
								return false;
							}
						});
						try {
							if (up) {
								if (alignToOffset) {
									if (isSub) {
										double offsetX = marginX;
										// A marginX of exactly 0.5 or -0.5 centres the popup: the
										// offset becomes -(popupWidth - anchorWidth)/2, so a 300
										// px popup on a 100 px anchor gets -100. The division is
										// on ints.
										if (Math.abs(offsetX) == 0.5) {
											offsetX = -(size[0] - anchor.getWidth()) / 2;
										}
										// The popup is shifted left by a further half of its
										// width; with the 300/100 example this gives x = -100 -
										// 150 = -250.
										popupWindow.showAsDropDown(anchor, (int) offsetX - size[0] / 2, 0);
									} else {
										double offsetX = marginX;
										if (Math.abs(offsetX) == 0.5) {
											offsetX = -(size[0] - anchor.getWidth()) / 2;
										}
										// Any other marginX is used as a pixel x offset, truncated
										// by the int cast.
										popupWindow.showAsDropDown(anchor, (int) offsetX, 0);
									}
								} else {
									popupWindow.showAsDropDown(anchor, anchor.getWidth() - size[0], 0);
								}
							} else {
								if(alignToOffset){
									double offsetX = marginX;
									if (Math.abs(offsetX) == 0.5) {
										offsetX = -(size[0] - anchor.getWidth()) / 2;
									}
									// A y offset of -(popupHeight + anchorHeight) moves the popup
									// from below the anchor to above it; a 200 px popup on a 50 px
									// anchor is lifted by 250.
									popupWindow.showAsDropDown(anchor, (int) offsetX, -(size[1] + anchor.getHeight()));
								}else{
									popupWindow.showAsDropDown(anchor, anchor.getWidth() - size[0], -(size[1] + anchor
											.getHeight()));
								}
							}
						} catch (Exception e) {

						}
					}
				}, 500);
			}
		}
	}

	public interface ClickListener {
		void onClick();
	}

}
