/*
 * Counts how often its bitmap is displayed and how often it is in use. It recycles the bitmap once
 * both counts are zero or below, provided it was marked in use at least once and is not already
 * recycled.
 */
package com.rd.lib.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that recycles its bitmap once it is neither displayed nor in use.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int displayCount = 0;
	private int inUseCount = 0;
	/**
	 * Set by the first setInUse(true) and never cleared, so displaying and undisplaying alone
	 * never recycles the bitmap.
	 */
	private boolean recycleRequested;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public final void setInUse(boolean inUse) {
		synchronized (this) {
			if (inUse) {
				inUseCount++;
				recycleRequested = true;
			} else {
				inUseCount--;
			}
		}
		recycleIfUnused();
	}

	public final void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}

	private synchronized void recycleIfUnused() {
		if (displayCount <= 0 && inUseCount <= 0 && recycleRequested && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
