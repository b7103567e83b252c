/*
 * Adapter observer for HorizontalListView. A change sets the data-changed flag under the view's
 * lock and reapplies the empty view. An invalidation resets the list. Both then redraw and request
 * a new layout.
 */
package unnamed;

import android.database.DataSetObserver;

import com.garvonia.HorizontalListView;

public class HorizontalListViewDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    public HorizontalListViewDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        synchronized (listView) {
            HorizontalListView.setDataChanged(listView, true);
        }
        listView.setEmptyView(listView.getEmptyView());
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        HorizontalListView.resetList(listView);
        listView.invalidate();
        listView.requestLayout();
    }
}
