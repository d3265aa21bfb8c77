/*
 * A RemoteException that also carries an integer error code and an optional cause.
 */
package com.rd.recorder;

import android.os.RemoteException;

public final class RecorderRemoteException extends RemoteException {

    /**
     * Stays -1 when the exception is built from a message alone.
     */
    private int errorCode = -1;


    public final int getErrorCode() {
        return errorCode;
    }

    public RecorderRemoteException(int errorCode, String errorMessage, Throwable throwable) {
        super(errorMessage);
        this.errorCode = errorCode;
        // A null throwable leaves the cause null.
        initCause(throwable);
    }


    public RecorderRemoteException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);

    }

    public RecorderRemoteException(String errorMessage) {
        this(-1, errorMessage, null);
    }


}
