/*
 * Declares the player callbacks for start, id-tagged range updates and seek times.
 */
package com.rd.xpkuisdk.ui;

public interface PlayerCallback {

	public void onStart();

	public void onUpdate(int id, int start, int end);

	public void onSeek(int time);

}
