/*
 * Shows a date-time wheel picker in an AlertDialog and writes the confirmed choice into a
 * TextView. The constructor reads the current date and time once, so every dialog from one
 * instance starts at that moment, not when it opens. Both overloads inflate the given layout,
 * build a WheelMain with the screen height and the stored date-time, and on confirm add ":00"
 * seconds to wheelMain.getTime(), parse it as yyyy-MM-dd HH:mm:ss and reformat it. They differ
 * only in the output pattern, and cancel leaves the TextView unchanged.
 */
package com.gartelio.yiqk.view.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class SelectTime {
	private Activity activity;
	int year, month, day, hour, min;
	
	public SelectTime(Activity activity) {
		this.activity = activity;
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0, and it is passed on unchanged.
		month =c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour =c.get(Calendar.HOUR_OF_DAY);
		min =c.get(Calendar.MINUTE);
	}
	
	public void showTimerPicker(final int resId, final TextView v) {
		View timepickerview = LayoutInflater.from(activity).inflate(resId,
				null);
		ScreenInfo screenInfo = new ScreenInfo(activity);
		final WheelMain wheelMain = new WheelMain(timepickerview, 0);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton(R.string.text_right,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The time is parsed and then reformatted with the same pattern, e.g.
							// a wheel time ending "14:05" is shown ending "14:05:00".
							String str = DateUtils.getFormatDate(DateUtils
									.stringToDate(wheelMain.getTime() + ":00",
											"yyyy-MM-dd HH:mm:ss"),
											"yyyy-MM-dd HH:mm:ss");
							v.setText(str);
						}
				}).setNegativeButton(R.string.text_cancel, null).show();
	}

	public void showTimerPicker(final int resId, final TextView v,
			final String format) {
		View timepickerview = LayoutInflater.from(activity).inflate(resId,
				null);
		ScreenInfo screenInfo = new ScreenInfo(activity);
		final WheelMain wheelMain = new WheelMain(timepickerview, 0);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(year, month, day, hour, min);
		new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton(R.string.text_right,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The caller's pattern controls the output, e.g. "HH:mm" keeps
								// only hour and minute.
								Date date = DateUtils.stringToDate(
										wheelMain.getTime() + ":00",
										"yyyy-MM-dd HH:mm:ss");
								String str = DateUtils
										.getFormatDate(date, format);
								v.setText(str);
							}

						}).setNegativeButton(R.string.text_cancel, null)
				.show();
	}
}
