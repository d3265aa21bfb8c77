/*
 * Declares one boolean readiness check, isReady, for implementers to answer.
 */
package com.rd.recorder;

public interface FrameCheck {
    boolean isReady();
}
