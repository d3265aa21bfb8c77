/*
 * Lets callers pass a rotation in degrees to implementing views.
 */
package com.rd.lib.ui;

public interface RotateListener {
	void setRotation(final int degree);
}
