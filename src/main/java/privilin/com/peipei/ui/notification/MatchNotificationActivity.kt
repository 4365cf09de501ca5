/*
 * Shows a paged list of "like" match notifications and lets the user delete one after confirming.
 * initData registers MatchNotificationAdapter for DataX items in the shared mBasemultiTypeAdapter,
 * attaches a linear layout and an endless-scroll listener, and loads the first page. Each
 * load-more raises mPage and calls getData, which appends the returned items to mBaseItem. A long
 * press on a row opens a confirm dialog, and deleteData removes the row only after the server
 * answers. mBaseItem and mPage are shared state that both request callbacks change on the main
 * thread.
 */
package privilin.com.peipei.ui.notification

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.notification.DataX
import privilin.com.peipei.model.notification.MatchNotfication
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.ToastUtil

class MatchNotificationActivity : BaseActivity() {

    /**
     * One-based page number sent to getMatchReminds. It is raised before each load-more, and after
     * a failed later page it is lowered again so the same page can be requested.
     */
    var mPage = 1
    /**
     * Kept so that getData's error path can call resetState, which lets the scroll listener
     * trigger the same load again.
     */
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var mAdapter: MatchNotificationAdapter

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "配对消息"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun initLayout(): Int {
        return R.layout.activity_match_notification
    }

    override fun initView() {

    }

    override fun initData() {
        mAdapter = MatchNotificationAdapter()
        // The adapter reports the long-pressed row's position and id. The positive button passes
        // both to deleteData, while the negative button only dismisses the dialog.
        mAdapter.interfaceDelete = object :MatchNotificationAdapter.longclickDelete{
            override fun delete(position:Int ,id: String) {
                val dialog = AlertDialog.Builder(this@MatchNotificationActivity)
                    .setMessage("是否删除该消息？")
                    .setPositiveButton("确定", DialogInterface.OnClickListener { di, _ ->
                        deleteData(position,id)
                        di?.dismiss()
                    })
                    .setNegativeButton("取消", DialogInterface.OnClickListener { di, _ ->
                        di?.dismiss()
                    }).create()
                // AlertDialog creates its buttons only when it is shown, so getButton must come
                // after show(); before that it would return null.
                dialog.show()
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                this@MatchNotificationActivity.resources.getColor(R.color.theme_text_color))
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this@MatchNotificationActivity.resources.getColor(
                    R.color.theme_text_color))

            }
        }
        findViewById<RecyclerView>(R.id.rv_match).adapter = mBasemultiTypeAdapter
        var mLayoutManager = LinearLayoutManager(this)
        // Rows whose item class is DataX are bound by mAdapter, so the DataX items in
        // response.data.data are drawn by it.
        mBasemultiTypeAdapter.register(DataX::class.java, mAdapter)
        findViewById<RecyclerView>(R.id.rv_match).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_match).addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int
            ) {
                // The listener's own page argument is ignored. For example, the first load-more
                // requests page 2 and the next requests page 3, both taken from mPage.
                mPage += 1
                getData()
            }
        }.apply { scrollListener = this })
        // Requests page 1; later pages are loaded only through the scroll listener.
        getData()
    }

    /**
     * Uses the position captured when the row was long-pressed. When a response arrives, that one
     * entry is removed from mBaseItem and notifyItemRangeRemoved(position, 1) animates just that
     * row away. On error a toast shows the message and nothing is removed.
     */
    fun deleteData(position: Int,id:String) {
        Network.getPeipeiAuthApi()
            .deleteNotificationMatch(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object :BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable>{
                // With this subscribe form exactly one argument is non-null: the response on
                // success, or e on failure.
                override fun accept(response: PeiPeiResourceApiResponse<Any>?, e: Throwable?) {
                    if (response != null){
                        mBaseItem.removeAt(position)
                        mBasemultiTypeAdapter.notifyItemRangeRemoved(position,1)
                    }
                    if (e != null){
                        ToastUtil.show(this@MatchNotificationActivity, HttpExceptionMessageBodyUtil.getErrorMessage(
                            e
                        ))
                        e.printStackTrace()
                    }
                }
            })
    }

    fun getData() {
        Network.getPeipeiAuthApi()
            .getMatchReminds("like",mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<MatchNotfication>, Throwable> {
                override fun accept(response: PeiPeiResourceApiResponse<MatchNotfication>?, e: Throwable?) {
                    if (response != null) {
                        // The new page is appended after the existing rows. For example, a 10-item
                        // page 1 followed by a 10-item page 2 gives 20 rows. The whole list is
                        // then set again and redrawn.
                        mBaseItem.addAll(response.data.data)
                        mBasemultiTypeAdapter.setItems(mBaseItem)
                        mBasemultiTypeAdapter.notifyDataSetChanged()
                    }
                    // On page 1 nothing is given back: mPage stays 1 and the scroll listener is
                    // not reset.
                    if (e != null) {
                        // On failure, the error text from HttpExceptionMessageBodyUtil is shown as
                        // a toast, the list is left unchanged and the page is given back.
                        if (mPage > 1) { mPage -= 1; scrollListener.resetState() }
                        ToastUtil.show(this@MatchNotificationActivity, HttpExceptionMessageBodyUtil.getErrorMessage(
                            e
                        ))
                        e.printStackTrace()
                    }
                }
            })
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

}
