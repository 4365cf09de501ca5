/*
 * Fetches pages of "like" video reminders from the network and shows them in a list that requests
 * the next page as the user scrolls near its end. initData wires the adapter, layout manager and
 * scroll listener, then loads page 1, and each later page comes through onLoadMore into getData.
 * The page counter mPage and the base class's item list mBaseItem are the state every fetch
 * touches, and results are appended on the main thread.
 */
package privilin.com.peipei.ui.notification

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_star_comment_notification.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.notification.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class StarCommentNotification : BaseActivity() {
    lateinit var mAdapter: CommentNotificationAdapter
    /**
     * The page to request next. It starts at 1, is raised before each load-more and is lowered
     * again when that load fails.
     */
    var mPage = 1
    /**
     * Kept so that getData can call resetState after a failed page, which lets the listener fire
     * onLoadMore again.
     */
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    override fun initLayout(): Int = R.layout.activity_star_comment_notification

    override fun initData() {
        mAdapter = CommentNotificationAdapter()
        // The list is driven by the base class's multi-type adapter, and Data rows are bound by
        // mAdapter once registered.
        rv_comment_star.adapter = mBasemultiTypeAdapter
        mBasemultiTypeAdapter.register(Data::class.java, mAdapter)
        val mLayoutManager = LinearLayoutManager(this)
        rv_comment_star.layoutManager = mLayoutManager
        rv_comment_star.addOnScrollListener( object : EndlessRecyclerViewScrollListener(mLayoutManager){
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Raised before fetching so the request asks for the page after the last one
                // loaded, for example 2 after the first page.
                mPage += 1
                getData()
            }

        }.apply { scrollListener = this })
        // The first load uses mPage 1, and later pages arrive only through scrolling.
        getData()

    }

    fun getData() {
        // The request runs on the io scheduler, delivers on the main thread, and is bound to this
        // activity's lifecycle.
        Network.getPeipeiAuthApi().getVideoReminds("like",mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, e ->
                response?.let {notification ->
                    mBaseItem.addAll(notification.data.data)
                    // Results are appended rather than replaced, so page 2 lands below page 1, and
                    // the whole list is then rebound.
                    mBasemultiTypeAdapter.items = mBaseItem
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                }

                // Errors are logged, and a failed page is asked for again by the next scroll to the end.
                if (e != null && mPage > 1) { mPage -= 1; scrollListener.resetState() }
                e?.printStackTrace()
            }
    }

    override fun initView() {
    }

    override fun initToolBar() {
        tv_title.text = "评论和@"
        fl_back.setOnClickListener { finish() }

    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }
}
