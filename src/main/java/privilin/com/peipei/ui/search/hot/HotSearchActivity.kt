/*
 * Loads hot-search videos from getHotSearch one page at a time and keeps every page in mBaseItem,
 * which the multi-type adapter from BaseActivity draws with HotSearchAdapter. initData wires up
 * the list and loads page 1. Each time the endless scroll listener reports the bottom, mPage goes
 * up before the next request is made. A failed request for a later page rolls mPage back and
 * resets the listener so that scrolling can try again.
 */
package privilin.com.peipei.ui.search.hot

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_star_list.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.HomeVideoBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.search.HotSearchAdapter
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

/** The hot-search ranking of videos, a page at a time; the first three rows wear crowns. */
class HotSearchActivity : BaseActivity() {
    /**
     * The page the next request asks for. It starts at 1, rises by one on each load-more and falls
     * back by one when that load fails.
     */
    var mPage: Int = 1
    /**
     * Kept so that the error path can call resetState on the same listener the list uses.
     */
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    override fun initData() {
        // Registering HomeVideoBean binds every row to HotSearchAdapter.
        mBasemultiTypeAdapter.register(HomeVideoBean::class.java, HotSearchAdapter())
        val layoutManager = LinearLayoutManager(this)
        rv_content.layoutManager = layoutManager
        rv_content.adapter = mBasemultiTypeAdapter
        rv_content.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // mPage rises before getData, so the first time the bottom is reached the request
                // asks for page 2.
                mPage += 1
                getData()
            }
        }.apply { scrollListener = this })
        getData()
    }

    fun getData() {
        // The request runs on the io scheduler and delivers on the main thread, bound to this
        // activity by bindLifeCycle.
        Network.getPeipeiAuthApi().getHotSearch(mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<List<HomeVideoBean>>, Throwable> { response, e ->
                if (response != null) {
                    // Pages are appended and never replace earlier ones, so the list holds page 1,
                    // then 2, then 3. setItems and notifyDataSetChanged then redraw the whole
                    // list.
                    mBaseItem.addAll(response.data)
                    mBasemultiTypeAdapter.setItems(mBaseItem)
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                }
                // If page 3 fails, mPage goes back to 2 and the listener is reset so it can report
                // the bottom again; that raises mPage to 3 and asks for the same page once more.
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
        tv_title.text = "热搜榜"
        fl_back.setOnClickListener { finish() }
    }
}
