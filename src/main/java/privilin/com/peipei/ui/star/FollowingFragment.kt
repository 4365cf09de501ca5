/*
 * Shows a paged list of followed users, either for the signed-in user (empty userId) or for the
 * user whose id arrives in the arguments. onActivityCreated builds the list, adapter and
 * endless-scroll listener. lazyLoad then fetches the first page, and each scroll to the end raises
 * mPage and fetches the next. Both fetch methods append rows to the shared item list on the main
 * thread, so they need item, multiTypeAdapter and scrollListener to be set up first.
 */
package privilin.com.peipei.ui.star

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.followingData.Data
import privilin.com.peipei.model.followingData.FollowingData
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener

class FollowingFragment : BaseFragment() {
    override fun setContentView(): Int {
        return R.layout.fragment_following
    }

    /**
     * Next page to request, starting at 1; onLoadMore moves it forward and a failed fetch moves it
     * back.
     */
    var mPage = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var mAdapter: FollowingAdapter
    /**
     * Shared with multiTypeAdapter; pages are appended and never replaced, so it holds every page
     * loaded so far.
     */
    lateinit var item: ArrayList<Any>
    lateinit var multiTypeAdapter: MultiTypeAdapter
    /**
     * Empty selects the signed-in user's list; otherwise it holds the id that lazyLoad reads from
     * the USERID argument.
     */
    var userId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    companion object {
        /**
         * An empty string selects the signed-in user's list.
         */
        fun newInstance(userId: String): FollowingFragment {
            val fragment = FollowingFragment()
            val bundle = Bundle()
            bundle.putString("USERID", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun lazyLoad() {
        // loaded once: showing the tab again must not append the same page again
        if (isLoad) return
        // arguments!! throws if the fragment was built without newInstance.
        userId = arguments!!.getString("USERID")
        if (TextUtils.isEmpty(userId)) {
            getData()
        } else {
            getOthersData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        item = ArrayList()
        mAdapter = FollowingAdapter()
        multiTypeAdapter = MultiTypeAdapter(item)
        // Only Data is registered, so every row in item is bound by FollowingAdapter.
        multiTypeAdapter.register(Data::class.java, mAdapter)
        val layoutManager = LinearLayoutManager(activity)
        this.requireView().findViewById<RecyclerView>(R.id.rv_following).layoutManager = layoutManager
        this.requireView().findViewById<RecyclerView>(R.id.rv_following).adapter = multiTypeAdapter
        // The listener is kept in scrollListener so that a failed fetch can call resetState on it.
        this.requireView().findViewById<RecyclerView>(R.id.rv_following).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The page number advances before the request is sent. A failed request gives it
                // back, so the next scroll to the end asks for that page again.
                mPage++
                if (TextUtils.isEmpty(userId)) {
                    getData()
                } else {
                    getOthersData()
                }
            }
        }.apply { scrollListener = this })
        super.onActivityCreated(savedInstanceState)
    }

    fun getData() {
        // The request runs on the io scheduler and the callback runs on the main thread, so item
        // and the adapter are only touched from the UI thread.
        Network.getPeipeiAuthApi().getFollowing(mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe({ response: PeiPeiResourceApiResponse<FollowingData>?, error: Throwable? ->
                    if (response != null) {
                        // Appends rather than replaces: page 1 with 20 rows followed by a page 2
                        // with 20 rows leaves 40 rows in item.
                        item.addAll(response.data.data)
                        multiTypeAdapter.items = item
                        multiTypeAdapter.notifyDataSetChanged()
                    }
                    // An error is logged, and the list keeps whatever it already showed.
                    if (error != null && mPage > 1) { mPage--; scrollListener.resetState() }
                    error?.printStackTrace()
                }
                )

    }

    fun getOthersData() {
        // Same flow as getData, but it asks for the following list of userId.
        Network.getPeipeiAuthApi().getOthersFollowing(userId, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this@FollowingFragment)
                .subscribe({ response: PeiPeiResourceApiResponse<FollowingData>?, error: Throwable? ->
                    if (response != null) {
                        item.addAll(response.data.data)
                        multiTypeAdapter.items = item
                        multiTypeAdapter.notifyDataSetChanged()
                    }
                    // Example: a scroll to the end moves mPage from 2 to 3. If that request fails,
                    // mPage drops back to 2 and resetState lets the listener fire again. A failure
                    // on page 1 leaves mPage at 1.
                    if (error != null && mPage > 1) { mPage--; scrollListener.resetState() }
                    error?.printStackTrace()
                }
                )
    }
}
