/*
 * Shows a paged list of video search results and loads the next page whenever the user scrolls to
 * the end. onActivityCreated must run first: it creates the view model, the shared item list, the
 * adapter and the scroll listener that getData and setPage rely on, and then searches once if the
 * fragment was built with a non-empty query. Each request goes through SearchVideoViewModel, and
 * its reply is handled on the main thread. The fields page and data carry the current page and
 * query between the first load and later scroll loads.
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
import privilin.com.peipei.model.search.DataX
import privilin.com.peipei.model.search.SearchVideoBean
import privilin.com.peipei.ui.search.video.SearchResultVideoAdapter
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class SearchVideoFragment : BaseFragment() {

    private lateinit var viewModel: SearchVideoViewModel
    lateinit var mVideoAdapter: SearchResultVideoAdapter
    lateinit var multiTypeAdapter: MultiTypeAdapter
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Page that the next request asks for. It is read when the response arrives, so while it is 1
     * a response replaces the list rather than appending to it.
     */
    var page = 1
    /**
     * The adapter holds this same list instance, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    lateinit var item: MutableList<Any>
    var data = ""
    override fun setContentView(): Int = R.layout.search_video_fragment

    override fun lazyLoad() {
    }

    /**
     * Rewinds paging for a new query and clears the scroll listener's counters, so the end-of-list
     * trigger counts from scratch. It needs scrollListener, which is set only in
     * onActivityCreated.
     */
    fun setPage() {
        page = 1
        scrollListener.resetState()
    }

    companion object {
        /**
         * Stores the query under the key "content", which onActivityCreated reads to start the
         * first search.
         */
        fun newInstance(content: String) = SearchVideoFragment().apply {
            val bundle = Bundle()
            bundle.putString("content", content)
            arguments = bundle
        }

        fun newInstance() = SearchVideoFragment().apply { }

    }

    /**
     * Stores the query so scroll loads can reuse it. A response for page 1 clears the list first,
     * and later pages append. An error is printed, leaves the list unchanged and gives its page back.
     */
    fun getData(data: String) {
        this.data = data
        viewModel.searchVideo(data, "video", page).bindLifeCycle(this)
                .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<SearchVideoBean>, Throwable> {
                    override fun accept(response: PeiPeiResourceApiResponse<SearchVideoBean>?, e: Throwable?) {
                        response?.let {
                            if (page == 1) {
                                item.clear();
                            }
                            item.addAll(it.data.videos.data)
                            // Reassigns the same list object, so the adapter's items stay in step
                            // with item.
                            multiTypeAdapter.items = item
                            multiTypeAdapter.notifyDataSetChanged()
                        }
                        // a failed page is asked for again by the next scroll to the end
                        if (e != null && page > 1) { page--; scrollListener.resetState() }
                        // Errors on page 1 are only printed, and page stays at 1.
                        e?.printStackTrace()
                    }
                })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this)[SearchVideoViewModel::class.java]
        item = mutableListOf()
        multiTypeAdapter = MultiTypeAdapter(item)
        mVideoAdapter = SearchResultVideoAdapter(childFragmentManager)
        // Video hits arrive as DataX objects, so every row is bound by mVideoAdapter.
        multiTypeAdapter.register(DataX::class.java, mVideoAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_search_video).adapter = multiTypeAdapter

        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_search_video).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_search_video).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The listener's own page number is ignored; the fragment's page counter decides what
            // is fetched. For example, a second end-of-list after page 1 loads page 2.
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                page++
                getData(data)
            }
        }.apply { scrollListener = this })

        // A missing "content" key yields "", which skips the initial search.
        data = arguments?.getString("content", "").toString()
        if (!TextUtils.isEmpty(data)) {
            getData(data)
        }
    }

}
