/*
 * Formats times given in seconds into display text: mm:ss durations, relative "ago" phrases, and
 * day labels. Epoch inputs are multiplied by 1000 to compare with the millisecond clock. getTime
 * delegates same-year dates to getDate. Both produce a "M月~D日" form whose "~" separator callers
 * split on.
 */
package com.obvonix.wowchat.ignore.moments.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * Hours are dropped by the modulo; for example, 3725 seconds gives min 2 and sec 5, which
	 * prints "02:05".
	 */
	public static String getStandardTime(int second) {
		int sec = second % 60;
		int min = (second / 60) % 60;

		StringBuilder standardTimeBuilder = new StringBuilder();
		standardTimeBuilder
				.append(min >= 10 ? ("" + min) : ("0" + min)
				).append(":")
				.append(sec >= 10 ? ("" + sec) : ("0" + sec));
		return standardTimeBuilder.toString();
	}

	/**
	 * Each unit is rounded up and the largest unit above 1 wins. For 90 minutes ago, minute=90,
	 * hour=ceil(1.5)=2 and day=1, so the result is "2小时" plus "前".
	 */
	public static String getStandardDate(Long inputTime) {
		StringBuffer sb = new StringBuffer();
		long time = System.currentTimeMillis() - (inputTime * 1000);
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		// Every phrase except "just now" gets the "ago" suffix.
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	/**
	 * Month and day are cut from fixed offsets in the formatted string. If an exception occurs,
	 * the result is null, or the HH:mm cut if the failure happened later.
	 */
	public static String getTime(long input) {
		long inputTime = input * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = null;
		try {
			Date currentdate = new Date(); // 获取当前时间
			long cutime = (currentdate.getTime() - inputTime) / 60;
			System.out.println(currentdate.getTime());
			System.out.println(cutime);
			Timestamp now = new Timestamp(System.currentTimeMillis()); // 获取系统当前时间
			String str = "";
			System.out.println("now-->" + now);

			Timestamp tt = new Timestamp(inputTime);
			str = sdf.format(tt);
			time = str.substring(11, 16);// 截取输入时间的小时、分钟
			String month = str.substring(5, 7);
			String day = str.substring(8, 10);
			System.out.println(str);
			System.out.println(time);
			System.out.println(getDate(month, day));
			time = getDate(month, day);
			// A different year skips the relative labels and uses the month and day without
			// leading zeros, such as "3月~5日".
			if (!str.substring(0, 4).equals(sdf.format(currentdate).substring(0, 4))) {
				time = Integer.parseInt(month) + "月~" + Integer.parseInt(day) + "日";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Compares today's month and day with the given ones. A difference of 0, 1 or 2 days yields
	 * today, yesterday or the day before. For example, today 03-05 with input 03-04 gives 昨天,
	 * while input 02-28 gives "2月~28日".
	 */
	private static String getDate(String currentMonth, String currentDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = null;
		Date currentdate = new Date(); // 获取当前时间
		String currentTime = sdf.format(currentdate);
		String month = currentTime.substring(5, 7);
		String day = currentTime.substring(8, 10);

		int deal = Integer.parseInt(month) - Integer.parseInt(currentMonth);
		int deal2 = (Integer.parseInt(day) - Integer.parseInt(currentDay));
		// relative day labels only apply within the same month
		if (deal != 0) {
			deal2 = -1;
		}
		switch (deal2) {
		case 0:
			date = "今天";
			break;
		case 1:
			date = "昨天";
			break;
		case 2:
			date = "前天";
			break;
		default:
			String a = Integer.parseInt(currentMonth)+"月";
			String b = Integer.parseInt(currentDay)+"日";
			date = a+"~"+b;
		}

		return date;
	}
}
