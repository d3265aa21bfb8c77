package com.rd.download;

/**
 * 下载监听接口
 */
public interface DownloadListener {
	
	/**
	 * 下载完成
	 * @param id 记录ID
	 * @param path 文件路径
	 */
	public void onComplete(long id, String path);
	
	/**
	 * 下载进度通知
	 * @param id 记录ID
	 * @param progress 进度
	 */
	public void onProgress(long id, int progress);
	
	/**
	 * 下载失败
	 * @param id 记录ID
	 */
	public void onFailed(long id);
	
}
