/*
 * Loads the "like" entries the user has received, one page at a time, into the list adapter shared
 * through BaseActivity. initData registers the StarBean binder, sets up a linear layout, attaches
 * a scroll listener whose onLoadMore raises mPage and calls getData, and then loads the first
 * page. getData sends the request on the io scheduler and handles the result on the main thread. A
 * successful page is appended to mBaseItem and the whole list is redrawn. A failed load after the
 * first page moves mPage back one step and resets the listener.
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
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.star.StarBean
import privilin.com.peipei.model.star.star
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class StarVideoNotificationtActivity : BaseActivity() {
    lateinit var mAdapter: StarVideoNotificationAdapter
    /**
     * The page number sent with every request; it starts at 1 and is only changed by load-more and
     * by the failure path.
     */
    var mPage: Int = 1
    /**
     * The failure path reads this field, so it must be set before any response arrives; the apply
     * below assigns it before the first getData call.
     */
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    override fun initData() {
        mAdapter = StarVideoNotificationAdapter()
        mBasemultiTypeAdapter.register(StarBean::class.java, mAdapter)
        val layoutManager = LinearLayoutManager(this)
        rv_content.layoutManager = layoutManager
        rv_content.adapter = mBasemultiTypeAdapter
        rv_content.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The page is raised before the request, so the first load-more asks for page 2.
                mPage += 1
                getData()
            }

        }.apply { scrollListener = this })
        getData()
    }

    fun getData() {
        Network.getPeipeiAuthApi().getStarsReceived("like", mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<star>, Throwable> {
                    // response is null when the request failed. In that case nothing is added, the stack
                    // trace is printed and the page is given back for the next scroll to the end.
                    override fun accept(response: PeiPeiResourceApiResponse<star>?, error: Throwable?) {
                        if (response != null) {
                            // addAll appends, so earlier pages stay in the list, and
                            // notifyDataSetChanged then rebinds every row, not just the new ones.
                            mBaseItem.addAll(response.data.data)
                            mBasemultiTypeAdapter.setItems(mBaseItem)
                            mBasemultiTypeAdapter.notifyDataSetChanged()
                        }
                        // For example, if page 3 fails, mPage drops back to 2 and the next
                        // load-more asks for page 3 again; the mPage > 1 check means a failed
                        // first page stays at 1.
                        if (error != null && mPage > 1) { mPage -= 1; scrollListener.resetState() }
                        error?.printStackTrace()
                    }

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
        // The title is a literal string here, not a string resource.
        tv_title.text = "赞"
        fl_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
    }

}
