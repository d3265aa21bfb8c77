package com.rd.xpkuisdk.callback;

/**
 * The host's callback for the capture screen (XpkSdk.startCapture). The SDK calls none of its
 * members yet.
 */
public interface CaptureCallback {
}
