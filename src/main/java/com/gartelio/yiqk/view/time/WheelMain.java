/*
 * Binds five WheelViews found in the given view to year, month, day, hour and minute adapters, and
 * rebuilds the day range whenever the year or month wheel changes. Each wheel stores an index, not
 * a value: the year index is the offset from START_YEAR, month and day are zero-based, and hour
 * and minute match their values. getTime turns the indexes back into a date string.
 * initDateTimePicker must run before getTime, and screenheight has to be set before it to change
 * the text size.
 */
package com.gartelio.yiqk.view.time;

import android.view.View;

import com.gartelio.yiqk.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日、时、分五个滑轮组成的时间选择，滑轮取自 view 中的 year、month、day、hour、min
 */
public class WheelMain {
	private static final int START_YEAR = 1950;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/** 屏幕高度（像素），决定滑轮字号 */
	public int screenheight;

	/**
	 * @param type 0：年月日时分（唯一的样式）
	 */
	public WheelMain(View view, int type) {
		this.view = view;
	}

	/** month 从 0 开始，与 Calendar 相同 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// A year of 2024 selects index 74.
		wv_year = wheel(R.id.year, new NumericWheelAdapter(START_YEAR, END_YEAR), false, R.string.wheel_year,
				year - START_YEAR);
		wv_month = wheel(R.id.month, new NumericWheelAdapter(1, 12), true, R.string.wheel_month, month);
		wv_day = wheel(R.id.day, new NumericWheelAdapter(1, daysOfMonth(year, month)), true, R.string.wheel_day,
				day - 1);
		wv_hours = wheel(R.id.hour, new NumericWheelAdapter(0, 23, "%02d"), true, R.string.wheel_hour, h);
		wv_mins = wheel(R.id.min, new NumericWheelAdapter(0, 59, "%02d"), true, R.string.wheel_min, m);
		// 年或月变了，日的范围跟着变（大小月、闰年二月）
		OnWheelChangedListener dayRange = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Replacing the adapter keeps the day index unless it lies past the new last day,
				// in which case it drops to the last one; day 31 moved to a 28-day February
				// becomes index 27, that is the 28th.
				wv_day.setAdapter(new NumericWheelAdapter(1,
						daysOfMonth(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem())));
			}
		};
		// The listeners are added after the initial selections, so setting up does not fire them.
		wv_year.addChangingListener(dayRange);
		wv_month.addChangingListener(dayRange);
	}

	private WheelView wheel(int id, WheelAdapter adapter, boolean cyclic, int label, int current) {
		WheelView wv = (WheelView) view.findViewById(id);
		wv.setAdapter(adapter);
		wv.setCyclic(cyclic);
		wv.setLabel(view.getContext().getString(label));
		wv.setCurrentItem(current);
		if (screenheight > 0) {
			// Integer division happens first: a height of 1920 gives 19 * 3 = 57px.
			wv.setTextSize(screenheight / 100 * 3);
		}
		return wv;
	}

	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing drops the current time fields so only year, month and day 1 count; the month is
		// zero-based, and February of a leap year gives 29.
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 选中的时间，格式 yyyy-MM-dd HH:mm */
	public String getTime() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, "%d-%02d-%02d %02d:%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(),
				wv_mins.getCurrentItem());
	}
}
