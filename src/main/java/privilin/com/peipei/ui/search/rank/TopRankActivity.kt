/*
 * Uses the activity_star_list layout and BaseActivity's multi-type adapter, with every row a
 * ReputationRank drawn by TopUserAdapter. The "TITLE" extra both fills the toolbar and chooses
 * which TopRankViewModel request getData makes. A missing extra reads as "" and so falls through
 * to the reputation request. Results pile up in mBaseItem. Only the reputation title adds the
 * endless scroll listener, so only that list ever raises mPage.
 */
package privilin.com.peipei.ui.search.rank

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.Single
import io.reactivex.functions.BiConsumer
import kotlinx.android.synthetic.main.activity_star_list.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.ranks.ReputationRank
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

/**
 * One of the three rankings, chosen by the "TITLE" extra: 最强礼物榜 (gifts), 最强匹配榜 (matches) or
 * 最强人气榜 (reputation, the only one that pages).
 */
class TopRankActivity : BaseActivity() {
    /**
     * Set in initData before the first getData call, which reads it.
     */
    lateinit var viewModel: TopRankViewModel
    /**
     * Passed only to getReputations, so it stays 1 for the gift and match lists.
     */
    var mPage: Int = 1
    /**
     * Assigned only for the reputation list. The error path touches it only when mPage is above 1,
     * which only this listener can cause.
     */
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    override fun initData() {
        viewModel = ViewModelProviders.of(this).get(TopRankViewModel::class.java)
        mBasemultiTypeAdapter.register(ReputationRank::class.java, TopUserAdapter())
        val layoutManager = LinearLayoutManager(this)
        rv_content.layoutManager = layoutManager
        rv_content.adapter = mBasemultiTypeAdapter
        if (rankTitle() == "最强人气榜") {
            rv_content.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    mPage += 1
                    getData()
                }
            }.apply { scrollListener = this })
        }
        getData()
    }

    private fun rankTitle(): String = intent.getStringExtra("TITLE") ?: ""

    fun getData() {
        // The choice is made again on every call. mPage matters only in the else branch.
        val request: Single<PeiPeiResourceApiResponse<List<ReputationRank>>> = when (rankTitle()) {
            "最强礼物榜" -> viewModel.getBillionairesRank()
            "最强匹配榜" -> viewModel.getMatchRank()
            else -> viewModel.getReputations(mPage)
        }
        // No schedulers are set here, so the threads the response arrives on are those of the
        // Single the view model returns.
        request.bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<List<ReputationRank>>, Throwable> { response, e ->
                if (response != null) {
                    // For the reputation list, page 2 is appended after page 1. The other two
                    // lists load once.
                    mBaseItem.addAll(response.data)
                    mBasemultiTypeAdapter.setItems(mBaseItem)
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                }
                // A failed later page puts mPage back, e.g. 3 to 2, and resets the listener so the
                // next bottom reach asks for page 3 again.
                if (e != null && mPage > 1) { mPage -= 1; scrollListener.resetState() }
                e?.printStackTrace()
            })
    }

    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {
    }

    override fun initView() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_star_list
    }

    override fun initToolBar() {
        tv_title.text = rankTitle()
        fl_back.setOnClickListener { finish() }
    }
}
