/*
 * Converts between epoch seconds and display strings. Every formatter that takes seconds uses UTC.
 * getCurrentTime returns the current time shifted forward 8 hours, so passing its result to those
 * formatters shows UTC+8 wall-clock time. getTimeFormStr is the one exception: it parses in the
 * device's default time zone.
 */
package waco.citylife.android.util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	/**
	 * One hour in milliseconds: 3,600,000.
	 */
	static final int HourUnit = 60 * 60 * 1000;

	public static final String PATTERN_FULL_CHINA_TIME = "MM月dd日 HH:mm:ss";
	public static final String PATTERN_FULL_CHINA_TIME_MONTH = "MM-dd";
	public static final String PATTERN_FULL_CHINA_TIME_SIMPLE = "MM-dd HH:mm";
	public static final String PATTERN_FULL_CHINA_TIME_diffence = "yyyy-MM-dd";
	/**
	 * 把服务器传过来的秒转换成时间字符串
	 * 
	 * @param seconds
	 * @return 04月28日 11:37:00
	 */
	public static String getTimeStr(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Seconds are multiplied by 1000 for Date; for example, getTimeStr(0) yields "01月01日
		// 00:00:00".
		return format.format(new Date(seconds * 1000));
	}
	
	public static String getTimediffence(long seconds){
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_diffence);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	/**
	 * 把服务器传过来的秒转换成时间字符串(仅只到月份和日期)
	 * 
	 * @param seconds
	 * @return 04-28 11:37
	 */
	public static String getTimeStrSimple(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_SIMPLE);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	/**
	 * 把服务器传过来的秒转换成时间字符串(仅只到月份和日期)
	 * 
	 * @param seconds
	 * @return 05-02
	 */
	public static String getTimeStrMonth(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat(
				PATTERN_FULL_CHINA_TIME_MONTH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(seconds * 1000));
	}

	/**
	 * 字符串转成 本地时间秒
	 * 
	 * @param time
	 * @return
	 */
	public static long getTimeFormStr(String time) {
		// The pattern has no year, so a parsed string such as "04月28日 11:37:00" lands in 1970, in
		// the device's default zone.
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME);
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable string returns 0 instead of throwing.
			return 0;
		}
		return date.getTime() / 1000;
	}

	public static String getWeiboTimeFormStr(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// new Date(String) uses the legacy Date.parse rules and throws IllegalArgumentException
		// for text it cannot parse.
		return format.format(new Date(time));
	}

	public static String getWeiboTimeFormStrOnlyHours(String time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}
	
	public static long getCurrentTime(){
		Time time = new Time("GMT");
		// time.toMillis(true) ignores daylight saving.
		time.setToNow();// 取得系统时
		// 加上东八区的8小时偏移
		long second = (time.toMillis(true) + 28800000L)/1000 ;
		return second;
	}
	
}
