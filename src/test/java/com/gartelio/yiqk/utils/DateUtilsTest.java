/*
 * Checks day, month, year and hour differences between parsed dates across year ends, leap days
 * and reversed order, plus formatting and an empty parse.
 */
package com.gartelio.yiqk.utils;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilsTest {
	private static Date d(String s) {
		return DateUtils.stringToDate(s, "yyyy-MM-dd HH:mm:ss");
	}

	@Test
	public void daysCountCalendarDaysAcrossMonthAndYear() {
		// The two times are two minutes apart but on different dates and give 1, so days are
		// counted by date, not by 24-hour spans.
		assertEquals(1, DateUtils.daysBetween(d("2023-12-31 23:59:00"), d("2024-01-01 00:01:00")));
		// 2024 is a leap year, so Feb 28 to Mar 1 is two days, even though fewer than 48 hours
		// pass.
		assertEquals(2, DateUtils.daysBetween(d("2024-02-28 10:00:00"), d("2024-03-01 09:00:00")));
		// A later start gives a negative count; 2024 has 366 days.
		assertEquals(-366, DateUtils.daysBetween(d("2025-01-01 00:00:00"), d("2024-01-01 00:00:00")));
		assertEquals("29", DateUtils.dayBetween(d("2024-02-01 00:00:00"), d("2024-03-01 00:00:00")));
	}

	@Test
	public void monthsAndYearsCountOnlyWholeOnes() {
		assertEquals("0", DateUtils.monthsBetween(d("2024-01-15 00:00:00"), d("2024-02-14 00:00:00")));
		// One month end to the next counts as a whole month, though 29 is a smaller day than 31.
		assertEquals("1", DateUtils.monthsBetween(d("2024-01-31 00:00:00"), d("2024-02-29 00:00:00")));
		assertEquals("13", DateUtils.monthsBetween(d("2023-12-01 00:00:00"), d("2025-01-01 00:00:00")));
		assertEquals("-1", DateUtils.monthsBetween(d("2024-03-10 00:00:00"), d("2024-02-01 00:00:00")));
		assertEquals("0", DateUtils.yearBetween(d("2023-06-02 00:00:00"), d("2024-06-01 00:00:00")));
		assertEquals("1", DateUtils.yearBetween(d("2023-06-01 00:00:00"), d("2024-06-01 00:00:00")));
	}

	@Test
	public void hoursKeepMinutes() {
		// Eight and a half hours across the year end come back as the decimal "8.5".
		assertEquals("8.5", DateUtils.hoursBetween(d("2024-12-31 20:00:00"), d("2025-01-01 04:30:00")));
	}

	@Test
	public void wheelTextRoundTripsAndBadTextGivesNull() {
		// SelectTime appends ":00" to the wheel's "yyyy-MM-dd HH:mm" and formats with the field's pattern
		assertEquals("2024/02/29 08:05", DateUtils.getFormatDate(d("2024-02-29 08:05" + ":00"), "yyyy/MM/dd HH:mm"));
		assertNull(DateUtils.stringToDate("", "yyyy-MM-dd"));
	}
}
