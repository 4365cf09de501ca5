/*
 * Shows a paged list of bill records in a RecyclerView, keeping only deposit entries. The list and
 * multitype adapter both come from the base class. initData registers BillAdapter for Deposit,
 * attaches an endless-scroll listener and loads the first page, and swipe-to-refresh goes back to
 * page 1. Every load goes through getData, which reads the shared page field, fetches off the main
 * thread and updates the list on it.
 */
package privilin.com.peipei.model.wallet

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_bill_history.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class BillHistoryActivity : BaseActivity() {

    /**
     * The page getData asks for next: scrolling raises it, refresh sets it to 1, and a failed
     * later page lowers it again.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    override fun initData() {
        val adapter = BillAdapter()
        rv_content.adapter = mBasemultiTypeAdapter
        mBasemultiTypeAdapter.register(Deposit::class.java, adapter)
        val layoutManager = LinearLayoutManager(this)
        rv_content.layoutManager = layoutManager
        rv_content.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The listener's own page number is ignored, and page is bumped here instead.
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                page++
                getData()
            }
        }.apply { scrollListener = this })
        getData()
    }

    override fun initView() {
        sw_bill.setOnRefreshListener {
            page = 1
            getData()
        }
    }

    fun getData() {
        // The request is bound to this activity's lifecycle. Results and errors arrive in one
        // BiConsumer, so each branch checks its own argument for null.
        Network.getPeipeiAuthApi()
            .getBills(page = page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(
            BiConsumer<PeiPeiResourceApiResponse<List<Deposit>>, Throwable?> { t1, t2 ->
                if (t1 != null) {
                    sw_bill.isRefreshing = false
                    // later pages are appended to the ones already shown
                    if (page == 1)
                        mBaseItem.clear()
                    for (i in 0 until t1.data.size) {
                        // A page holding no deposits adds nothing, though page still moves on.
                        if (t1.data[i].type == "deposit")
                            mBaseItem.add(t1.data[i])
                    }
                    // The whole shared list is handed back and redrawn, not just the appended
                    // range.
                    mBasemultiTypeAdapter.items = mBaseItem
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                }
                if (t2 != null) {
                    sw_bill.isRefreshing = false
                    // a failed page is asked for again by the next scroll to the end
                    if (page > 1) { page--; scrollListener.resetState() }
                    t2.printStackTrace()
                }

            })
    }

    override fun initLayout(): Int = R.layout.activity_bill_history

    override fun initToolBar() {
        tv_title.text = "账单"
        fl_back.setOnClickListener { finish() }
    }

    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {
    }


}
