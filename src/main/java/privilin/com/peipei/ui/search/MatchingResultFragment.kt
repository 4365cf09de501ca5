/*
 * Shows paged "game_card" search results for one query in a list. The query comes either from the
 * "content" argument when the fragment is created or from a host calling getMatchData. The page
 * field drives the paging: page 1 replaces the list, later pages append to it. The endless-scroll
 * listener increments page and reloads using the stored query. setPage resets paging for a new
 * search. onActivityCreated must run before getMatchData or setPage, because both use fields it
 * initialises.
 */
package privilin.com.peipei.ui.search

import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.search.DataXX
import privilin.com.peipei.model.search.SearchMatchBean
import privilin.com.peipei.ui.search.match.SearchMactchAdapter
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class MatchingResultFragment :BaseFragment() {
    companion object {
        /**
         * The query is stored under "content" so that onActivityCreated can start the first
         * search.
         */
        fun newInstance(content:String):MatchingResultFragment{
            val fragment = MatchingResultFragment()
            val  bundle = Bundle()
            bundle.putString("content",content)
            fragment.arguments=bundle
            return fragment
        }
        /**
         * Without arguments, no search runs until getMatchData is called.
         */
        fun newInstance():MatchingResultFragment{
            return MatchingResultFragment()
        }
    }
    /**
     * The same list instance backs multiTypeAdapter and is changed in place.
     */
    lateinit var item: MutableList<Any>
    lateinit var searchMactchAdapter: SearchMactchAdapter
    lateinit var multiTypeAdapter: MultiTypeAdapter
    private lateinit var viewModel: MatchingResultViewModel
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * The page number that the next request asks for; it starts at 1.
     */
    var  page=1
    /**
     * The last query, reused by loads that scrolling triggers.
     */
    var  data= ""
    /**
     * Requests the current page for the query; callers set page first, so setPage followed by
     * getMatchData("x") asks for page 1.
     */
    fun getMatchData(data:String){
           this.data=data
        viewModel.searchMatch(data, "game_card",page)
            .bindLifeCycle(this)
            .subscribe { response: PeiPeiResourceApiResponse<SearchMatchBean>?, e: Throwable? ->
                if (response != null) {
                    // Example: if page 2 returns 10 rows on top of 20 existing rows, the list
                    // grows to 30; a page-1 result replaces all rows instead.
                    if (page==1){
                        item.clear()
                    }
                    item.addAll(response.data.game_cards.data)
                    multiTypeAdapter.setItems(item)
                    multiTypeAdapter.notifyDataSetChanged()

                }
                // On failure the list keeps its current rows, and a failed page is asked for
                // again by the next scroll to the end.
                if (e != null) {
                    // Example: if page 3 fails, page drops back to 2 and resetState lets the
                    // listener fire again, so the next onLoadMore increments page to 3 again.
                    if (page > 1) { page--; scrollListener.resetState() }
                    e.printStackTrace()
                }
            }

    }
    /**
     * Call this before searching for a new query, so the first response replaces the old rows and
     * scrolling starts over.
     */
    fun setPage(){
        page=1
        scrollListener.resetState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MatchingResultViewModel::class.java)
        item= ArrayList()
        multiTypeAdapter = MultiTypeAdapter(item)
        searchMactchAdapter = SearchMactchAdapter(childFragmentManager)
        // Rows are rendered only for DataXX, the element type of the response list.
        multiTypeAdapter.register(DataXX::class.java,searchMactchAdapter)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_match).layoutManager=layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_match).adapter=multiTypeAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_match).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager){
            // mpage is ignored; the fragment's own page counter decides what to load.
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                page++
                getMatchData(data)
            }

        }.apply { scrollListener = this })
        // A missing argument becomes an empty string, which skips the initial search.
        data = arguments?.getString("content","") ?: ""
        if (!TextUtils.isEmpty(data)){
            getMatchData(data)
        }

    }

    /**
     * Nothing is loaded here; loading happens in onActivityCreated and getMatchData.
     */
    override fun lazyLoad() {

    }

    /**
     * This layout must contain rv_match, which onActivityCreated looks up.
     */
    override fun setContentView():Int = R.layout.matching_result_fragment

}
