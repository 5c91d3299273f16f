package com.gartelio.yiqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期（日到六）加六行日期，前后补上相邻月份的日子（灰色），今天用蓝字。单选时点一天就回调；
 * 多选时第一次点定起点，第二次点定终点后回调。
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private final Calendar mMonth = Calendar.getInstance();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isSelectMore;
	private Date selectedStartDate, selectedEndDate, downDate;
	private OnItemClickListener onItemClickListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendarData(new Date());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mSelectPaint.setColor(Color.parseColor("#FF99CCFF"));
	}

	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonth.set(Calendar.HOUR_OF_DAY, 0);
		mMonth.set(Calendar.MINUTE, 0);
		mMonth.set(Calendar.SECOND, 0);
		mMonth.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	/** The month shown, as year and two-digit month, e.g. "2015-01". */
	public String getYearAndmonth() {
		return String.format("%d-%02d", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	public boolean isSelectMore() {
		return isSelectMore;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private float cellWidth() {
		return getWidth() / 7f;
	}

	private float cellHeight() {
		return getHeight() / 7f;
	}

	/** The date in grid cell index (0 to 41); cell 0 is the Sunday on or before the 1st. */
	private Calendar cellDate(int index) {
		Calendar c = (Calendar) mMonth.clone();
		c.add(Calendar.DAY_OF_MONTH, index - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = cellWidth(), ch = cellHeight();
		float baseline = ch / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		mTextPaint.setColor(Color.parseColor("#FF666666"));
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cw * i + cw / 2, baseline, mTextPaint);
		}
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < 42; i++) {
			Calendar c = cellDate(i);
			float left = cw * (i % 7), top = ch * (i / 7 + 1);
			if (isSelected(c.getTime())) {
				canvas.drawRect(left, top, left + cw, top + ch, mSelectPaint);
			}
			if (sameDay(c, today)) {
				mTextPaint.setColor(Color.parseColor("#FF0098FE"));
			} else if (c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH)) {
				mTextPaint.setColor(Color.BLACK);
			} else {
				mTextPaint.setColor(Color.parseColor("#FFBBBBBB"));
			}
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + cw / 2, top + baseline, mTextPaint);
		}
	}

	private boolean isSelected(Date d) {
		if (selectedStartDate == null) {
			return false;
		}
		Date end = selectedEndDate == null ? selectedStartDate : selectedEndDate;
		return !d.before(selectedStartDate) && !d.after(end);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int row = (int) (event.getY() / cellHeight());
		int col = (int) (event.getX() / cellWidth());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downDate = row >= 1 && row <= 6 && col >= 0 && col < 7 ? cellDate((row - 1) * 7 + col).getTime() : null;
			break;
		case MotionEvent.ACTION_UP:
			if (downDate == null) {
				break;
			}
			if (!isSelectMore) {
				selectedStartDate = selectedEndDate = downDate;
			} else if (selectedStartDate == null || selectedEndDate != null) {
				// First tap of a range: only the start is kept until the second tap.
				selectedStartDate = downDate;
				selectedEndDate = null;
				invalidate();
				break;
			} else if (downDate.before(selectedStartDate)) {
				selectedEndDate = selectedStartDate;
				selectedStartDate = downDate;
			} else {
				selectedEndDate = downDate;
			}
			invalidate();
			if (onItemClickListener != null) {
				onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
			}
			break;
		}
		return true;
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
