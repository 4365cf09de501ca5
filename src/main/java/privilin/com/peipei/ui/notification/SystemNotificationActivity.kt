/*
 * Messages come from getSystemMessage a page at a time and are appended to the base class's
 * mBaseItem, which is handed back to the shared multitype adapter before a full redraw. initData
 * registers the row binder, attaches the endless scroll listener and asks for the first page; each
 * load-more raises mPage first. A failed page after the first steps mPage back and resets the
 * listener, so the next scroll asks for that page again.
 */
package privilin.com.peipei.ui.notification

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_star_list.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.message.SystemMessage
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

/** System messages, a page at a time. */
class SystemNotificationActivity : BaseActivity() {
    /**
     * 1-based number sent with the next request.
     */
    var mPage: Int = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    override fun initData() {
        mBasemultiTypeAdapter.register(SystemMessage::class.java, SystemNotificationAdapter())
        val layoutManager = LinearLayoutManager(this)
        rv_content.layoutManager = layoutManager
        rv_content.adapter = mBasemultiTypeAdapter
        rv_content.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                mPage += 1
                getData()
            }
        }.apply { scrollListener = this })
        getData()
    }

    fun getData() {
        Network.getPeipeiAuthApi().getSystemMessage(mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<NormalDataBean<List<SystemMessage>>>, Throwable> { response, error ->
                if (response != null) {
                    // Always appends; nothing here goes back to page 1, so the list is never
                    // cleared.
                    mBaseItem.addAll(response.data.data)
                    mBasemultiTypeAdapter.setItems(mBaseItem)
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                }
                // A failure on page 1 leaves mPage at 1 and does not reset the listener.
                if (error != null && mPage > 1) { mPage -= 1; scrollListener.resetState() }
                error?.printStackTrace()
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
        tv_title.text = "系统消息"
        fl_back.setOnClickListener { finish() }
    }
}
