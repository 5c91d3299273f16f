/*
 * Draws adapter items stacked around the vertical centre, with the current item in the dark colour
 * between two divider lines and the label just to the right of its text. A drag adds to a pixel
 * offset, and each time the offset passes half an item height the current item steps and the
 * offset moves back by a full item, so the text follows the finger. On release the offset returns
 * to 0, snapping the current item into the centre row. Any change of the current item, by drag or
 * by setCurrentItem, goes to the changing listeners.
 */
package com.gartelio.yiqk.view.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑轮：竖直排列适配器的各项，手指上下拖动切换当前项，松手后当前项回到中间的选中框
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFF999999;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private float textSize;
	/** 拖动中的偏移（像素），向下为正 */
	private float offset;
	/**
	 * Y of the previous touch event, so each MOVE adds only its own delta.
	 */
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Called synchronously inside setCurrentItem, once per item step during a drag.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default is 18dp converted to pixels.
		textSize = 18 * context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 换适配器时保留当前项，超出新范围则取最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamping here sets the field directly, so changing listeners are not told.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 选中项右边显示的单位，如“年” */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// The double modulo wraps negative indexes too: with 12 items, -1 becomes 11; a non-cyclic
		// wheel clamps to the ends instead.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners and redraw happen only when the index really changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		// At least two characters of width are kept; the width is that many '0' widths plus two
		// more, plus twice the label's width, so length 4 gives six '0' widths.
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		float width = paint.measureText("0") * (length + 2) + (label == null ? 0 : paint.measureText(label) * 2);
		// Height asks for five rows of twice the text size each.
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
				resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(textSize);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float itemHeight = itemHeight();
		int count = adapter.getItemsCount();
		// half is 3, so seven rows are drawn, one past each end of the visible five, so a row
		// scrolling in is already in place.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? COLOR_CURRENT : COLOR_OTHER);
			// The baseline is lowered by a third of the text size to roughly centre the glyphs on
			// their row, and the drag offset moves every row together.
			canvas.drawText(adapter.getItem(index), centerX, centerY + i * itemHeight + offset + textSize / 3, paint);
		}
		paint.setColor(COLOR_CURRENT);
		if (label != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			// The label starts half the current item's text width right of centre, plus a quarter
			// of the text size, so it follows the text however wide it is.
			canvas.drawText(label, centerX + paint.measureText(adapter.getItem(currentItem)) / 2 + textSize / 4,
					centerY + textSize / 3, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
		paint.setColor(COLOR_OTHER);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops the parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scroll(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The partial offset is dropped with no animation, so the current item jumps to the
			// centre.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/** 向下拖过半项时换到上一项，向上拖过半项时换到下一项；不循环时两端不再移动 */
	private void scroll(float dy) {
		float half = itemHeight() / 2;
		int count = adapter.getItemsCount();
		// With an item height of 100, a drag of 130 passes the half of 50, steps to the previous
		// item and leaves an offset of 30; at the first item of a non-cyclic wheel the offset
		// stops at the half instead.
		offset += dy;
		while (offset > half) {
			if (!cyclic && currentItem == 0) {
				offset = half;
				break;
			}
			setCurrentItem(currentItem - 1);
			offset -= itemHeight();
		}
		while (offset < -half) {
			if (!cyclic && currentItem == count - 1) {
				offset = -half;
				break;
			}
			setCurrentItem(currentItem + 1);
			offset += itemHeight();
		}
		invalidate();
	}
}
