/*
 * Shows the user's blacklist as a paged, endlessly scrolling list and lets entries be removed.
 * initData builds a MultiTypeAdapter over the shared items list with BlackListAdapter bound to
 * Data rows, then loads the first page. From then on, the scroll listener bumps page and calls
 * getData, which appends each page's rows on the main thread. A remove tap reaches unBlockUser
 * through the binder's listener. On success, the list is cleared and refetched from page 1, so
 * each fetch reads whatever page holds at that moment.
 */
package privilin.com.peipei.ui.blacklist

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_black_list.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.blacklist.BlackListData
import privilin.com.peipei.model.blacklist.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class BlackListActivity : BaseActivity() {
    lateinit var typeName: String
    lateinit var path: String
    /**
     * The next page to request. It starts at 1, is incremented before each load-more fetch and is
     * set back to 1 after an unblock.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * The backing list handed to the MultiTypeAdapter; every page's rows are appended to it in
     * arrival order.
     */
    lateinit var items: ArrayList<Any>
    lateinit var mBlackAdapter: BlackListAdapter
    lateinit var mAdapter: MultiTypeAdapter
    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "黑名单管理"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_black_list
    }

    override fun initData() {
        items = ArrayList()
        mBlackAdapter = BlackListAdapter()
        // Remove taps from a row land here and go straight to the unblock request.
        mBlackAdapter.listener = object : BlackListAdapter.onRemoveListener {
            override fun remove(uId: String) {
                unBlockUser(uId)
            }
        }
        mAdapter = MultiTypeAdapter(items)
        mAdapter.register(Data::class.java, mBlackAdapter)
        rv_black_list.adapter = mAdapter
        var layoutManager = LinearLayoutManager(this)
        rv_black_list.layoutManager = layoutManager
        rv_black_list.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The activity keeps its own page count instead of using mpage, so page alone decides
            // which page getData asks for.
            override fun onLoadMore(mpage: Int, totalItemsCount: Int) {
                page++
                getData()
            }

        }.apply { scrollListener = this })
        getData()
    }

    fun getData() {
        var observable = Network.getPeipeiAuthApi().getMyBlackLists(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<BlackListData>, Throwable> {
            override fun accept(response: PeiPeiResourceApiResponse<BlackListData>?, e: Throwable?) {
                // A failed call logs here, items stays as it was and the page is given back.
                if (response != null) {
                    items.addAll(response.data.data)
                    // This hands the adapter the same list it was built with, and
                    // notifyDataSetChanged then redraws every row, not only the new ones.
                    mAdapter.items = items
                    mAdapter.notifyDataSetChanged()
                }
                if (e != null) {
                    // Page 1 is never decremented, so a failed first load stays at 1; resetState
                    // lets the scroll listener fire again for the same page.
                    if (page > 1) { page--; scrollListener.resetState() }
                    e.printStackTrace()
                }
            }

        })
    }

    fun unBlockUser(id: String) {
        var observable = Network.getPeipeiAuthApi().unBlockUser(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        observable.bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> {
            override fun accept(response: PeiPeiResourceApiResponse<Any>?, e: Throwable?) {
                // A non-null response counts as success; its body is not inspected.
                if (response != null) {
                    // reload the list from the first page; the list is told it is empty until then
                    items.clear()
                    mAdapter.notifyDataSetChanged()
                    page = 1
                    getData()
                }
                if (e != null) {
                    e.printStackTrace()
                    // The raw exception text is shown to the user as the failure message.
                    ToastUtil.showToast(this@BlackListActivity, e.toString())
                }
            }

        })
    }

    /**
     * Points the back button at widgetClick. initToolBar also sets a listener on it, and whichever
     * runs later replaces the other, but both end in finish().
     */
    override fun initView() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener(this)
    }

    override fun releaseResource() {

    }

    override fun widgetClick(view: View) {
        when (view.id) {
            R.id.fl_back -> {
                finish()
            }
        }
    }
}
