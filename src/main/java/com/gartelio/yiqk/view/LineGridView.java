/*
 * Grid view that draws 1-pixel grey divider lines over its laid-out children after they are drawn.
 * Each cell gets a right-hand line unless it ends a row, and a bottom line unless it sits in the
 * last row.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 带分隔线的九宫格：格子之间画竖线和横线，最右一列不画竖线，最后一行不画横线。
 */
public class LineGridView extends GridView {
	private final Paint mLinePaint = new Paint();

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.parseColor("#FFE5E5E5"));
		mLinePaint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Values below 1 are treated as one column.
		int columns = Math.max(1, getNumColumns());
		int count = getChildCount();
		// Start of the last row among the children: 7 children in 3 columns gives 7 - (6 % 3 + 1)
		// = 6, so cells 0 to 5 get bottom lines; 6 children give 3.
		int lastRowStart = count - ((count - 1) % columns + 1);
		for (int i = 0; i < count; i++) {
			View cell = getChildAt(i);
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			if (i < lastRowStart) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
		}
	}
}
