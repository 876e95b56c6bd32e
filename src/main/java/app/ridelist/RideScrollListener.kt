/*
 * Asks the presenter for more rides when the list nears its end, but only while the page number
 * stays within the page count; for example, 120 records give ceil(2.4) = 3 pages.
 */
package app.ridelist

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.EndlessScrollListener
import kotlin.math.ceil

class RideScrollListener(private val fragment: RideListFragment, layoutManager: RecyclerView.LayoutManager?) : EndlessScrollListener(layoutManager as LinearLayoutManager) {

    override fun onLoadMore(page: Int) {
        // rides are paged by 50
        if (ceil(fragment.totalRecords / 50.0) >= page) {
            fragment.presenter.loadMoreRides()
        }
    }
}
