/*
 * Shows a paged list of user search results and fetches more pages as the list is scrolled to its
 * end. onActivityCreated first reads the query argument, then builds the view model, the shared
 * item list, the adapter and the scroll listener, and finally searches once if the query is
 * non-empty. Later loads reuse the stored query with an incremented page. setPage and getData
 * depend on those fields, so they are usable only after onActivityCreated.
 */
package privilin.com.peipei.ui.search

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.functions.BiConsumer
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.search.Data
import privilin.com.peipei.model.search.SearchUserBean
import privilin.com.peipei.ui.search.user.SearchResultUserAdapter
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class UserResultFragment : BaseFragment() {

    private lateinit var viewModel: UserResultViewModel
    lateinit var searchResultUserAdapter: SearchResultUserAdapter
    lateinit var multiTypeAdapter: MultiTypeAdapter
    var data = ""
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Page for the next request. It is read when a response arrives, so 1 means that response
     * replaces the list.
     */
    var page = 1
    /**
     * The same list instance is given to the adapter, so changes here appear after
     * notifyDataSetChanged.
     */
    lateinit var item: MutableList<Any>

    /**
     * Restarts paging for a new query by going back to page 1 and resetting the scroll listener's
     * counters.
     */
    fun setPage(){
        page = 1
        scrollListener.resetState()
    }

    /**
     * Stores the query so scroll loads can reuse it. A response for page 1 clears the list first,
     * and later pages append. An error is printed and gives its page back.
     */
    fun getData(content: String) {
        data = content
        // The view model delivers on the main thread, so the list and adapter are changed there.
        viewModel.searchForUser(content, "user", page).bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<SearchUserBean>, Throwable> {
            override fun accept(response: PeiPeiResourceApiResponse<SearchUserBean>?, e: Throwable?) {
                response?.let {
                    if (page == 1) {
                        item.clear()
                    }
                    item.addAll(it.data.users.data)
                    multiTypeAdapter.items = item
                    multiTypeAdapter.notifyDataSetChanged()
                }
                // a failed page is asked for again by the next scroll to the end
                if (e != null && page > 1) { page--; scrollListener.resetState() }
                // A failure on page 1 is only printed and leaves page at 1.
                e?.printStackTrace()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(UserResultViewModel::class.java)
        // A missing "content" key gives "", so no initial search is made.
        data = arguments?.getString("content", "").toString()
        item = mutableListOf()
        multiTypeAdapter = MultiTypeAdapter(item)
        searchResultUserAdapter = SearchResultUserAdapter()
        // User hits arrive as Data objects, and each is bound by searchResultUserAdapter.
        multiTypeAdapter.register(Data::class.java, searchResultUserAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_search_user).adapter = multiTypeAdapter

        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_search_user).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_search_user).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The listener's page argument is unused; the fragment's own counter is advanced, so
            // after page 1 the next end-of-list fetches page 2.
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                page++
                getData(data)
            }
        }.apply { scrollListener = this })
        if (!TextUtils.isEmpty(data)) {
            getData(data)
        }
    }

    override fun lazyLoad() {
    }

    override fun setContentView(): Int = R.layout.user_result_fragment

    companion object {
        fun newInstance(content: String) = UserResultFragment().apply {
            val bundle = Bundle()
            bundle.putString("content", content)
            arguments = bundle
        }

        fun newInstance() = UserResultFragment().apply { }

    }
}
