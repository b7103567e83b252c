/*
 * Runnable that calls requestLayout on a HorizontalListView, so a layout request can be posted.
 */
package unnamed;

import com.garvonia.HorizontalListView;

public class HorizontalListViewLayoutRunnable implements Runnable {
    final HorizontalListView listView;

    public HorizontalListViewLayoutRunnable(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.requestLayout();
    }
}
