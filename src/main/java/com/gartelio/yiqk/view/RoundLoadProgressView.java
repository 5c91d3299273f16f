/*
 * Draws a circular progress ring: a full circle in roundColor, then an arc in roundProgressColor
 * whose sweep is progress over roundMax of 360 degrees. The constructor reads ring color, width,
 * max and style from the styled attributes by index. setRoundProgress clamps the value and posts a
 * redraw, but the color, width and style setters only store values, so their changes show on the
 * next redraw.
 */
package com.gartelio.yiqk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gartelio.yiqk.R;

public class RoundLoadProgressView extends View {
	private int roundColor; // 圆环背景颜色
	private int roundProgressColor; // 圆环颜色
	private float roundWidth; // 圆环宽度
	private int roundMax; // 最大值
	private int roundProgress; // 圆环的进度
	private int style;
	/**
	 * One Paint object is reused for every drawing step, so each step sets its own color, style
	 * and width first.
	 */
	private Paint paint = new Paint();
	/**
	 * The only style value that draws an arc; any other style draws just the background circle.
	 */
	public final int STROKE = 0;//空心（扫描风格）

	public RoundLoadProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TodayWorksRoundProgressBar);// 得到自定义属性参数
		initDefaultStyle(mTypedArray);

	}
	
	public RoundLoadProgressView(Context context) {
		this(context, null);
	}

	public RoundLoadProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void initDefaultStyle(TypedArray mTypedArray) {
		roundColor = mTypedArray.getColor(
				0,
				0xffd2d1d1);
		roundWidth = mTypedArray.getDimension(
				2, 5);// 画笔的宽度
		roundMax = mTypedArray.getColor(
				5, 100);
		style = mTypedArray.getColor(
				7, 0);
		// The TypedArray must not be read after recycle.
		mTypedArray.recycle();
	}

	@SuppressLint({ "ResourceAsColor", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int circleCoord = getWidth() / 2;// 坐标
		// The radius is inset by half the stroke so the ring stays inside the view, e.g. width 100
		// and roundWidth 10 give center 50 and radius 45, so the stroke reaches 50.
		int r = (int) (circleCoord - roundWidth / 2);

		paint.setColor(roundColor);// 画笔颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);

		canvas.drawCircle(circleCoord, circleCoord, r, paint);

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		RectF rf = new RectF(circleCoord - r, circleCoord - r, circleCoord + r,
				circleCoord + r);
		switch (style) {
		case STROKE:
			paint.setStyle(Paint.Style.STROKE);
			// Integer sweep starting at the 3 o'clock position, going clockwise, e.g. progress 25
			// of max 100 gives 90 degrees.
			canvas.drawArc(rf, 0, (roundProgress * 360 / roundMax), false,
					paint);
			break;
		}
	}

	public synchronized void setRoundMax(int roundMax){
		if(roundMax < 0){
			throw new IllegalArgumentException("最大值不能小于0");
		}
		this.roundMax = roundMax;
	}
	
	public synchronized void setRoundProgress(int roundProgess){
		if(roundProgess < 0) throw new IllegalArgumentException("当前进度不能小于0");
		// Values above the maximum are clamped to it; postInvalidate then schedules onDraw and may
		// be called off the UI thread.
		if(roundProgess > roundMax) roundProgess = roundMax;
		if(roundProgess <= roundMax){
			roundProgress = roundProgess;
			postInvalidate();
		}
	}
	
	public void setRoundColor(int roundColor){
		this.roundColor = roundColor;
		
	}
	
	public void setRoundProgressColor(int roundProgressColor){
		this.roundProgressColor = roundProgressColor;
		
	}
	
	public void setRoundWidth(float roundWidth){
		this.roundWidth = roundWidth;
		
	}
	
	public void setStyle(int style){
		this.style = style;
		
	}

}
