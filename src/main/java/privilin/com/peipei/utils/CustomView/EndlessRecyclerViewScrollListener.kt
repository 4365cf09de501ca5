package privilin.com.peipei.utils.CustomView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore(page, total) once each time the list is scrolled to within a few rows of its
 * end, with the next page number. A shrinking list (a reload) starts the count again.
 */
abstract class EndlessRecyclerViewScrollListener private constructor(
    private val layoutManager: LinearLayoutManager,
    spans: Int
) : RecyclerView.OnScrollListener() {

    private val visibleThreshold = 5 * spans
    private var currentPage = 1
    private var previousTotalItemCount = 0
    private var loading = true

    constructor(layoutManager: LinearLayoutManager) : this(layoutManager, 1)
    constructor(layoutManager: GridLayoutManager) : this(layoutManager, layoutManager.spanCount)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1
            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) loading = true
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount)
            loading = true
        }
    }

    /**
     * Starts the count again, for a list that a new query will refill, or after a failed page, so
     * that the next scroll to the end asks for it again.
     */
    fun resetState() {
        currentPage = 1
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
