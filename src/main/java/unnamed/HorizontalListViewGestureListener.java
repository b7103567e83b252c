/*
 * Feeds GestureDetector callbacks into HorizontalListView. Down and fling go to the view's own
 * handlers. A scroll adds the distance to mNextX under the view's lock and requests layout. A
 * confirmed tap or long press finds the child under the touch point and reports it, with its
 * adapter position and id, to whichever listeners are set.
 */
package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garvonia.HorizontalListView;

public class HorizontalListViewGestureListener extends
        GestureDetector.SimpleOnGestureListener {

    final HorizontalListView listView;

    public HorizontalListViewGestureListener(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return listView.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return listView.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Stops parent views from intercepting the rest of the gesture once scrolling begins.
        listView.getParent().requestDisallowInterceptTouchEvent(true);
        synchronized (listView) {
            // distanceX is the previous x minus the current x, so a 30-pixel drag to the left adds
            // 30; requestLayout follows so the new offset gets laid out.
            listView.mNextX += (int) distanceX;
        }
        listView.requestLayout();

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Rect viewRect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            viewRect.set(left, top, right, bottom);
            if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                if (HorizontalListView.itemClickListener(listView) != null) {
                    // The adapter position is leftViewIndex + 1 + i: with leftViewIndex 4, child i
                    // = 2 maps to position 7.
                    HorizontalListView.itemClickListener(listView).onItemClick(listView, child,
                            HorizontalListView.leftViewIndex(listView) + 1 + i,
                            listView.mAdapter.getItemId(HorizontalListView.leftViewIndex(listView) + 1 + i));
                }
                // The selection listener receives the same child, position and id as the click
                // listener.
                if (HorizontalListView.itemSelectedListener(listView) != null) {
                    HorizontalListView.itemSelectedListener(listView).onItemSelected(listView, child,
                            HorizontalListView.leftViewIndex(listView) + 1 + i,
                            listView.mAdapter.getItemId(HorizontalListView.leftViewIndex(listView) + 1 + i));
                }
                // Only the first child that contains the point is reported.
                break;
            }

        }
        // Returns true even when no child was hit, so the tap still counts as consumed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int childCount = listView.getChildCount();
        Rect viewRect = new Rect();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            viewRect.set(left, top, right, bottom);
            if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                if (HorizontalListView.itemLongClickListener(listView) != null) {
                    HorizontalListView.itemLongClickListener(listView).onItemLongClick(listView, child,
                            HorizontalListView.leftViewIndex(listView) + 1 + i,
                            listView.mAdapter.getItemId(i + HorizontalListView.leftViewIndex(listView) + 1));
                }
                // A long press reports at most one child, using the same position rule as a tap.
                break;
            }

        }
    }
}
