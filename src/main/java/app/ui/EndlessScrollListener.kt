/*
 * Asks for the next page when a linear list is scrolled near its end. A loading flag blocks
 * further requests until the adapter's item count grows past the last count seen.
 */
package app.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    /**
     * This starts true, so the first layout that has items is treated as a finished load instead
     * of setting off a request.
     */
    private var loading = true
    /**
     * Starts at 1 and is incremented before each call, so the first onLoadMore gets page 2.
     */
    private var currentPage = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = recyclerView.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }
        val visibleThreshold = 5
        // For example, with 20 items, 5 visible and the first visible at 10, 15 <= 15 requests the
        // next page. If that page adds no items, loading stays true and no further request is
        // made.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            currentPage++
            onLoadMore(currentPage)
            loading = true
        }

    }

    abstract fun onLoadMore(page: Int)

}
