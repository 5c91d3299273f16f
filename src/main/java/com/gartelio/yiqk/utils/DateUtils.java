package com.gartelio.yiqk.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具：格式化、解析与日期差
 */
public class DateUtils {
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 当前时间，按 format 格式化 */
	public static String getNowDate(String format) {
		return getFormatDate(new Date(), format);
	}

	public static String getFormatDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** 按 format 解析，解析不了时返回 null */
	public static Date stringToDate(String str, String format) {
		try {
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 今天是本月第几天 */
	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** 本月，0 表示一月 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/** 今天是星期几，如“星期一” */
	public static String getDayOfWeek() {
		return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 从 start 到 end 相隔的日历天数（end 在前为负） */
	public static int daysBetween(Date start, Date end) {
		return (int) (localDay(end) - localDay(start));
	}

	/** 从 date1 到 date2 的天数 */
	public static String dayBetween(Date date1, Date date2) {
		return String.valueOf(daysBetween(date1, date2));
	}

	/** 从 date1 到 date2 的小时数，保留至多两位小数 */
	public static String hoursBetween(Date date1, Date date2) {
		return new DecimalFormat("0.##").format((date2.getTime() - date1.getTime()) / (double) HOUR);
	}

	/** 从 date1 到 date2 的整月数（不足一月不计） */
	public static String monthsBetween(Date date1, Date date2) {
		return String.valueOf(wholeMonths(date1, date2));
	}

	/** 从 date1 到 date2 的整年数（不足一年不计） */
	public static String yearBetween(Date date1, Date date2) {
		return String.valueOf(wholeMonths(date1, date2) / 12);
	}

	private static int wholeMonths(Date date1, Date date2) {
		Calendar a = Calendar.getInstance();
		a.setTime(date1);
		Calendar b = Calendar.getInstance();
		b.setTime(date2);
		int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12
				+ b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
		a.add(Calendar.MONTH, months);
		if (months > 0 && a.after(b)) {
			months--;
		} else if (months < 0 && a.before(b)) {
			months++;
		}
		return months;
	}

	/** 本地时区下的日序号，使跨夏令时的两天仍相差 1 */
	private static long localDay(Date date) {
		long t = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
		return t / DAY;
	}
}
