/*
 * Downloads one URL on a background thread into a ".io" file under TempDownLoad in external
 * storage, renames it to "<url hash>_.<extension>" when done, and reports through
 * DownloadListener. start resets the attempt counter and the shared flags, then the thread runs
 * download; each failure goes through retry, which sleeps two seconds and calls download again
 * recursively until attempt passes maxRetries. paused and stopped are static, so pauseAll or
 * stopAll affects every instance, and start on any instance clears them for all.
 */
package com.rd.download;

import android.os.Environment;

import com.rd.http.HashUtil;
import com.rd.lib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Downloader {

	private long downloadId; // 下载记录ID
	private String url; // 下载URL
	private String extension; // 文件扩展名，如apk、mp3、mp4等
	private boolean usePost = true; // 是否使用POST方法请求数据
	private int progressInterval = 1000; // 进度更新时间间隔（单位：毫秒）
	private long totalSizeOverride = 0; // 指定文件总大小（单位：字节），0表示使用HTTP返回的内容长度
	private int progressStep = 10; // 进度更新步长（百分比），进度增加超过该值后才更新
	private int attempt = 1; // 当前尝试次数
	private long lastUpdate = 0;
	/**
	 * Kept across retries and reset only by start, so a retried attempt reports nothing until it
	 * passes the highest progress already sent.
	 */
	private int lastProgress = 0;
	private DownloadListener listener; // 监听器
	private File tempDir; // 临时文件目录

	private static volatile boolean stopped = false; // 是否已停止
	private static volatile boolean paused = false; // 是否已暂停

	/**
	 * 构造方法
	 * @param id 下载记录ID
	 * @param url 下载地址
	 * @param ext 下载文件扩展名
	 */
	public Downloader(long id, String url, String ext) {
		this.downloadId = id;
		// Removes every space, then trim strips remaining leading and trailing whitespace such as
		// tabs or newlines.
		this.url = url.replace(" ", "");
		this.url = this.url.trim();
		this.extension = ext;

	}

	/**
	 * 设置是否使用POST方法取下载文件，默认true
	 * @param usePost
	 */
	public final void setUsePost(boolean usePost) {
		this.usePost = usePost;
	}

	/**
	 * 设置进度更新步长和时间间隔
	 * @param stepsize 更新进度步长
	 * @param timeInterval 更新时间间隔
	 */
	public final void setProgressParams(int stepsize, int timeInterval) {
		this.totalSizeOverride = 0; // 使用HTTP返回的内容长度
		if (stepsize > 1 && stepsize < 100) {
			// Treats stepsize as a count of updates: 20 gives a step of 5 percent; values outside
			// 2..99 keep the previous step.
			this.progressStep = 100 / stepsize;
			
		}
		this.progressInterval = timeInterval;
	}

	private final int maxRetries = 3;// 最大重试次数

	// pause
	public static void pauseAll() {
		paused = true;
	}

	// stop all download
	public static void stopAll() {
		stopped = true;
	}

	/**
	 * 开始下载
	 * @param listener 下载监听器
	 */
	public final void start(final DownloadListener listener) {
		attempt = 1;
		stopped = false;
		paused = false;
		this.listener = listener;
		tempDir = new File(Environment.getExternalStorageDirectory(), "TempDownLoad/");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// An empty .nomedia file keeps media scanners from indexing partial files; a failure to
		// create it is ignored.
		File f = new File(tempDir, ".nomedia");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A pause or stop issued before the thread runs ends it here without any listener
				// callback.
				if (stopped||paused)
					return;
				lastProgress = 0;
				download();
			}
		}).start();
	}

	// 下载文件，先写入 .io 临时文件，完成后重命名；失败时重试
	private void download() {
		// start sets 1, so the first attempt runs with 2; after failures at 2 and 3, the third
		// failure at 4 passes maxRetries in retry, giving three downloads in all.
		attempt++;
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			URL url2 = new URL(url);
			conn = (HttpURLConnection) url2.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
			conn.setRequestMethod(usePost ? "POST" : "GET");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			if (usePost) {// 流式请求体只用于POST，GET 没有请求体可写
				conn.setDoOutput(true);
				conn.setChunkedStreamingMode(0);
			}
			conn.setConnectTimeout(100000);
			conn.setReadTimeout(300000);
			conn.connect();
			int resCode = conn.getResponseCode();
			if (resCode >= 200 && resCode < 300) {
				// The name depends only on the URL, so repeated downloads of one URL reuse and
				// overwrite the same file.
				String filename = HashUtil.hash(url);
				// 文件名：URL哈希_.扩展名
				filename = String.format("%s_.%s", filename, extension);
				File temp = new File(tempDir.getAbsolutePath(), filename);

				final String filePath = temp.toString();
				String filePath2 = filePath + ".io";
				File file = new File(filePath2);
				if (file.exists()) {
					try {
						file.delete();
						file.createNewFile();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				output = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int no;
				long downSize = 0;
				int prevProgress = -1;// 上次触发进度变更
				long prevTime = 0; // 上次触发进度变更时间
				input = conn.getInputStream();
				long size2 = conn.getContentLength();
				// When the server sends no length, getContentLength gives -1, fragment goes
				// negative and no progress is reported.
				long totalSize = (totalSizeOverride > 0) ? totalSizeOverride : size2;
				while ((no = input.read(buffer)) != -1) {
					// Checked after each read, so the chunk just read is not written.
					if (paused ||stopped)
						break;// 暂停或停止时中断下载
					downSize += no;
					output.write(buffer, 0, no);
					// 重新根据比例计算进度
					final int fragment = (int) (100 * downSize / totalSize);
					// With step 10 the first report needs fragment at least 10 (prevProgress
					// starts at -1); a step passed inside the time window still advances
					// prevProgress, so that step is skipped.
					if (fragment > prevProgress + progressStep) {
						if (System.currentTimeMillis() - prevTime > progressInterval) {
							if (fragment >= lastProgress && lastProgress < 100) {// 可能会出现进度回退情况
								lastProgress = fragment;
								listener.onProgress(downloadId, lastProgress);
							}
							prevTime = System.currentTimeMillis();
						}
						prevProgress = fragment;
					}
				}
				output.flush();
				if (conn != null)
					conn.disconnect();
				// A paused or stopped transfer ends with onFailed and no retry, and its partial
				// file is removed.
				if (stopped || paused) {
					// 已暂停或停止时回调onFailed并删除临时文件
					listener.onFailed(downloadId);
					file.delete();
					return;
				}
				File resfile = new File(filePath);
				if (resfile.exists())
					resfile.delete();
				// A failed rename counts as a failed attempt and goes through retry.
				boolean r = file.renameTo(resfile);
				if (r) {
					listener.onComplete(downloadId, resfile.getAbsolutePath());
				} else {
					LogUtils.log("renameto", file.getAbsolutePath() + "...." + resfile.getAbsolutePath());
					retry();
				}
			} else {// 下载失败
				// Flips the method so the retry uses the other one.
				if (resCode == 405)// 405 时切换请求方法
					usePost = !usePost;
				if (conn != null) {
					// Throwing routes the bad status into the catch block and so into retry.
					throw new Exception("responscode.." + resCode + ".." + "->" + url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				// Nulling conn keeps the finally block from disconnecting it a second time.
				conn.disconnect();
				conn = null;
			}
			retry();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (conn != null)
				conn.disconnect();
		}
	}

	// 重试下载；超过最大重试次数、已暂停或已停止时回调下载失败
	private void retry() {
		// Pause and stop also end retrying, and each ends in a single onFailed call.
		if (attempt > maxRetries || paused || stopped) {
			listener.onFailed(downloadId);
			return;
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		download();
	}

}
