/*
 * Calls a live-streaming HTTP service through HttpClientUtil and caches a device description
 * string. init hands the key pair to HttpClientUtil and fills deviceInfo. getUploadPath and the
 * start/finish calls send asynchronous GETs whose URL is apiBase with an endpoint name appended.
 * uploadFile posts a file synchronously and returns the response text. apiBase is shared static
 * state, so setApiBase must run before the requests it should affect.
 */
package com.rd.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rd.http.NameValuePair;
import com.rd.http.ResultHandler;
import com.rd.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

public final class LiveApi {
	private static String deviceInfo = "未知";
	private static String apiBase = "http://api.sdkvendor.example/api/live/";

	/**
	 * 设置直播接口地址（以 / 结尾），如指向本机的替身服务
	 */
	public static void setApiBase(String base) {
		// Used by plain concatenation with no check, so a base without a trailing '/' gives a URL
		// like ".../livegetuploadpath".
		apiBase = base;
	}

	/**
	 * sdk 初始化
	 * @param appKey
	 * @param appSecret
	 */
	public static void init(Context context, String appKey, String appSecret) {
		HttpClientUtil.init(appKey, appSecret);
		collectDeviceInfo(context); //收集设备信息
	}

	/**
	 * 获取文件上传地址
	 * @param outurl
	 */
	public static void getUploadPath(ResultHandler outurl, String liveId) {
		String url = apiBase + "getuploadpath";
		HttpClientUtil.getAsync(url, outurl, new NameValuePair("liveid", liveId));
	}

	/**
	 * 上传文件
	 * @param url
	 * @param filename
	 * @param liveId
	 */
	public static String uploadFile(String url, String filename, String liveId) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("upfile", filename));
		String ret = HttpClientUtil.upload(url, nameValuePairs, new NameValuePair("liveid", liveId));
		return ret;
	}
	/**
	 * 设置直播状态
	 * @param liveId
	 * @param status
	 */
	private static void setLiveStatus(String liveId, int status) {
		String url = apiBase + "setliveid";
		// No result handler is supplied, and the status goes as its decimal text, e.g. 4 becomes
		// "4".
		HttpClientUtil.getAsync(url, null, new NameValuePair[] { new NameValuePair("liveid",liveId), new NameValuePair("status",Integer.toString(status)) });
	}
	/**
	 * 手动开始直播状态 status ==2
	 * @param liveId
	 */
	public static void startLive(String liveId) {
		// A null or empty id is ignored without any request or log.
		if (!TextUtils.isEmpty(liveId)) {
			setLiveStatus(liveId, 2);
		}
	}
	/**
	 * 手动结束直播状态 status ==4
	 * @param liveId
	 */
	public static void finishLive(String liveId) {
		if (!TextUtils.isEmpty(liveId)) {
			setLiveStatus(liveId, 4);
		}
	}
	public static String getDeviceInfo() {
		return deviceInfo;
	}
	/**
	 * 收集设备信息
	 * @param ctx
	 */
	public static void collectDeviceInfo(Context ctx) {
		Build bd = new Build();
		StringBuilder sb = new StringBuilder(100);
		// Starts with the model alone; if ctx is null or the package lookup throws, deviceInfo
		// ends as just the "Model=..." part.
		sb.append("Model=" + bd.MODEL);
		if (ctx != null) {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				sb.append("&VN=" + pi.versionName);
				sb.append("&VC=" + pi.versionCode);
				sb.append("&OS=" + android.os.Build.VERSION.RELEASE);
				sb.append("&PRODUCT=" + bd.PRODUCT);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		// Replaces the cached string on every call; until the first call getDeviceInfo returns the
		// initial default.
		deviceInfo = sb.toString();
	}

}
