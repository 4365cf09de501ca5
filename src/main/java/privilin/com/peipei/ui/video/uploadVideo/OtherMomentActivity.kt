/*
 * Shows two tabs of moment lists by pairing a tab layout with a view pager whose pages are
 * OtherMomentFragment instances built once in initView. The pager adapter reads the titles array
 * and the fragments list by the same index, so the two must keep the same length and order.
 * setupWithViewPager then fills the tabs again from the adapter's page titles.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import kotlinx.android.synthetic.main.activity_other_moment.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.mine.videos.OtherMomentFragment

class OtherMomentActivity : BaseActivity() {


    companion object {
        var TYPE_GUANZHU = 1
        var TYPE_TUIJIAN = 2
    }

    private val titles = arrayOf("推荐", "附近")
    private val fragments = ArrayList<Fragment>()

    override fun initLayout(): Int = R.layout.activity_other_moment

    override fun initView() {
        this.icback.setOnClickListener {
            finish()
        }
        for (i in titles.indices) tbl_other.addTab(tbl_other.newTab().setText(titles[i]))
        // Fragments are added in the same order as titles: "推荐" shows followed users' moments
        // (TYPE_GUANZHU), "附近" the nearby ones.
        fragments.add(OtherMomentFragment.newInstance("userId", TYPE_GUANZHU))
        fragments.add(OtherMomentFragment.newInstance("userId", TYPE_TUIJIAN))

        vp_other.adapter = MyFragmentPageAdapter(supportFragmentManager)
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        vp_other.offscreenPageLimit = 2

        tbl_other.setupWithViewPager(vp_other)
    }


    override fun initData() {

    }


    override fun initToolBar() {

    }


    override fun widgetClick(v: View) {


    }


    override fun releaseResource() {

    }


    /**
     * Returns fragments from the activity's prebuilt list instead of creating new ones, so each
     * position always maps to the same instance, and getCount follows that list's size.
     */
    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {


        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount(): Int = fragments.size

    }


}
