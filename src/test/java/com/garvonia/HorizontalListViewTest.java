/*
 * Robolectric tests of the thumbnail strip on a loaded sketch screen. They check which children
 * are kept, how drags and flings move them and stop at the last item, that taps reach the
 * item-click path with the adapter position, and that an adapter change rebuilds the children.
 * Every gesture step runs the main looper, so posted layouts are done before the asserts.
 */
package com.garvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	SketchActivity activity;
	HorizontalListView strip;

	@Before
	public void setUp() throws Exception {
		// Reuses the other test's setup, with mounted storage and AsyncTasks run inline, before
		// building a screen that has a photo loaded.
		new SketchActivityTest().setUp();
		activity = SketchActivityTest.loaded();
		strip = SketchActivity.getThumbList(activity);
		idle(100);
	}

	/**
	 * Advances the paused main looper's clock, which runs posted work such as the follow-up
	 * layouts of a fling.
	 */
	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Single-pointer event at x, centred vertically; dispatchTouchEvent hands it to the
		// children and to the gesture detector.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, strip.getHeight() / 2f, 0);
		strip.dispatchTouchEvent(event);
		event.recycle();
		idle(50);
	}

	void tap(float x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
		idle(500);
	}

	void assertOnlyItemsInView() {
		int children = strip.getChildCount();
		// More than one child but fewer than all 37 items shows that views off screen are
		// recycled.
		assertTrue(children > 1 && children < 37);
		for (int i = 0; i < children; i++) {
			View child = strip.getChildAt(i);
			assertTrue(child.getRight() > 0 && child.getLeft() < strip.getWidth());
		}
	}

	@Test
	public void tapReachesTheActivityWithTheAdapterPosition() throws Exception {
		assertOnlyItemsInView();
		View second = strip.getChildAt(1);
		// Taps the middle of the second child.
		tap((second.getLeft() + second.getRight()) / 2f);
		// The pixel after the tap must differ from position 2's and match position 1's, so the tap
		// was reported with position 1, the second child's adapter position.
		int tapped = SketchActivity.getResultBitmap(activity).getPixel(300, 300);
		activity.onItemClick(strip, second, 2, 0);
		assertTrue(tapped != SketchActivity.getResultBitmap(activity).getPixel(300, 300));
		activity.onItemClick(strip, second, 1, 0);
		assertEquals(tapped, SketchActivity.getResultBitmap(activity).getPixel(300, 300));
	}

	@Test
	public void scrollAndFlingMoveTheItemsAndStopAtTheEnd() throws Exception {
		List<Integer> positions = new ArrayList<Integer>();
		strip.setOnItemClickListener((parent, view, position, id) -> positions.add(position));
		int itemWidth = strip.getChildAt(0).getWidth();
		// Drags left by two item widths plus 10 px, then cancels, so no fling follows.
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_MOVE, 250);
		touch(MotionEvent.ACTION_MOVE, 300 - itemWidth * 2 - 10);
		touch(MotionEvent.ACTION_CANCEL, 300 - itemWidth * 2 - 10);
		// The offset equals the dragged distance; items 0 and 1 are recycled (left index 1), and
		// the next item sticks 10 px out on the left.
		assertEquals(itemWidth * 2 + 10, strip.mNextX);
		assertEquals(1, HorizontalListView.leftViewIndex(strip));
		assertEquals(-10, strip.getChildAt(0).getLeft());
		assertOnlyItemsInView();
		// The first child (item 2) spans -10 to itemWidth-10, so x = itemWidth falls in the second
		// child, item 3.
		tap(itemWidth);
		assertEquals(Integer.valueOf(3), positions.get(0));

		// Negative velocity flings toward the end, and 5 s of looper time lets the scroller
		// finish.
		strip.onFling(null, null, -20000, 0);
		idle(5000);
		View last = strip.getChildAt(strip.getChildCount() - 1);
		// The last child is adapter position 36, the final item, and its right edge meets the
		// strip's, so the offset stopped at mMaxX.
		assertEquals(36, HorizontalListView.leftViewIndex(strip) + strip.getChildCount());
		assertEquals(strip.getWidth(), last.getRight());
		// A further drag toward the end cannot pass mMaxX, so the last item stays put.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 10);
		assertEquals(strip.getWidth(), last.getRight());
		assertOnlyItemsInView();
	}

	@Test
	public void dataChangeLaysTheStripOutAgain() throws Exception {
		// Swapping in a one-item adapter resets the strip; a second item added later must appear
		// without another setAdapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		adapter.add("a");
		strip.setAdapter(adapter);
		idle(100);
		assertEquals(1, strip.getChildCount());
		adapter.add("b");
		idle(100);
		assertEquals(2, strip.getChildCount());
	}
}
