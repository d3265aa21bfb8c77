/*
 * Measures time since markStart; checkTimeout asks RecorderManager to reconnect and returns 1
 * within 30 seconds, and otherwise reports the timeout and returns 0.
 */
package com.rd.recorder;

final class RecordTimer {

	static void markStart() {
		startTime = System.currentTimeMillis();
	}

	static private long startTime;

	// 超时时间
	static private int timeoutMillis = 30 * 1000;

	static int getTimeout() {
		return timeoutMillis;
	}

	static int checkTimeout() {
		if (System.currentTimeMillis() - startTime < timeoutMillis) {
			RecorderManager.reconnect();
			return 1;
		}
		RecorderManager.onReconnectTimeout();
		return 0;
	}
}
