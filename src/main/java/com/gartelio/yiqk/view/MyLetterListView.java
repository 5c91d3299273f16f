/*
 * Vertical index bar of 27 labels, # then A to Z, drawn in equal slices of the view's height.
 * onTouchEvent maps the touch y to a slice and reports the label to the listener only when the
 * slice changes, highlighting it and shading the bar. Lifting or cancelling clears the shade and
 * the highlight. Returning true keeps move events coming while the finger slides.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条（# 和 A–Z）。手指按下或滑过时把所在字母告诉监听器，同一字母只报一次。
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no label is highlighted.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		this(context, null);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#FF3399FF") : Color.parseColor("#FF8C8C8C"));
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// The baseline is the bottom of slice i; with height 540 each slice is 20 and "A" sits
			// at y 40.
			canvas.drawText(LETTERS[i], x, cell * i + cell, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y 45 on a 540-high bar gives 45 / 540 * 27 = 2.25, truncated to 2, which is "B".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(Color.parseColor("#40000000"));
			// Repeated moves inside the same slice are ignored, so each label is reported once per
			// entry.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
