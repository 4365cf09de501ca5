/*
 * Hosts a user's video tabs in a ViewPager linked to a TabLayout. The works and likes tabs are
 * always built. The private and draft tabs, along with the add-video button, appear only when no
 * userId came in the arguments. The titles and fragments lists are filled in step by index, and
 * the inner pager adapter reads both.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.user_video_fragment.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.ui.videoRecord.record.RecorderActivity

class UserVideoFragment : BaseFragment() {

    companion object {
        /**
         * The id is stored under "USERID" only when it is non-empty, so a null or empty id makes
         * the fragment build all four tabs.
         */
        fun newInstance(userId : String?): UserVideoFragment {
            val fragment = UserVideoFragment()
            if (!TextUtils.isEmpty(userId)) {
                val argument = Bundle()
                argument.putString("USERID", userId)
                fragment.arguments = argument
            }
            return fragment
        }
    }

    override fun setContentView(): Int {
        return R.layout.user_video_fragment

    }

    override fun lazyLoad() {

    }

    private lateinit var viewModel: UserVideoViewModel
    /**
     * Must match fragments in length and order, because getPageTitle indexes titles by the same
     * position that getItem uses for fragments.
     */
    private val titles = mutableListOf("作品","喜欢")
    private val fragments = ArrayList<Fragment>()
    var userId : String? = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this)[UserVideoViewModel::class.java]
        userId = arguments?.getString("USERID")
        fragments.add(MyVideoListFragment.newInstance(userId))
        fragments.add(MyBookmarkVideoFragment.newInstance(userId))
        // A null or empty userId appends two pages and their two titles in matching order.
        // Otherwise the add button and its icon are hidden.
        if (TextUtils.isEmpty(userId)){
            fragments.add(PrivateVideoFragment.newInstance())
            fragments.add(DraftFragment.newInstance())
            titles.add("隐私")
            titles.add("草稿")
        }else{

            fl_add_video.visibility = View.GONE
            iv_add.visibility = View.GONE
        }
        fl_add_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, RecorderActivity::class.java))
            }

        })


        // Pages live in childFragmentManager, so they belong to this fragment. A limit of 4 keeps
        // all pages created, since there are never more than four.
        vp_video.adapter = MyFragmentPageAdapter(childFragmentManager)
        vp_video.offscreenPageLimit = 4
        tbl_video.setupWithViewPager(vp_video)

    }


 inner class MyFragmentPageAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }
}
