/*
 * Runs a single background looper thread that owns a LogHandler and forwards writes to it. The
 * handler is created in onLooperPrepared, so writes made before the looper is ready are dropped;
 * volatile lets writer threads see it.
 */
package com.xd.intl.account.log;

import android.os.HandlerThread;

import com.xd.intl.account.log.entities.LogConfig;

public class LogHandlerThread extends HandlerThread {
    private volatile LogHandler handler;
	public LogHandlerThread(String name) {
		super(name, 1);
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		handler = new LogHandler(getLooper());
	}

	/**
	 * 发送日志消息
	 * 
	 * @param logConfig
	 *            logConfig配置
	 * @param json
	 *            json数据
	 * @param tag
	 *            自定义tag
	 */
	void write(final LogConfig logConfig, String json, String tag) {
		if (handler == null) {
			return;
		}
		handler.sendLogMessage(logConfig, json, tag);
	}
}
