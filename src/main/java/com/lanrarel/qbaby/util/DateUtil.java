/*
 * Static date helpers parse "yyyy-MM-dd" strings, with a time part where needed, and build Chinese
 * display text for dates, ages and birthdays. abBirth2Str combines isBirthDay, daysBetween, getAge
 * and age2Str. Most methods catch their own exceptions and return an empty or sentinel value.
 * int2Date and date2Int apply the same 8-hour shift in opposite directions.
 */
package com.lanrarel.qbaby.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static void main(String[] args) {

	}

	/**
	 * getHours is 0–23, so day means 6:00 up to 17:59; 18:00 and later, and anything before 6:00,
	 * count as night.
	 */
	public static boolean isDay() {
		boolean isDay = true;

		Date now = new Date();

		if (now.getHours() > 17 && now.getHours() < 25) {
			isDay = false;
		} else if (now.getHours() < 6) {
			isDay = false;
		}

		return isDay;
	}

	/**
	 * Returns {year, month, day} parts; a part that is not needed stays "". For example,
	 * "2023-05-07 10:00:00" viewed in 2024 gives {"2023.","5.","7"}. The same date viewed in
	 * another month of 2023 gives {"","5.","7"}. On the same day it gives {"","","今天"}. A parse
	 * failure leaves all three parts empty.
	 */
	public static String[] date2Str(String dateStr) {
		String[] df = { "", "", "" };
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(dateStr);
			Date now = new Date();

			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(dateStr));

			if (now.getYear() != date.getYear()) {
				df[0] = cal.get(Calendar.YEAR) + ".";

				int m = cal.get(Calendar.MONTH) + 1;
				df[1] = m + ".";

				df[2] = cal.get(Calendar.DAY_OF_MONTH) + "";

			} else if (now.getMonth() != date.getMonth()) {
				int m = cal.get(Calendar.MONTH) + 1;
				df[1] = m + ".";

				df[2] = cal.get(Calendar.DAY_OF_MONTH) + "";
			} else if (now.getDate() != date.getDate()) {
				int m = cal.get(Calendar.MONTH) + 1;
				df[1] = m + ".";

				df[2] = cal.get(Calendar.DAY_OF_MONTH) + "";
			} else {
				df[2] = "今天";
			}
		} catch (Exception e) {

		}
		return df;
	}

	/**
	 * Gives today's parts always in the full {"yyyy.","M.","d"} form, with no "今天" shortcut.
	 */
	public static String[] date2Str() {
		String[] df = { "", "", "" };
		try {
			Calendar cal = Calendar.getInstance();

			df[0] = cal.get(Calendar.YEAR) + ".";

			int m = cal.get(Calendar.MONTH) + 1;
			df[1] = m + ".";

			df[2] = cal.get(Calendar.DAY_OF_MONTH) + "";

		} catch (Exception e) {

		}
		return df;
	}

	public static String abBirth2Str(String birth, String dateStr) {

		String re = "";
		try {
			// The result is -1000 unless birth and dateStr share a month and day; 0 then means
			// dateStr is the birth date itself.
			int age = isBirthDay(birth, dateStr);
			if (age > -1000) {
				if (age == 0) {
					re = "诞生日";
				} else {
					re = age + "岁生日";
				}
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// 当前日期
				Calendar cal2 = Calendar.getInstance();

				// 生日
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(sdf.parse(birth));

				// The birthday is moved into the current real year (not the year of dateStr) to
				// test whether it is still ahead. For example, if today is 1 March and the birth
				// date is 2020-03-10, days is 9 and the text becomes "9天后生日".
				cal1.set(Calendar.YEAR, cal2.get(Calendar.YEAR));
				if (cal1.after(cal2)) {
					int days = DateUtil.daysBetween(cal2.getTime(),
							cal1.getTime());
					if (days < 15) {
						re = days + "天后生日";
					} else {
						re = age2Str(DateUtil.getAge(birth, dateStr));
					}
				} else {
					re = age2Str(DateUtil.getAge(birth, dateStr));
				}
			}
		} catch (Exception e) {

		}
		return re;
	}

	/**
	 * Returns the current year minus the birth year whenever birth parses, whatever the month and
	 * day; it returns -1000 only when parsing fails.
	 */
	public static int isBirthDay(String birth) {
		int age = -1000;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 当前日期
			Calendar cal2 = Calendar.getInstance();

			// 生日
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(sdf.parse(birth));

			if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
					&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
							.get(Calendar.DAY_OF_MONTH)) {

			}

			age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
		} catch (Exception e) {

		}

		return age;
	}

	/**
	 * Gives the number of full years only when dateStr falls on the birth month and day, otherwise
	 * -1000; the -1000 also covers parse failures.
	 */
	public static int isBirthDay(String birth, String dateStr) {
		int age = -1000;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 当前日期
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(sdf.parse(dateStr));

			// 生日
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(sdf.parse(birth));

			if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
					&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
							.get(Calendar.DAY_OF_MONTH)) {

				age = cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
			}

		} catch (Exception e) {

		}

		return age;
	}

	public static String getAgeStr(String birth) {

		if (birth == null || birth.equals("")) {
			return "";
		} else {
			return age2Str(getAge(birth));
		}
	}

	/**
	 * b[0] -> year b[1] -> month b[2] -> day
	 */
	public static int[] getAge(String birth) {
		// The default {-1,0,0} survives a parse failure, and age2Str turns it into "".
		int[] b = { -1, 0, 0 };
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 当前日期
			Calendar cal2 = Calendar.getInstance();

			// 生日
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(sdf.parse(birth));

			// Counts whole months, dropping one if the current day of the month has not yet
			// reached the birth day. For example, for a birth date of 2022-05-20 and today
			// 2024-03-10: 2*12 + (2-4) = 22, which becomes 21, giving {1,9,0}.
			int m = (cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 12
					+ cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);

			if (cal2.get(Calendar.DAY_OF_MONTH) < cal1
					.get(Calendar.DAY_OF_MONTH)) {

				m = m - 1;
			}

			int yInt = m / 12;
			int mInt = m % 12;
			b[0] = yInt;
			b[1] = mInt;
			// Days are computed only under 6 years and 6 months, as the total day span mod 30. For
			// example, from 2024-01-20 to 2024-03-10 is 50 days, which gives 20, so the result is
			// {0,1,20}.
			if (yInt < 6 && b[1] < 6) {
				int dInt = DateUtil.daysBetween(cal1.getTime(), cal2.getTime())
						% 30;
				b[2] = dInt;
			}
		} catch (ParseException e) {

		}

		return b;

	}

	/**
	 * b[0] -> year b[1] -> month b[2] -> day
	 */
	public static int[] getAge(String birth, String dateStr) {

		// Same as getAge(birth), but measured to dateStr instead of now, with both values read at
		// midnight.
		int[] b = { -1, 0, 0 };
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 当前日期
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(sdf.parse(dateStr));

			// 生日
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(sdf.parse(birth));

			int m = (cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 12
					+ cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);

			if (cal2.get(Calendar.DAY_OF_MONTH) < cal1
					.get(Calendar.DAY_OF_MONTH)) {

				m = m - 1;
			}

			int yInt = m / 12;
			int mInt = m % 12;
			b[0] = yInt;
			b[1] = mInt;

			if (yInt < 6 && b[1] < 6) {
				int dInt = DateUtil.daysBetween(cal1.getTime(), cal2.getTime())
						% 30;
				b[2] = dInt;
			}
		} catch (ParseException e) {

		}

		return b;
	}

	/**
	 * Years are shown when above 0, months only under 6 years, and days only in the first year.
	 * For example, {2,3,5} gives "2岁3个月", {0,1,20} gives "1个月20天", and {0,0,0} or {-1,..} gives
	 * "".
	 */
	public static String age2Str(int[] b) {
		String re = "";

		try {
			if (b[0] > -1) {
				if (b[0] > 0) {
					re = b[0] + "岁";
				}

				if (b[0] < 6) {
					if (b[1] > 0) {
						re += b[1] + "个月";
					}

					if (b[0] == 0 && b[2] > 0) {
						re += b[2] + "天";
					}
				}

			}

		} catch (Exception e) {

		}

		return re;
	}

	/**
	 * Formats and re-parses each date as yyyy-MM-dd to drop the time of day, then divides the
	 * millisecond gap by 86,400,000. The result truncates toward zero and is negative when bdate
	 * is earlier; a span outside the int range makes parseInt throw NumberFormatException.
	 */
	public static int daysBetween(Date smdate, Date bdate)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = sdf.parse(sdf.format(smdate));
		Date date1 = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date1);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * Same day count as the Date overload, but both inputs must already be "yyyy-MM-dd" strings; a
	 * bad string throws ParseException.
	 */
	public static int daysBetween(String smdate, String bdate)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(sdf.parse(smdate));
		long time1 = cal.getTimeInMillis();
		cal.setTime(sdf.parse(bdate));
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * Treats t as seconds and adds 8 hours (28,800 s) before formatting in the device time zone;
	 * date2Int subtracts the same amount. t of 0 or less gives "".
	 */
	public static String int2Date(int t) {
		String s = "";
		if (t <= 0) {
			s = "";
		} else {
			try {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Long time = new Long(t + 8 * 3600);
				time *= 1000;
				s = format.format(time);
			} catch (Exception e) {

			}
		}

		return s;
	}

	/**
	 * Reverses int2Date's shift: epoch seconds minus 28,800, cast to int. A null date is caught
	 * and yields 0.
	 */
	public static int date2Int(Date date) {
		int t = 0;
		try {
			Long time = date.getTime();
			t = (int) ((time / 1000) - 8 * 3600);
		} catch (Exception e) {

		}

		return t;
	}

	/**
	 * Changes the caller's Date in place: before 16:00 it moves one day ahead, otherwise two.
	 * setDate rolls across months, so 2024-01-31 10:00 gives "2024-02-01". A null date gives "".
	 */
	public static String nextDate(Date date) {
		String s = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			if(date.getHours()<16){
				date.setDate(date.getDate() + 1);
			}else{
				date.setDate(date.getDate() + 2);
			}
			

			s = format.format(date);
		} catch (Exception e) {

		}

		return s;
	}

	/**
	 * 获取当前日期
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getCurDate() {
		String re = "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		re = formatter.format(curDate);
		return re;
	}

	/**
	 * 按给定格式获取当前日期时间
	 */
	public static String getCurDateTime(String format) {
		String re = "";

		// An invalid pattern makes SimpleDateFormat throw IllegalArgumentException here, because
		// nothing is caught.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date();
		re = formatter.format(curDate);
		return re;
	}

}
