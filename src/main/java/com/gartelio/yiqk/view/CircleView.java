/*
 * Draws a badge whose centred text sits on a filled round shape. setBackgroundColor puts the
 * colour into a paint instead of the view background. onMeasure widens or heightens a wrap-sized
 * view so it is never narrower than tall. onDraw uses half the shorter side as corner radius,
 * which gives a circle when square and a capsule when wider.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形数字角标：背景色画成圆（文字放不下时画成两端圆的胶囊），文字居中画在上面。
 */
public class CircleView extends TextView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(android.view.Gravity.CENTER);
	}

	/**
	 * The colour fills the circle instead of the view's rectangle.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A short count gets a circle: the height grows to the width, never below it.
		int h = Math.max(getMeasuredWidth(), getMeasuredHeight());
		// A height fixed by the layout wins; with a fixed height of 30 and text measured 60 wide,
		// h stays 30 and w becomes 60, a capsule.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			h = getMeasuredHeight();
		}
		int w = Math.max(getMeasuredWidth(), h);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			w = getMeasuredWidth();
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		// Drawn before super.onDraw so the text is painted over the shape.
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		super.onDraw(canvas);
	}
}
