package com.gartelio.yiqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标和文字作为一个整体水平居中显示的 TextView。
 */
public class CenterTextView extends TextView {

	public CenterTextView(Context context) {
		this(context, null);
	}

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Drawn from the left and shifted in onDraw, so icon and text move together.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float bodyWidth = getPaint().measureText(getText().toString());
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
		canvas.save();
		canvas.translate(Math.max(free, 0) / 2, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
