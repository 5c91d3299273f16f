/*
 * Lays children out left to right in equal cells of mCellWidth by mCellHeight and wraps to a new
 * row when a row is full. onMeasure sizes each child to fit its cell and counts rows from the
 * visible children. onLayout centres each child in its cell. GONE children take no cell.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式网格：子控件放进固定大小的格子，一行放满后换行，每个子控件在格子里居中。
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	private int columns(int width) {
		// A cell width of zero or less gives one column; width 250 with cells of 80 gives 3
		// columns.
		return Math.max(1, mCellWidth > 0 ? width / mCellWidth : 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST lets a child be smaller than its cell, and onLayout then centres it.
		int cellW = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
		int cellH = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(cellW, cellH);
				visible++;
			}
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rounds up: 7 visible children in 3 columns need (7 + 2) / 3 = 3 rows.
		int rows = (visible + columns(width) - 1) / columns(width);
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns(r - l);
		// index counts only laid-out children, so a GONE child leaves no gap; index 4 with 3
		// columns lands in column 1 of row 1.
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int left = (index % cols) * mCellWidth + (mCellWidth - child.getMeasuredWidth()) / 2;
			int top = (index / cols) * mCellHeight + (mCellHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			index++;
		}
	}
}
