/*
 * Formats an epoch millisecond timestamp as a date-time string accurate to the second.
 */
package com.xd.intl.common.utils;

import android.text.format.DateFormat;

import java.util.Date;

public class TimeUtil{

	/**
	 * 将时间戳转为时间字符串
	 * 
	 * @param millSec 毫秒时间戳
	 */
	public static String getFullTime(long millSec) {
		String times = "";
		try {
			Date date = new Date(millSec);
			// Uses the device's default time zone. For example, 0 gives "1970-01-01 00:00:00" on a
			// device set to UTC.
			times = DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString();// 得到精确到秒（时间）的数据
		} catch (NumberFormatException e) {
		}
		return times;
	}

}
