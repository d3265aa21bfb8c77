package com.rd.xpkuisdk;

/**
 * Marker for a host activity that MvListFragment may call back; it asks nothing of it.
 */
public interface EditorCallback {
}
