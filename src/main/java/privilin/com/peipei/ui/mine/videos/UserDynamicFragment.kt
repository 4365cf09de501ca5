/*
 * Hosts a tabbed pager of a user's moments. With no user id it shows works and drafts tabs plus an
 * add button that opens the upload screen. With an id it shows only works and hides the add
 * controls. onViewCreated reads the id, trims the titles, builds the page fragments and attaches
 * MyFragmentPageAdapter. That adapter looks up titles and fragments by the same position, so the
 * two lists must keep the same order and length.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import kotlinx.android.synthetic.main.user_dynamic_fragment.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity2

class UserDynamicFragment : BaseFragment(){

    private val titles = mutableListOf<String>("作品","草稿")
    private val fragments = ArrayList<Fragment>()
    private val PRC_PHOTO_PREVIEW = 1

    var userId :String?=""


    override fun setContentView(): Int {
        return R.layout.user_dynamic_fragment
    }
    companion object{
        fun newInstance(userId : String?) : UserDynamicFragment{
            val fragment = UserDynamicFragment()
            // A null or empty id leaves arguments unset, so getString later yields null, which
            // counts as the viewer's own profile.
            if (!TextUtils.isEmpty(userId)){
                val bundle = Bundle()
                bundle.putString("USERID",userId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userId = arguments?.getString("USERID")
        // Another user's profile shows only published works, no drafts
        if(!TextUtils.isEmpty(userId)){
            // titles is a field, so on a recreated view the removal finds nothing left to remove
            // and the list stays at one entry.
            titles.remove("草稿")
        }
        for ((i , item) in titles.withIndex()){
            tbl_dynamic.addTab(tbl_dynamic.newTab().setText(titles[i]))
        }
        fl_add_dynamic.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, UpLoadVideoActivity2::class.java))

            }

        })

        // The works page is always first, matching titles[0]; a new view gets new pages.
        fragments.clear()
        fragments.add(UserMomentFragment.newInstance(userId))
            Log.e("EEEEE","----" + userId)

            if (TextUtils.isEmpty(userId)) {


                // The draft page is added only for the viewer's own profile, keeping fragments the
                // same length as titles.
                fragments.add(UserLastestDraftMomentFragment.newInstance(userId))
            } else {
                fl_add_dynamic.visibility = View.GONE
                iv_add.visibility = View.GONE
            }
        vp_moment.adapter = MyFragmentPageAdapter(childFragmentManager)
        // A limit of 2 covers both possible pages, so switching tabs does not destroy and rebuild
        // either one.
        vp_moment.offscreenPageLimit = 2
        // setupWithViewPager fills the tabs from the adapter's getPageTitle, which is why titles
        // must line up with fragments.
        tbl_dynamic.setupWithViewPager(vp_moment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Re-reads the same argument that onViewCreated already stored, so userId holds the same
        // value here.
        userId = arguments?.getString("USERID")
    }



    override fun lazyLoad() {

    }

    /**
     * getItem hands back the prebuilt fragments by position instead of creating new ones.
     */
    inner class MyFragmentPageAdapter : FragmentStatePagerAdapter {
        constructor(fm : FragmentManager) : super(fm)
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
