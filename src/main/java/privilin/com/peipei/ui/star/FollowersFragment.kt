/*
 * Shows a paged list of followers, either the signed-in user's or, when a user id is passed in,
 * another user's. newInstance stores the id in the arguments, and lazyLoad reads it to choose an
 * endpoint and fetch page 1. onActivityCreated wires the RecyclerView to a MultiTypeAdapter over
 * the shared item list and adds an endless-scroll listener that raises mPage and fetches the next
 * page. Both fetch methods append results to item on the main thread and, on a failed later page,
 * step mPage back so the same page can be requested again.
 */
package privilin.com.peipei.ui.star

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_followers.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.followers.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import me.drakeet.multitype.MultiTypeAdapter

class FollowersFragment: BaseFragment() {

    lateinit var multiTypeAdapter: MultiTypeAdapter
    lateinit var item: ArrayList<Any>
    var mPage = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var mAdapter: FollowersAdapter
    var userId = ""
    
    override fun setContentView(): Int {
        return R.layout.fragment_followers
    }

    override fun lazyLoad() {
        // loaded once: showing the tab again must not append the same page again
        if (isLoad) return
        // Requires arguments holding "USERID", as newInstance sets them. An empty id selects the
        // signed-in user's list, and any other value selects that user's list.
        userId = arguments!!.getString("USERID")
        if (TextUtils.isEmpty(userId)){
            getData()
        }else{
            getOthersData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.e("EEEEEEE","onActivityCreated====")
        // getData and getOthersData read item, multiTypeAdapter and scrollListener, so this setup
        // must run before either is called.
        item = ArrayList()
        multiTypeAdapter = MultiTypeAdapter(item)
        mAdapter = FollowersAdapter()
        multiTypeAdapter.register(Data::class.java,mAdapter)
        val linearLayoutManager = LinearLayoutManager(activity)
        rv_followers.layoutManager = linearLayoutManager
        rv_followers.adapter = multiTypeAdapter
        rv_followers.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The listener's own page argument is ignored; mPage is raised before the request
                // and lowered again if it fails.
                mPage++
                if (TextUtils.isEmpty(userId)){
                    getData()
                }else{
                    getOthersData()
                }
            }
        }.apply { scrollListener = this })
        super.onActivityCreated(savedInstanceState)
    }


    companion object{
        fun newInstance(userId: String): FollowersFragment{
            val followersFragment = FollowersFragment()
            val bundle = Bundle()
            bundle.putString("USERID", userId)
            followersFragment.arguments = bundle
            return followersFragment
        }
    }

    /**
     * Fetches page mPage of the signed-in user's followers. The callback runs on the main thread,
     * so the adapter can be updated directly.
     */
    fun getData(){
        bindLifeCycle(Network.getPeipeiAuthApi().getFollowers(mPage).subscribeOn(Schedulers.io()).observeOn
        (AndroidSchedulers.mainThread()), this).subscribe(
                { response, error ->
                    if (response != null){
                        // Appends and never clears, so pages build up in the order their responses
                        // arrive.
                        item.addAll(response.data.data!!)
                        multiTypeAdapter.items = item
                        multiTypeAdapter.notifyDataSetChanged()
                    }

                    // For example, if page 2 fails, mPage goes back to 1 and resetState lets the
                    // next scroll request page 2 again. A failure on page 1 leaves mPage at 1.
                    if (error != null && mPage > 1) { mPage--; scrollListener.resetState() }
                    error?.printStackTrace()
                }
        )
    }
    /**
     * Same as getData, but asks for the followers of userId.
     */
    fun getOthersData(){
        bindLifeCycle(Network.getPeipeiAuthApi().getOthersFollowers(userId, mPage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), this).subscribe(
                { response, error ->
                    if (response != null){
                        item.addAll(response.data.data!!)
                        multiTypeAdapter.items = item
                        multiTypeAdapter.notifyDataSetChanged()
                    }
                    if (error != null && mPage > 1) { mPage--; scrollListener.resetState() }
                    error?.printStackTrace()
                }
        )
    }
}
