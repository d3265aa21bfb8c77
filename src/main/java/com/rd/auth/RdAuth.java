/*
 * Validates the key pair, caches it and the context in static fields, builds a signed credential
 * string, and hands everything to the native checkAppkey. Afterwards each getter asks the native
 * enableItem about one feature by a fixed index, but only while initialized is true; otherwise it
 * returns 1 without calling native code. resumeLive reads the last live id from the "data"
 * preferences, finishes it through LiveApi, then asks native code for an RTMP address. reinit
 * replays the cached arguments, so init must have succeeded once before reinit or resumeLive run.
 */
package com.rd.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rd.util.Sha1Util;

public class RdAuth {

	private static Context context;
	private static boolean initialized=false;
	// appKey 和 appSecret 缓存
	private static String appKey;
	private static String appSecret;

	/**
	 * sdk 初始化，获取授权
	 * 
	 * @param _context
	 * @param _appKey
	 * @param _appSecret
	 */
	public static void init(Context _context, String _appKey, String _appSecret) {

		// Each failure path clears initialized, so a bad later call disables the getters even
		// after an earlier success, while the cached key, secret and context keep their old
		// values.
		if (_context == null) {
			Log.e("RdAuth", "init failed _context is null");
			initialized = false;
			return;
		}
		
		if (TextUtils.isEmpty(_appKey) || TextUtils.isEmpty(_appSecret)) {
			Log.e("RdAuth", "init failed appKey or AppSecret is null");
			initialized = false;
			return;
		}else
			initialized=true;
		
		
		
		appKey = _appKey;
		appSecret = _appSecret;
		context = _context;
		// 之前授权的结果值缓存
		SharedPreferences mPrefs = context.getSharedPreferences("data", 0);
		// Reads a secret stored by saveData in an earlier run; the empty default marks first use
		// and is replaced by the supplied secret.
		String _sysAppsecret = mPrefs.getString("appSecret", "");

		
		if(TextUtils.isEmpty(_sysAppsecret)){//第一次使用，缓存为空时
			_sysAppsecret=_appSecret;
		}
		
		
		// appSecret 最多取前 32 位
		int nSec = 32;
		// Only the local copy used for signing is cut; the appSecret field keeps the full value,
		// so reinit cuts it again.
		if (_appSecret.length() > nSec) {
			_appSecret = _appSecret.substring(0, nSec);
		}
		// 系统中当前App的包名
		String packageName = context.getPackageName();

		// 以下是用来计算Signature
		String timestamp = Long.toString(System.currentTimeMillis());
		int nonce = 1234566;// 固定值
		// Signing input is secret, then nonce, then millisecond time, e.g. secret "abc" at time 5
		// gives "abc12345665" before hashing.
		String signature = _appSecret + nonce + timestamp;
		signature = Sha1Util.sha1(signature);

		String Appkey = "Appkey:" + _appKey + "_";
		String Nonce = "Nonce:" + nonce + "_";
		String Timestamp = "Timestamp:" + timestamp + "_";
		String Signature = "Signature:" + signature;
		// The credential reads "Appkey:<key>_Nonce:1234566_Timestamp:<ms>_Signature:<sha1>"; the
		// last argument is the stored secret, or the supplied one on first use.
		checkAppkey(_appKey, _appSecret, packageName, Appkey + Nonce + Timestamp
				+ Signature, _sysAppsecret);
	}
	
	public static void reinit()
	{
		init(context, appKey, appSecret);
	}

	// 存储授权后的secret，Java 层未调用
	private static void saveData(String secret) {
		// commit writes synchronously, so the value is persisted before this returns.
		SharedPreferences mPrefs = context.getSharedPreferences("data", 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putString("appSecret", secret);
		mEditor.commit();
	}



	private static native void checkAppkey(String _appKey, String _appSecret,
			String packageName, String Signature, String sysAppsecret);

	private static native int enableItem(int type);

	/**
	 * Gives the native result only after a successful init; otherwise 1, which every getter
	 * documents as invalid, closed or expired.
	 */
	private static int enableItem2(int index) {
		if(initialized)
			return enableItem(index);
		Log.e("RdAuth", "尚未授权init failed _context or appkey is null");
		return 1;
	}

	/**
	 * appkey授权状态,0:正常；1:appkey无效
	 */
	public static int getAuthState() {
		return enableItem2(0);
	}

	/**
	 * 滤镜开启状态,0:开启；1:关闭
	 */
	public static int getFilterState() {
		return enableItem2(1);
	}

	/**
	 * 美肌开启状态,0:开启；1:关闭
	 */
	public static int getBeautyState() {
		// Native indices do not follow getter order: beauty is 3 while recording is 2.
		return enableItem2(3);
	}

	/**
	 * 贴图开启状态,0:开启；1:关闭
	 */
	public static int getStickerState() {
		return enableItem2(4);
	}

	/**
	 * 录制授权状态,0:正常；1:已过期；其他:未开通
	 */
	public static int getRecordAuthState() {
		return enableItem2(2);
	}

	/**
	 * 编辑授权状态,0:正常；1:已过期；其他:未开通
	 */
	public static int getEditAuthState() {
		return enableItem2(5);
	}

	/**
	 * Url直播授权状态,0:正常；1:已过期；其他:未开通
	 */
	public static int getUrlLiveState() {
		return enableItem2(6);
	}

	/**
	 * Uid直播授权状态,0:正常；1:已过期；其他:未开通
	 */
	public static int getUidLiveState() {
		return enableItem2(7);
	}

	/**
	 * 获取直播rtmp
	 */
	private static native void getLiveRtmp(String _liveid);

	/**
	 * 恢复直播：如有上次的直播则先结束，再获取直播rtmp
	 */

	public static void resumeLive(final String liveid) {
		// Reads the context cached by init, so init must have run first.
		SharedPreferences mPrefs = context.getSharedPreferences("data", 0);
		// 根据liveId停止直播
		String lastliveid = mPrefs.getString("lastLiveId", "");
		if (!TextUtils.isEmpty(lastliveid)) {
			LiveApi.finishLive(lastliveid);// 立即停止
			// 延迟500毫秒获取直播rtmp
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getLiveRtmp(liveid);
				}
			}, 500);
		} else {
			getLiveRtmp(liveid);
		}
	}
	public static native boolean inited();

}
