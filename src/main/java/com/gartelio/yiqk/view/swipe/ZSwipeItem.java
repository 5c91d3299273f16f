/*
 * Slides the last child (the surface) over the first child (the bottom view) along one axis. A
 * ViewDragHelper moves the surface between the closed spot at the padding origin and the open
 * spot, which is shifted by mDragDistance. onLayout works out that distance from the bottom view's
 * measured size and places both children for the current status. During a drag, the helper
 * callback clamps the surface, moves the bottom view after it and reports status changes through
 * dispatchSwipeEvent, which compares each status with mLastStatus. Touches stay with the children
 * until the finger passes the touch slop along the drag axis, so an UP with no drag counts as a
 * tap.
 */
package com.gartelio.yiqk.view.swipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.gartelio.yiqk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可侧滑的列表行：第一个子控件是底层（删除等按钮），最后一个子控件是表面。拖动表面露出底层，
 * 松手后按速度和位置打开或关上。没拖动的点击：关着时当作列表的行点击，开着时关上。
 * 属性：drag_edge（从哪边拉）、show_mode（底层不动或跟着拉出）、horizontalSwipeOffset/verticalSwipeOffset
 * （底层少露出的距离）。
 */
public class ZSwipeItem extends FrameLayout {

	/**
	 * Middle means the surface sits anywhere between the closed and open offsets, as getOpenStatus
	 * works it out.
	 */
	public enum Status {
		Middle, Open, Close
	}

	private final ViewDragHelper mDragHelper;
	private final int mTouchSlop;
	private DragEdge mDragEdge;
	private ShowMode mShowMode;
	private float mHorizontalSwipeOffset;
	private float mVerticalSwipeOffset;
	/**
	 * Distance the surface travels when fully open, set again in each onLayout that has two
	 * children, so it is 0 before the first layout; a bottom view 200px wide with
	 * horizontalSwipeOffset 40 gives 160.
	 */
	private int mDragDistance;
	/**
	 * Status at the last dispatch; it starts as Close so the first move away from closed fires
	 * onStartOpen.
	 */
	private Status mLastStatus = Status.Close;
	private final List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
	private final List<OnSwipeLayoutListener> mOnLayoutListeners = new ArrayList<OnSwipeLayoutListener>();
	/**
	 * Where the current gesture went down; checkDrag measures from here.
	 */
	private float mDownX, mDownY;
	/**
	 * Set once the slop is passed and cleared on every ACTION_DOWN; while it is true, interception
	 * is on and a release is not treated as a tap.
	 */
	private boolean mIsBeingDragged;

	public ZSwipeItem(Context context) {
		this(context, null);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// mDragHelperCallback is a field initializer, and those run before this constructor body,
		// so the helper gets a non-null callback.
		mDragHelper = ViewDragHelper.create(this, mDragHelperCallback);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZSwipeItem);
		// The attribute integers index the enum values by ordinal, so the attribute values must
		// follow the enum's declaration order; a value out of range throws
		// ArrayIndexOutOfBoundsException.
		mDragEdge = DragEdge.values()[a.getInt(R.styleable.ZSwipeItem_drag_edge, DragEdge.Right.ordinal())];
		mShowMode = ShowMode.values()[a.getInt(R.styleable.ZSwipeItem_show_mode, ShowMode.PullOut.ordinal())];
		mHorizontalSwipeOffset = a.getDimension(R.styleable.ZSwipeItem_horizontalSwipeOffset, 0);
		mVerticalSwipeOffset = a.getDimension(R.styleable.ZSwipeItem_verticalSwipeOffset, 0);
		a.recycle();
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	public void addOnLayoutListener(OnSwipeLayoutListener l) {
		mOnLayoutListeners.add(l);
	}

	private View getSurfaceView() {
		// The last child draws above the others in a FrameLayout, which is why it serves as the
		// surface; with no children getChildAt(-1) returns null.
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private boolean isHorizontal() {
		return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
	}

	/** Where the surface starts when the item is closed (open=false) or open (open=true). */
	private Rect surfaceRect(boolean open) {
		// The surface always takes the full content size, and opening only shifts its origin away
		// from the drag edge; with no padding, width 720 and distance 160, opening from Right
		// gives left -160 and right 560.
		int l = getPaddingLeft(), t = getPaddingTop();
		if (open) {
			switch (mDragEdge) {
			case Left:
				l += mDragDistance;
				break;
			case Right:
				l -= mDragDistance;
				break;
			case Top:
				t += mDragDistance;
				break;
			// Bottom edge: the surface moves up.
			default:
				t -= mDragDistance;
				break;
			}
		}
		return new Rect(l, t, l + getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
				t + getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
	}

	/** The bottom view's place for a surface at surface: under it (LayDown) or just beside it (PullOut). */
	private Rect bottomRect(Rect surface) {
		View bottom = getBottomView();
		int w = bottom.getMeasuredWidth(), h = bottom.getMeasuredHeight();
		boolean pull = mShowMode == ShowMode.PullOut;
		int l = getPaddingLeft(), t = getPaddingTop();
		int r = getMeasuredWidth() - getPaddingRight(), b = getMeasuredHeight() - getPaddingBottom();
		// PullOut puts the bottom view right beside the surface, and LayDown pins it to the
		// content edge under the surface; for Right with the surface at -160..560 and a bottom
		// view 200 wide, PullOut gives 560..760, so 40px stays past the edge, and LayDown gives
		// 520..720.
		switch (mDragEdge) {
		case Left:
			l = pull ? surface.left - w : l;
			return new Rect(l, surface.top, l + w, surface.top + h);
		case Right:
			l = pull ? surface.right : r - w;
			return new Rect(l, surface.top, l + w, surface.top + h);
		case Top:
			t = pull ? surface.top - h : t;
			return new Rect(surface.left, t, surface.left + w, t + h);
		default:
			t = pull ? surface.bottom : b - h;
			return new Rect(surface.left, t, surface.left + w, t + h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With fewer than two children this lays out as a plain FrameLayout, since the surface and
		// the bottom view would be the same view or missing.
		if (getChildCount() < 2) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		View b = getBottomView();
		// Subtracting the offset makes the surface stop short of showing the whole bottom view;
		// the int cast drops any fraction of the dimension.
		mDragDistance = isHorizontal() ? b.getMeasuredWidth() - (int) mHorizontalSwipeOffset
				: b.getMeasuredHeight() - (int) mVerticalSwipeOffset;
		// The status is read from the surface's current position using the distance just computed,
		// so an open item stays open after relayout; a Middle position, or an open one whose
		// distance just changed, is laid out closed.
		place(surfaceRect(getOpenStatus() == Status.Open));
		for (OnSwipeLayoutListener l : mOnLayoutListeners) {
			l.onLayout(this);
		}
	}

	private void place(Rect s) {
		// The surface is placed first because bottomRect works from its rectangle.
		getSurfaceView().layout(s.left, s.top, s.right, s.bottom);
		Rect b = bottomRect(s);
		getBottomView().layout(b.left, b.top, b.right, b.bottom);
	}

	public Status getOpenStatus() {
		View surface = getSurfaceView();
		if (surface == null) {
			return Status.Close;
		}
		// The offset is measured from the padding along the drag axis; only exactly 0 counts as
		// Close and only exactly ±mDragDistance counts as Open.
		int offset = isHorizontal() ? surface.getLeft() - getPaddingLeft() : surface.getTop() - getPaddingTop();
		if (offset == 0) {
			return Status.Close;
		}
		return Math.abs(offset) == mDragDistance ? Status.Open : Status.Middle;
	}

	public void open() {
		open(true);
	}

	public void open(boolean smooth) {
		moveTo(surfaceRect(true), smooth);
	}

	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		moveTo(surfaceRect(false), smooth);
	}

	private void moveTo(Rect target, boolean smooth) {
		if (getChildCount() < 2) {
			return;
		}
		// The animated path only starts a settle; computeScroll drives it, and the helper reports
		// each step through onViewPositionChanged, which dispatches the swipe events.
		if (smooth) {
			mDragHelper.smoothSlideViewTo(getSurfaceView(), target.left, target.top);
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// The instant path lays out the target directly and dispatches once, so jumping from
			// closed to open fires onOpen with no onStartOpen.
			place(target);
			dispatchSwipeEvent();
		}
	}

	private void dispatchSwipeEvent() {
		Status status = getOpenStatus();
		View s = getSurfaceView();
		// Every listener sees the same transition because mLastStatus changes only after the loop;
		// onUpdate fires on every call, and onOpen and onClose fire only on the step that reaches
		// that status.
		for (SwipeListener l : mSwipeListeners) {
			if (status == Status.Middle && mLastStatus == Status.Close) {
				l.onStartOpen(this);
			} else if (status == Status.Middle && mLastStatus == Status.Open) {
				l.onStartClose(this);
			}
			l.onUpdate(this, s.getLeft() - getPaddingLeft(), s.getTop() - getPaddingTop());
			if (status == Status.Open && mLastStatus != Status.Open) {
				l.onOpen(this);
			} else if (status == Status.Close && mLastStatus != Status.Close) {
				l.onClose(this);
			}
		}
		mLastStatus = status;
	}

	private final ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the surface can be captured, and only while both children exist.
			return getChildCount() >= 2 && child == getSurfaceView();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Left allows [pad, pad+distance], Right allows [pad-distance, pad], and vertical
			// edges pin left to the padding; with pad 0 and distance 160 on Right, a drag to -300
			// gives -160 and a drag to +20 gives 0.
			int min = getPaddingLeft();
			switch (mDragEdge) {
			case Left:
				return Math.max(min, Math.min(left, min + mDragDistance));
			case Right:
				return Math.max(min - mDragDistance, Math.min(left, min));
			default:
				return min;
			}
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int min = getPaddingTop();
			switch (mDragEdge) {
			case Top:
				return Math.max(min, Math.min(top, min + mDragDistance));
			case Bottom:
				return Math.max(min - mDragDistance, Math.min(top, min));
			default:
				return min;
			}
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// Only the drag axis reports a range, so the helper starts drags and sizes settle
			// animations on that axis alone.
			return isHorizontal() ? mDragDistance : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return isHorizontal() ? 0 : mDragDistance;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The bottom view is re-laid from the surface's new rectangle on every step, so in
			// PullOut mode it moves with the surface and in LayDown mode it stays put.
			Rect b = bottomRect(new Rect(left, top, left + changedView.getWidth(), top + changedView.getHeight()));
			getBottomView().layout(b.left, b.top, b.right, b.bottom);
			dispatchSwipeEvent();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			for (SwipeListener l : mSwipeListeners) {
				// Listeners hear the release before the open or close decision is made.
				l.onHandRelease(ZSwipeItem.this, xvel, yvel);
			}
			// Velocity toward the open side opens, toward the closed side closes; otherwise the
			// half-way point decides.
			float vel = mDragEdge == DragEdge.Left ? xvel : mDragEdge == DragEdge.Right ? -xvel
					: mDragEdge == DragEdge.Top ? yvel : -yvel;
			int offset = Math.abs(isHorizontal() ? releasedChild.getLeft() - getPaddingLeft()
					: releasedChild.getTop() - getPaddingTop());
			float minVel = mDragHelper.getMinVelocity();
			// With distance 160, a slow release at offset 90 opens because it is past 80 (160/2 by
			// integer division), and a fling toward closed faster than the minimum velocity closes
			// even at offset 150.
			if (vel > minVel || (vel >= -minVel && offset > mDragDistance / 2)) {
				open();
			} else {
				close();
			}
		}
	};

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Returns true while the settle is still moving, so each frame asks for the next one; the
		// true argument defers the idle state to the next frame.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/** True once the finger has moved past the touch slop along the drag edge's axis. */
	private boolean checkDrag(MotionEvent ev) {
		if (!mIsBeingDragged) {
			float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
			// A drag starts only when motion along the axis beats both the slop and the motion
			// across it; for a horizontal item, dx 20 with dy 25 does not start one.
			float along = isHorizontal() ? Math.abs(dx) : Math.abs(dy);
			float across = isHorizontal() ? Math.abs(dy) : Math.abs(dx);
			if (along > mTouchSlop && along > across) {
				mIsBeingDragged = true;
				ViewParent parent = getParent();
				if (parent != null) {
					// Stops a scrolling parent such as a list from taking over the gesture once
					// the swipe has begun.
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			// The DOWN is fed to the helper here because once interception starts, onTouchEvent
			// only sees the later events, and the helper needs the initial pointer to capture the
			// surface.
			mDragHelper.processTouchEvent(ev);
			// Returning false on DOWN leaves children able to take a tap.
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		default:
			return mIsBeingDragged;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// When no child took the DOWN, later events come straight here without passing through
			// onInterceptTouchEvent, so the slop check has to run here as well.
			checkDrag(ev);
		}
		mDragHelper.processTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP && !mIsBeingDragged) {
			// A tap: a closed row acts as the list row, an open one closes.
			if (getOpenStatus() == Status.Close) {
				performAdapterViewItemClick();
			} else {
				close();
			}
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private void performAdapterViewItemClick() {
		ViewParent p = getParent();
		// Walks up to the nearest AdapterView ancestor; with none, the item clicks itself.
		while (p != null && !(p instanceof AdapterView)) {
			p = p.getParent();
		}
		if (p == null) {
			performClick();
			return;
		}
		AdapterView<?> view = (AdapterView<?>) p;
		int position = view.getPositionForView(this);
		if (position != AdapterView.INVALID_POSITION) {
			// The row index inside the AdapterView is the adapter position minus the first visible
			// one, so position 12 with 10 first visible gives child 2; an invalid position does
			// nothing.
			view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
					view.getAdapter().getItemId(position));
		}
	}
}
