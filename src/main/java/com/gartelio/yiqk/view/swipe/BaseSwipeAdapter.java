/*
 * Base adapter for rows that contain a ZSwipeItem. getView attaches one listener per swipe item,
 * stored in its tag and updated with the row's current position. The listener records which
 * positions are open and restores that state when a reused row is laid out. Mode is fixed to
 * Single, so starting to open one item closes every other one, and at most one position is kept
 * open.
 */
package com.gartelio.yiqk.view.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * 侧滑列表的适配器：子类给出行里 ZSwipeItem 的 id、生成行视图、填数据。这里记住哪些位置是打开的，
 * 复用的行按新位置恢复开关；Single 模式下打开一行会关上其他行。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
	private final Mode mode = Mode.Single;
	/**
	 * Positions, not views, so the state survives row reuse.
	 */
	private final Set<Integer> mOpenPositions = new HashSet<Integer>();
	/**
	 * Every swipe item that has been given a listener; used to close the others when one opens.
	 */
	private final Set<ZSwipeItem> mShownLayouts = new HashSet<ZSwipeItem>();

	/** The id of the ZSwipeItem inside the row for this position. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		ZSwipeItem item = (ZSwipeItem) v.findViewById(getSwipeLayoutResourceId(position));
		if (item != null) {
			// The tag under the swipe id marks an item that already has its listener, so a reused
			// row does not gain a second one.
			ItemListener listener = (ItemListener) item.getTag(getSwipeLayoutResourceId(position));
			if (listener == null) {
				listener = new ItemListener();
				item.addSwipeListener(listener);
				item.addOnLayoutListener(listener);
				item.setTag(getSwipeLayoutResourceId(position), listener);
				mShownLayouts.add(item);
			}
			// Updated on every bind so callbacks refer to the row's current position.
			listener.position = position;
		}
		fillValues(position, v);
		return v;
	}

	private class ItemListener implements SwipeListener, OnSwipeLayoutListener {
		int position;

		@Override
		public void onLayout(ZSwipeItem item) {
			// A recycled row takes the open state of the position it now shows.
			ZSwipeItem.Status status = item.getOpenStatus();
			// An item caught mid-swipe is left alone.
			if (status == ZSwipeItem.Status.Middle) {
				return;
			}
			boolean open = mOpenPositions.contains(position);
			if (open && status == ZSwipeItem.Status.Close) {
				item.open(false);
			} else if (!open && status == ZSwipeItem.Status.Open) {
				item.close(false);
			}
		}

		@Override
		public void onStartOpen(ZSwipeItem item) {
			if (mode == Mode.Single) {
				for (ZSwipeItem other : mShownLayouts) {
					if (other != item) {
						other.close();
					}
				}
			}
		}

		@Override
		public void onOpen(ZSwipeItem item) {
			if (mode == Mode.Single) {
				// Clearing first keeps the single open position the only entry.
				mOpenPositions.clear();
			}
			mOpenPositions.add(position);
		}

		@Override
		public void onStartClose(ZSwipeItem item) {
		}

		@Override
		public void onClose(ZSwipeItem item) {
			mOpenPositions.remove(position);
		}

		@Override
		public void onUpdate(ZSwipeItem item, int leftOffset, int topOffset) {
		}

		@Override
		public void onHandRelease(ZSwipeItem item, float xvel, float yvel) {
		}
	}
}
