/*
 * Shows the user's total reputation and a paged list of reputation records. initData starts two
 * independent requests, one for the profile total and one for page mPage of records, each run on
 * an IO thread, delivered on the main thread and bound to the activity lifecycle. initView sets up
 * the lateinit list, adapter and scroll listener, and getListData's callback relies on them.
 * Scrolling to the end advances mPage and fetches the next page. If a later page fails, the page
 * number is rolled back.
 */
package privilin.com.peipei.ui.reputation

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_reputation.*
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.reputation.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class ReputationActivity : BaseActivity() {

    @SuppressLint("CheckResult")
    override fun initData() {
        // Both requests run asynchronously, so their results can arrive in either order; each one
        // updates separate views.
        getReputationData()
        getListData()
    }

    lateinit var mAdapter: ReputationAdapter
    lateinit var items: ArrayList<Any>
    lateinit var multiTypeAdapter: MultiTypeAdapter

    override fun initView() {
        items = arrayListOf()
        mAdapter = ReputationAdapter()
        multiTypeAdapter = MultiTypeAdapter(items)
        // Only Data is registered, so every element added to items must be a Data.
        multiTypeAdapter.register(Data::class.java, mAdapter)
        val layoutManager = LinearLayoutManager(this)
        rv_reputation.layoutManager = layoutManager
        // onLoadMore ignores its page argument and counts pages itself in mPage, which getListData
        // reads for the request.
        rv_reputation.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                mPage += 1
                getListData()
            }
        }.apply { scrollListener = this })
        rv_reputation.adapter = multiTypeAdapter
    }

    /**
     * Starts at the first page. The rollback guard keeps it at 1 or above: if page 3 fails, mPage
     * returns to 2 and the next onLoadMore asks for 3 again.
     */
    var mPage: Int = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    @SuppressLint("CheckResult")
    fun getReputationData() {
        Network.getPeipeiAuthApi()
                .getMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { resource, throwable ->
                    if (resource != null) {
                        tv_reputation.text = resource.data.reputation.toString()
                    }
                    throwable?.printStackTrace()
                })
    }

    @SuppressLint("CheckResult")
    fun getListData() {
        Network.getPeipeiAuthApi()
                .getReputations(mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { resource, throwable ->
                    if (resource != null) {
                        // Each page is appended to the same list and the list is never cleared, so
                        // rows accumulate in load order.
                        items.addAll(resource.data.data)
                        multiTypeAdapter.items = items
                        // Refreshes every row instead of only the inserted range.
                        multiTypeAdapter.notifyDataSetChanged()
                    }
                    // a failed page is asked for again by the next scroll to the end
                    if (throwable != null && mPage > 1) { mPage -= 1; scrollListener.resetState() }
                    throwable?.printStackTrace()
                })
    }

    override fun initToolBar() {
        fl_back.setOnClickListener {
            finish()
        }
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    override fun initLayout(): Int = R.layout.activity_reputation
}
