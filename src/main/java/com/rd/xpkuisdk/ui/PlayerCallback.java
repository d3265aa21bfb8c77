package com.rd.xpkuisdk.ui;

/**
 * Callbacks from playback: start, range updates and seek position.
 */
public interface PlayerCallback {

	public void onStart();

	public void onUpdate(int start, int end, int time);

	public void onSeek(int time);

}
