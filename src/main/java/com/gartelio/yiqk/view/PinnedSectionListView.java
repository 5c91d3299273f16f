/*
 * List that draws the header row of the current section over its top edge. The constructor
 * installs its own scroll listener, which forwards to any caller's listener and then calls
 * updatePinned. updatePinned finds the nearest header at or above the first visible row and builds
 * its view when the section changes. It also works out how far the next visible header pushes it
 * up, and dispatchDraw paints it after the children.
 */
package com.gartelio.yiqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的列表：滚动时把当前所在分组的标题画在列表顶部，下一个标题到来时把它往上推。
 * 适配器实现 PinnedSectionListAdapter，说明哪种行类型是分组标题。
 */
public class PinnedSectionListView extends ListView {
	/**
	 * Holds the caller's listener; the base class keeps the internal one.
	 */
	private OnScrollListener mDelegate;
	private View mPinned;
	private int mPinnedPosition = -1;
	private int mOffset;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called so the internal listener is installed; the overridden setter below only
		// stores a delegate.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mDelegate != null) {
					mDelegate.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (mDelegate != null) {
					mDelegate.onScroll(view, first, visible, total);
				}
				updatePinned(first, visible);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mDelegate = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinned = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		// Dropping the cached header forces the next scroll to build it again from the changed
		// data.
		mPinned = null;
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		// Only reached after updatePinned has checked the adapter is a PinnedSectionListAdapter.
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned(int first, int visible) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || visible == 0) {
			mPinned = null;
			return;
		}
		int section = first;
		// With headers at 0 and 5 and first = 3, this stops at 0.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0) {
			mPinned = null;
			return;
		}
		if (section != mPinnedPosition || mPinned == null) {
			mPinned = adapter.getView(section, null, this);
			mPinnedPosition = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Exact width matches the list's inner width; the height is unspecified so the header
			// takes its natural height.
			mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinned.layout(0, 0, mPinned.getMeasuredWidth(), mPinned.getMeasuredHeight());
		}
		// The next header pushes the pinned one up as it reaches it.
		mOffset = 0;
		for (int i = first + 1; i < first + visible && i < adapter.getCount(); i++) {
			if (isPinned(adapter, i)) {
				// Child indexes start at the first visible row, so row i is child i - first.
				int top = getChildAt(i - first).getTop() - getPaddingTop();
				// A header at top 30 against a pinned height of 50 gives -20, drawing the pinned
				// one 20 pixels higher; min keeps it from moving down.
				mOffset = Math.min(0, top - mPinned.getHeight());
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinned != null && getFirstVisiblePosition() >= 0) {
			canvas.save();
			// Shifting by the padding and the push offset places the pinned header at the
			// content's top.
			canvas.translate(getPaddingLeft(), getPaddingTop() + mOffset);
			drawChild(canvas, mPinned, getDrawingTime());
			canvas.restore();
		}
	}

	public interface PinnedSectionListAdapter extends ListAdapter {
		/** Whether rows of this view type are section headers that stay at the top. */
		boolean isItemViewTypePinned(int viewType);
	}
}
