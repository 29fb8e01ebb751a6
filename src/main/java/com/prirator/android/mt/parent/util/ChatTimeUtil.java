/*
 * Turns a message timestamp into a label that grows coarser with age: today, yesterday, a weekday
 * within the last seven days, month and day within this year, and a full date otherwise.
 * getDisplayTime tries these checks in that order so the first match wins, and appendTime adds "
 * HH:mm" after the label.
 */
package com.prirator.android.mt.parent.util;

import android.text.format.DateUtils;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * IM消息时间显示逻辑
 */
public class ChatTimeUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
	 * is never read and msg_time_1 is the Sunday label.
	 */
	private static final int TIME_IDS[] = { 0, R.string.msg_time_1,
		R.string.msg_time_2, R.string.msg_time_3,
		R.string.msg_time_4, R.string.msg_time_5,
		R.string.msg_time_6, R.string.msg_time_7 };

	/**
	 * Patterns are built from string resources when the class loads, so the application context
	 * must exist first; SimpleDateFormat keeps state while formatting, so these shared instances
	 * need one thread at a time.
	 */
	private static final DateFormat YEAR_FORMAT = new SimpleDateFormat(
			"yyyy" + MTApplication.getContext().getString(R.string.msg_time_year) +
					"MM" + MTApplication.getContext().getString(R.string.msg_time_month) +
					"dd" + MTApplication.getContext().getString(R.string.msg_time_day));
	private static final DateFormat MONTH_FORMAT = new SimpleDateFormat(
			"MM" + MTApplication.getContext().getString(R.string.msg_time_month) +
					"dd" + MTApplication.getContext().getString(R.string.msg_time_day));
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");



	public static String getDisplayTime(long timestamp, boolean appendTime) {
		final String time;
		if (appendTime) {
			time = " " + TIME_FORMAT.format(timestamp);
		} else {
			time = "";
		}

		final String dayTime;
		if (isToday(timestamp)) {
			if (appendTime) {
				dayTime = MTApplication.getContext().getString(R.string.msg_time_today) + time;
			} else {
				// Without appendTime, today shows only the clock time, e.g. "14:05", instead of
				// the today label.
				dayTime = TIME_FORMAT.format(timestamp);
			}
		} else if (isYesterday(timestamp)) {
			dayTime = MTApplication.getContext().getString(R.string.msg_time_yesterday) + time;
		} else if (isRecentWeek(timestamp)) {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			dayTime = MTApplication.getContext().getString(TIME_IDS[calendar.get(Calendar.DAY_OF_WEEK)])+ time;
		} else if (isCurrYear(timestamp)) {
			dayTime = MONTH_FORMAT.format(timestamp) + time;
		} else {
			dayTime = YEAR_FORMAT.format(timestamp) + time;
		}

		return dayTime;
	}

	/**
	 * 是否当天时间
	 * 
	 * @param timestamp
	 * @return
	 */
	private static boolean isToday(long timestamp) {
		return DateUtils.isToday(timestamp);// 与System.currentTimeMillis()

	}

	/**
	 * 是不是昨天
	 * 
	 * @param timestamp
	 * @return
	 */
	private static boolean isYesterday(long timestamp) {

		final Date now = new Date();
		final Date date = calcDate(timestamp);
		// Moves the timestamp's midnight forward one day and checks whether that lands on the
		// current date.
		return org.apache.commons.lang.time.DateUtils.isSameDay(now,
				org.apache.commons.lang.time.DateUtils.addDays(date, 1));

	}

	/**
	 * 是不是在近一周
	 * 
	 * @param timestamp
	 * @return
	 */
	private static boolean isRecentWeek(long timestamp) {
		final long t = System.currentTimeMillis() - timestamp;
		// Seven days is 604,800,000 ms, which fits in an int; a timestamp later than now gives a
		// negative t and so also counts as recent.
		return t < 7 * 24 * 60 * 60 * 1000;
	}

	/**
	 * 是不是在当年
	 * 
	 * @param timestamp
	 * @return
	 */
	private static boolean isCurrYear(long timestamp) {
		final Calendar tmp = Calendar.getInstance();
		tmp.setTime(calcDate(timestamp));

		final Calendar now = Calendar.getInstance();
		now.setTime(org.apache.commons.lang.time.DateUtils.truncate(new Date(),
				Calendar.DAY_OF_MONTH));
		// Truncating now to the day does not change its year, so this is a plain year comparison.
		return (now.get(Calendar.YEAR) == tmp.get(Calendar.YEAR));
	}

	/**
	 * 计算日期
	 * 
	 * @param timestamp
	 * @return
	 */
	private static Date calcDate(long timestamp) {
		final Date date = new Date(timestamp);
		return org.apache.commons.lang.time.DateUtils.truncate(date,
				Calendar.DAY_OF_MONTH);
	}
}
