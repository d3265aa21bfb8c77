package com.rd.xpkuisdk.adapter;

/**
 * 文件可用时的回调
 *
 */
public abstract interface OnFileReadyListener {
    /**
     * 文件可用时的回调方法
     *
     * @param name     文件路径
     * @param orgIndex 原始位置
     */
    public abstract void onFileReady(String name, int orgIndex);
}
