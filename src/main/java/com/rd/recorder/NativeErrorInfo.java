/*
 * Plain holder for a native error number, an app result code, a message and a native line number,
 * all public and mutable.
 */
package com.rd.recorder;

final class NativeErrorInfo {

    public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo, int nativeErrorLine) {
        this.nativeErrorNo = nativeErrorNo;
        this.appResult = appResult;
        this.errorInfo = errorInfo;
        this.nativeErrorLine = nativeErrorLine;
    }

    /**
     * This form leaves nativeErrorLine at 0.
     */
    public NativeErrorInfo(int nativeErrorNo, int appResult, String errorInfo) {
        this(nativeErrorNo, appResult, errorInfo, 0);
    }

    /**
     * Labels the fields with their n- and str-prefixed names, with appResult listed first.
     */
    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + appResult
                + ", nNativeErrorNo=" + nativeErrorNo
                + ", strErrorInfo=" + errorInfo
                + ", nNativeErrorLine=" + nativeErrorLine + "]";
    }

    public int nativeErrorNo;

    public int appResult;
    public String errorInfo;
    public int nativeErrorLine;

}
