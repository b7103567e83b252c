/*
 * Adapter view laid out by hand. Each onLayout turns the gap between the current and the requested
 * offset (dx) into three steps: it recycles children that slide off either side, adds adapter
 * views to fill the gaps, and places the children left to right from mDisplayOffset. Touches also
 * go to a GestureDetector, whose listener leads to onDown and onFling; a fling drives the
 * Scroller, and while it runs a runnable is posted back to this view. setDataChanged marks the
 * data changed so the next layout rebuilds the children. mLeftViewIndex and mRightViewIndex are
 * the adapter positions just outside the children on each side.
 */
package com.garvonia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.HorizontalListViewDataObserver;
import unnamed.HorizontalListViewGestureListener;
import unnamed.HorizontalListViewLayoutRunnable;

/**
 * Horizontal strip of the adapter's views, scrolled and flung by the finger. Only the views in
 * sight are children; the others go back to a recycle queue.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Null until setAdapter runs; onLayout does nothing while it is null.
	 */
	public ListAdapter mAdapter;
	// scroll offset the next layout moves to
	public int mNextX;
	/**
	 * Offset the children are currently placed for; onLayout sets it to mNextX only after it has
	 * moved them.
	 */
	private int mCurrentX;
	/**
	 * Largest scroll offset, unknown (MAX_VALUE) until fillList adds the adapter's last item;
	 * after that it is the offset at which that item's right edge meets the strip's right edge,
	 * never below 0.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Adapter position just left of the first child; -1 while item 0 is on screen, which stops
	 * fillList adding on the left.
	 */
	private int mLeftViewIndex = -1;
	/**
	 * Adapter position just right of the last child, which is the next item fillList appends.
	 */
	private int mRightViewIndex = 0;
	// left edge of the first child, relative to the strip
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	/**
	 * Views taken off screen are passed back to the adapter as convertView, so getView can reuse
	 * them.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final HorizontalListViewDataObserver mDataObserver = new HorizontalListViewDataObserver(this);

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new HorizontalListViewGestureListener(this));
	}

	/**
	 * onLayout reads the flag on its next pass, rebuilds, and clears it.
	 */
	public static void setDataChanged(HorizontalListView listView, boolean dataChanged) {
		listView.mDataChanged = dataChanged;
	}

	public static void resetList(HorizontalListView listView) {
		listView.reset();
	}

	public static OnItemClickListener itemClickListener(HorizontalListView listView) {
		return listView.getOnItemClickListener();
	}

	public static OnItemSelectedListener itemSelectedListener(HorizontalListView listView) {
		return listView.getOnItemSelectedListener();
	}

	public static OnItemLongClickListener itemLongClickListener(HorizontalListView listView) {
		return listView.getOnItemLongClickListener();
	}

	public static int leftViewIndex(HorizontalListView listView) {
		return listView.mLeftViewIndex;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unhooks the observer from the previous adapter so its changes stop reaching this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// adapter must be non-null, because the observer is registered on it with no check.
		mAdapter.registerDataSetObserver(mDataObserver);
		// Starts over at offset 0 with no children, so the next layout fills from item 0.
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// taps are reported to the listeners; no item stays selected
	}

	/**
	 * Returns to the state before any layout: no children, the first item at the left, and the end
	 * of the scroll unknown. It is synchronized like onLayout, which reads the same fields.
	 */
	private synchronized void clearState() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		removeAllViewsInLayout();
	}

	private void reset() {
		clearState();
		requestLayout();
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// rebuild the children from the first item, at the offset already reached
			int oldCurrentX = mCurrentX;
			clearState();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// While a fling runs, the scroller's position replaces any offset that was requested.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamps to [0, mMaxX] and stops the fling at either end; for example, with mMaxX 500 a
		// fling that reaches 620 is placed at 500.
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}

		// dx is how far the children move, and it is positive when scrolling back toward the
		// start. Example: mCurrentX 300 and mNextX 340 give dx -40, so every child shifts 40 px
		// left.
		int dx = mCurrentX - mNextX;
		// Order matters: removal and filling test the edges with dx already added, and only
		// positionItems applies dx to mDisplayOffset.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		// One layout handles only one scroller step, so a runnable is posted while the fling is
		// unfinished.
		if (!mScroller.isFinished()) {
			post(new HorizontalListViewLayoutRunnable(this));
		}
	}

	/**
	 * viewPos -1 appends and 0 prepends. The child is added without requesting another layout,
	 * since this already runs inside one, and it is measured at most the strip's width and exactly
	 * its height; views with no params are wrap_content wide.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	/**
	 * Fills the right side first, starting from the last child's right edge, then the left side
	 * from the first child's left edge; with no children both edges start at 0.
	 */
	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		// edge + dx is where that edge lands after this layout's shift. Example: last child's
		// right at 400, dx -40 and width 480 give 360 < 480, so another item is added.
		while (edge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			// Adding the last item fixes the scroll limit. Example: mCurrentX 0, edge 3700 and
			// width 480 give mMaxX 3220; content narrower than the strip gives 0.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				mMaxX = Math.max(0, mCurrentX + edge - getWidth());
			}
			mRightViewIndex++;
		}

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		// Adds on the left only while the first child's shifted left edge leaves a gap and items
		// before it remain.
		while (edge + dx > 0 && mLeftViewIndex >= 0) {
			child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// mDisplayOffset moves left by each prepended width, so positionItems keeps the old
			// first child where it was.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	/**
	 * From the left, recycles children whose shifted right edge is at or left of 0, moving
	 * mDisplayOffset past each one; from the right, recycles those whose shifted left edge is at
	 * or past the width.
	 */
	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * Applies dx to mDisplayOffset once, then lays the children side by side from it, each at its
	 * measured size from the top.
	 */
	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, and the gesture detector always sees it as well, so a drag
		// that starts on a child still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	/**
	 * Flings from mNextX with the velocity negated, because a leftward swipe has negative
	 * velocityX and must raise the offset; the range is 0 to mMaxX. The scroller is used under
	 * this view's lock, the same one onLayout holds.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (this) {
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	/**
	 * A touch down stops any running fling at its current position.
	 */
	public boolean onDown(MotionEvent e) {
		mScroller.forceFinished(true);
		return true;
	}
}
