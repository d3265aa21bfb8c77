package com.rd.xpkuisdk;

/**
 * Marks a listener that receives none of EventDispatcher's events, even when it also implements
 * EditorListener.
 */
public interface ConfigListener {
}
