/*
 * Shows a paged list of received gifts, loaded one page at a time from the authenticated API.
 * initData registers GiftsBillAdapter for Data items, sets a linear layout manager, and adds an
 * endless-scroll listener that increments page and calls getData. It then loads the first page.
 * getData fetches on the io scheduler, delivers on the main thread bound to the activity
 * lifecycle, and appends each page to the shared mBaseItem list before resetting and refreshing
 * the adapter.
 */
package privilin.com.peipei.ui.gift

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_gifts.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.gift.Data
import privilin.com.peipei.model.gift.GiftList
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class GiftsActivity : BaseActivity() {
    override fun releaseResource() {

    }

    override fun initView() {
    }

    override fun widgetClick(view: View) {
    }

    override fun initToolBar() {
        tv_title.text = "账单"
        fl_back.setOnClickListener {
            finish()
        }

    }

    override fun initData() {
        rv_gifts.adapter = mBasemultiTypeAdapter
        mBasemultiTypeAdapter.register(Data::class.java, GiftsBillAdapter())
        var llm = LinearLayoutManager(this)
        rv_gifts.layoutManager = llm

        // The listener is stored in scrollListener through apply so that getData can reset its
        // loading state after a page fails.
        rv_gifts.addOnScrollListener(object : EndlessRecyclerViewScrollListener(llm) {
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                // The listener's own mpage argument is ignored and page is the only counter:
                // initData loads page 1, and the first scroll to the end requests page 2.
                page++
                getData()
            }
        }.apply { scrollListener = this })

        getData()
    }

    /**
     * Starts at 1 and grows by one on each load-more.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    fun getData() {
        Network.getPeipeiAuthApi()
            .run {
                getMyGifts(page)
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(
                BiConsumer <PeiPeiResourceApiResponse<GiftList>, Throwable> {
                        t1, t2 -> t1?.let {
                    // Items are appended, not replaced, so after pages 1 and 2 load, mBaseItem
                    // holds both pages in order.
                    mBaseItem.addAll(t1.data.gifts.data)
                    mBasemultiTypeAdapter.setItems(mBaseItem)
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                }
                // Errors are printed and the list is left as it was; a failed page is asked for
                // again by the next scroll to the end.
                if (t2 != null && page > 1) { page--; scrollListener.resetState() }
                t2?.run { printStackTrace() }
            })
    }

    override fun initLayout(): Int {
        return R.layout.activity_gifts
    }

}
