/*
 * Screen with a following tab and a followers tab, for the signed-in user or for the user in the
 * USERID extra. initData chains a followers request into a following request with flatMap, only to
 * read each total. It then builds the tab titles and two fragments, which fetch the rows
 * themselves. MyFragmentPageAdapter serves those fragments and titles to the ViewPager, and the
 * TabLayout takes its labels from the adapter. For another user, a separate profile request fills
 * the toolbar title.
 */
package privilin.com.peipei.ui.star

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.followingData.FollowingData
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.SharedPreferenceUtils

class FollwersAndFocusActivity : BaseActivity() {


    /**
     * Loaded in initView. The empty-id branch of initData reads it, so it must be set by then or
     * the lateinit access throws.
     */
    lateinit var user: Profile
    override fun initData() {
        // Captured locals: flatMap writes followerCount before the following request starts, so
        // the final callback reads a value that is already set.
        var followerCount = 0
        var followingCount = 0
        Log.e("EEEEEEE", "initData====")
        val userId = intent.getStringExtra("USERID")
        if (TextUtils.isEmpty(userId)) {
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.tv_title).text = user.nickname
            // If the followers request fails, flatMap never runs and the callback gets a null
            // response, so no tabs are built.
            Network.getPeipeiAuthApi().getFollowers(mFollowerPage)
                    .flatMap {
                        followerCount = it.data.total
                        Network.getPeipeiAuthApi().getFollowing(mFolloweringPage)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this)
                    .subscribe(
                            BiConsumer { response: PeiPeiResourceApiResponse<FollowingData>?, error: Throwable? ->
                                response?.run {
                                    followingCount = response.data.total
                                    // Titles are added in the same order as fragments, so position
                                    // 0 is the following tab and position 1 the followers tab. A
                                    // total of 12 yields "关注 12".
                                    titles.add("关注 $followingCount")
                                    titles.add("粉丝 $followerCount")
                                    // An empty id makes each fragment load the signed-in user's
                                    // lists.
                                    fragments.add(FollowingFragment.newInstance(""))
                                    fragments.add(FollowersFragment.newInstance(""))
                                    findViewById<ViewPager>(R.id.vp_connect).adapter = MyFragmentPageAdapter(supportFragmentManager)
                                    findViewById<ViewPager>(R.id.vp_connect).offscreenPageLimit = 2
                                    // One tab is created per adapter page, labelled by
                                    // getPageTitle.
                                    findViewById<TabLayout>(R.id.tbl_connect).setupWithViewPager(findViewById<ViewPager>(R.id.vp_connect))
                                }
                                error?.printStackTrace()
                            }
                    )
        } else {
            // Independent of the count chain below; it only sets the toolbar title, so the two
            // requests may finish in either order.
            Network.getPeipeiAuthApi().getUserProfile(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this@FollwersAndFocusActivity)
                    .subscribe(BiConsumer { response: PeiPeiResourceApiResponse<Profile>?, error: Throwable? ->
                        response?.run {
                            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.tv_title).text = response.data.nickname
                        }

                        error?.printStackTrace()
                    })
            // Page 1 is requested only for its total field.
            Network.getPeipeiAuthApi().getOthersFollowers(userId, 1)
                    .flatMap {
                        followerCount = it.data.total
                        Network.getPeipeiAuthApi().getOthersFollowing(userId, 1)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this@FollwersAndFocusActivity)
                    .subscribe(BiConsumer { response: PeiPeiResourceApiResponse<FollowingData>?, error: Throwable? ->
                        response?.run {
                            followingCount = response.data.total
                            titles.add("关注 $followingCount")
                            titles.add("粉丝 $followerCount")
                            // Passing userId makes each fragment request that user's lists.
                            fragments.add(FollowingFragment.newInstance(userId))
                            fragments.add(FollowersFragment.newInstance(userId))
                            findViewById<ViewPager>(R.id.vp_connect).adapter = MyFragmentPageAdapter(supportFragmentManager)
                            findViewById<ViewPager>(R.id.vp_connect).offscreenPageLimit = 2
                            findViewById<TabLayout>(R.id.tbl_connect).setupWithViewPager(findViewById<ViewPager>(R.id.vp_connect))
                        }

                        error?.printStackTrace()
                    })
        }


    }

    /**
     * 请求follower api
     */
    var mFollowerPage = 1
    /**
     * Used only by the signed-in user's count requests, and nothing here changes them.
     */
    var mFolloweringPage = 1
    override fun initView() {
        user = SharedPreferenceUtils.getUser("PREF_USER", this)
    }

    override fun initToolBar() {
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initLayout(): Int {
        return R.layout.activity_follwers_and_focus
    }

    override fun widgetClick(view: View) {

    }

    override fun releaseResource() {

    }

    /**
     * An inner class, so it reads the activity's fragments and titles directly. Both lists must be
     * filled before the adapter is attached, because getCount reads fragments.size.
     */
    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager)
        : FragmentStatePagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<String>()
}
