package unnamed;

import com.garvonia.HorizontalListView;

/**
 * Wraps requestLayout so that a layout pass can be queued as a Runnable.
 */
public class HorizontalListViewLayoutRunnable implements Runnable {
    final HorizontalListView v;

    public HorizontalListViewLayoutRunnable(HorizontalListView v) {
        this.v = v;
    }

    @Override
    public void run() {
        v.requestLayout();
    }
}
