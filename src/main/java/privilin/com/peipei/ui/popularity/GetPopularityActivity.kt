/*
 * Shows the share-reward steps in a five-column grid and lets the user claim a reward. initView
 * creates items, the MultiTypeAdapter and the Meta binder. The lateinit fields it sets must exist
 * before initData's response callback runs. initData requests the rules, shows the invite count
 * and appends the steps. Any click reported by the binder's listener calls getReward, which
 * requests getInviteRewards. On success it clears items and runs initData again to reload the
 * grid.
 */
package privilin.com.peipei.ui.popularity

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_get_popularity.*
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.rewards.Meta
import privilin.com.peipei.model.rewards.ShareRewards
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.GridSpaceItemDecoration

class GetPopularityActivity : BaseActivity() {
    lateinit var mAdapter: GetPopularityAdapter
    lateinit var mMultitypeAdapter: MultiTypeAdapter
    /**
     * This single list is passed to the adapter, refilled by initData and cleared by getReward.
     */
    lateinit var items: MutableList<Any>
    override fun initData() {
        Network.getPeipeiAuthApi().getShareRewardRules().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<ShareRewards>, Throwable> {
                    override fun accept(t: PeiPeiResourceApiResponse<ShareRewards>?, u: Throwable?) {
                        if (t != null) {
                            // Puts t.data.count into the invite_firends_count format string.
                            tv_share_count.text = String.format(resources.getString(R.string.invite_firends_count), t.data.count)
                            // The steps are appended, not replaced, so every reload depends on
                            // items being cleared first.
                            items.addAll(t.data.meta)
                            mMultitypeAdapter.setItems(items)
                            mMultitypeAdapter.notifyDataSetChanged()
                        }
                        // On error the grid and count keep whatever they showed before.
                        u?.printStackTrace()
                    }

                })
    }

    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {
    }

    override fun initView() {
        items = ArrayList()
        mMultitypeAdapter = MultiTypeAdapter(items)
        mAdapter = GetPopularityAdapter()
        mMultitypeAdapter.register(Meta::class.java, mAdapter)
        // The callback takes no argument, so every click the binder reports sends the same claim
        // request.
        mAdapter.setListener(object : GetPopularityAdapter.onCheckedListener {
            override fun onClick() {
                getReward()
            }
        })
        // Five columns; the decoration below is also given 5 as its first argument.
        rv_share.layoutManager = GridLayoutManager(this, 5)
        rv_share.adapter = mMultitypeAdapter
        rv_share.addItemDecoration(GridSpaceItemDecoration(5, 60, false, 0))
    }

    fun getReward() {
        // A redeemed reward reloads the steps; after an error the rows show their steps again.
        Network.getPeipeiAuthApi().getInviteRewards().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<Any?>, Throwable?> {
            override fun accept(t: PeiPeiResourceApiResponse<Any?>?, u: Throwable?) {
                if (t != null) {
                    // Without this clear, initData would append again, so five steps would show up
                    // as ten rows.
                    items.clear()
                    initData()
                }
                if (u != null) mMultitypeAdapter.notifyDataSetChanged()
                u?.printStackTrace()
            }

        })
    }

    override fun initLayout(): Int {
        return R.layout.activity_get_popularity
    }

    override fun initToolBar() {
        fl_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
    }
}
