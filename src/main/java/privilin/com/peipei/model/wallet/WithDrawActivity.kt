/*
 * Shows a paged list of withdrawal records loaded from the auth API. initData registers
 * WithdrawAdapter for Withdraw items, attaches an endless scroll listener that advances page, and
 * loads the first page. Pull-to-refresh resets page to 1 and reloads. getData clears the shared
 * mBaseItem list on page 1 or appends to it on later pages, then hands the list to
 * mBasemultiTypeAdapter.
 */
package privilin.com.peipei.model.wallet

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bill_history.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class WithDrawActivity : BaseActivity() {


    override fun initLayout(): Int {
        return R.layout.activity_bill_history
    }

    override fun initView() {
        sw_bill.setOnRefreshListener {
            page = 1
            getData()
        }
    }

    override fun widgetClick(view: View) {

    }

    override fun initData() {

        val balanceHistoryAdapter = WithdrawAdapter()
        rv_content.adapter = mBasemultiTypeAdapter
        // Each Withdraw row in the list is bound by this WithdrawAdapter instance.
        mBasemultiTypeAdapter.register(Withdraw::class.java, balanceHistoryAdapter)

        val linearLayoutManager = LinearLayoutManager(this)
        rv_content.layoutManager = linearLayoutManager
        rv_content.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                // Triggered only when new data needs to be appended to the list
                page += 1
                getData()
            }
        }.apply { scrollListener = this })
        // Initial load of page 1.
        getData()

    }

    /**
     * 1-based page number shared by refresh, load-more and getData; for example, after two
     * load-mores it is 3.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    fun getData() {


        Network.getPeipeiAuthApi().getWithdrawals(page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe { response, error ->
                    response?.apply {
                        sw_bill.isRefreshing = false
                        // On page 1 the old rows are dropped, so a refresh replaces the list
                        // instead of duplicating it, while later pages append.
                        if (page == 1) mBaseItem.clear()
                        mBaseItem.addAll(response.data)
                        mBasemultiTypeAdapter.items = mBaseItem
                        mBasemultiTypeAdapter.notifyDataSetChanged()
                    }
                    error?.apply {
                        // The spinner is stopped on failure too, so pull-to-refresh does not stay
                        // stuck.
                        sw_bill.isRefreshing = false
                        // a failed page is asked for again by the next load-more
                        if (page > 1) { page -= 1; scrollListener.resetState() }
                        error.printStackTrace()
                    }
                }
    }

    override fun initToolBar() {
        tv_title.text = "提现记录"
        fl_back.setOnClickListener { finish() }
    }

    override fun releaseResource() {
    }


}
