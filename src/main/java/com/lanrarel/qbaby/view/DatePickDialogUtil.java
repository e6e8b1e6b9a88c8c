/*
 * Shows the platform date picker opened on a start date and writes the picked date into a TextView
 * as zero-padded year-month-day. The constructor fixes the start year, 0-based month and day once,
 * so every dialog from one instance opens on that date, not on the last pick.
 */
package com.lanrarel.qbaby.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * 日期选择对话框，选中的日期以"yyyy-MM-dd"写入指定的控件
 */
public class DatePickDialogUtil {

	private Activity activity;
	private int year;
	private int month;// 0-11
	private int day;

	/**
	 * @param initDate 初始日期"yyyy-MM-dd"，为空或格式不对时取今天
	 */
	public DatePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		Calendar calendar = Calendar.getInstance();
		try {
			// When the date text does not parse, the Calendar keeps the current date it was
			// created with.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(initDate));
		} catch (ParseException e) {
			// 保留今天
		}
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void datePicKDialog(final TextView inputDate) {
		DatePickerDialog dialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// The listener's month is 0-based, hence m + 1: picking 15 January 2023
						// gives y=2023, m=0, d=15 and the text "2023-01-15"; Locale.US keeps the
						// digits ASCII on any device locale.
						inputDate.setText(String.format(Locale.US,
								"%04d-%02d-%02d", y, m + 1, d));
					}
				}, year, month, day);
		dialog.show();
	}
}
