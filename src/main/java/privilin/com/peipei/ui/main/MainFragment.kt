/*
 * Shows a five-page ViewPager driven by a bottom bar of five tap targets, and loads the user's
 * profile once the activity exists. A tap jumps straight to a page. The pager's page-change
 * listener then brightens the matching icon, dims the previous one and pauses or starts the video
 * page. The tab icons and the page fragments are kept in two parallel lists whose indices must
 * match the pager positions. The last selected position is shared between the listener and
 * setImageAlpha. When the profile loads, it is stored and used to log in to JMessageClient; on
 * failure the sign-up screen opens.
 */
package privilin.com.peipei.ui.main

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import kotlinx.android.synthetic.main.main_fragment.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.ui.chat.ChatFragment
import privilin.com.peipei.ui.matching.MyMatchFragment
import privilin.com.peipei.ui.matching.MatchingFragment
import privilin.com.peipei.ui.mine.videos.NewMineFragment
import privilin.com.peipei.ui.signUp.SignUpActivity
import privilin.com.peipei.ui.video.test.ListVideoFragment
import privilin.com.peipei.ui.video.tiktok.TikTokVideoFragment
import privilin.com.peipei.utils.SharedPreferenceUtils

class MainFragment : BaseFragment() {

    companion object {
        fun newInstance() = MainFragment()
    }


    /**
     * -1 means no page has been reported by onPageSelected yet, so no earlier icon needs dimming.
     */
    var preSelectedTabPosition = -1
    var isAnimate = false
    var settingY = 0f
    var walletY = 0f
    var quitY = 0f
    var filterY = 0f
    /**
     * Index order must match the pager positions filled in onViewCreated: 0 home, 1 video, 2
     * empty, 3 message, 4 mine.
     */
    val imagesList = ArrayList<ImageView>()
    val fragments = ArrayList<Fragment>()
    private lateinit var viewModel: MainViewModel

    /**
     * Each tab passes false to setCurrentItem so the pager jumps without a scroll animation;
     * onPageSelected still fires and updates the icons.
     */
    fun initListener() {
        fl_add.setOnClickListener {
            vp_main.setCurrentItem(2, false)
        }
        fl_home.setOnClickListener {
            vp_main.setCurrentItem(0, false)
        }

        fl_message.setOnClickListener {
            vp_main.setCurrentItem(3, false)
        }

        fl_mine.setOnClickListener {
            vp_main.setCurrentItem(4, false)
        }

        fl_video.setOnClickListener {
            vp_main.setCurrentItem(1, false)
        }

        vp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page 1 is paused whenever any other page becomes current and restarted when it
                // is shown again.
                if (position != 1){
                    (fragments[1] as ListVideoFragment).setPause()
                }else{
                    (fragments[position] as ListVideoFragment).setStart()
                }
                // This must run before preSelectedTabPosition is overwritten, because
                // setImageAlpha reads the old value to dim the previous icon.
                setImageAlpha(imagesList, position)
                preSelectedTabPosition = position
            }

        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imagesList.add(iv_home)
        imagesList.add(iv_video)
        imagesList.add(iv_empty)
        imagesList.add(iv_message)
        imagesList.add(iv_mine)
        fragments.add(MatchingFragment.newInstance())
        fragments.add(TikTokVideoFragment.newInstance())
        fragments.add(MyMatchFragment.newInstance(false))
        fragments.add(ChatFragment.newInstance())
        fragments.add(NewMineFragment.newInstance(""))
        // Before any page change the listener has not run, so the home icon is lit by hand to
        // match the pager's initial page 0.
        if(preSelectedTabPosition == -1) {
            iv_home.alpha = 1f
        }
        initListener()
        // The adapter is set only after fragments is filled, since getItem and getCount read that
        // list directly.
        vp_main.adapter = MyFragmentPageAdapter(childFragmentManager)
        // With five pages, a limit of 4 keeps every page alive next to the current one, so
        // switching tabs never rebuilds a page.
        vp_main.offscreenPageLimit = 4
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Does nothing when the position is unchanged. Example: going from 3 to 1 sets home to 0.5,
     * video to 1 and then message to 0.5. Home is dimmed first so that selecting 0 ends with it
     * lit again.
     */
    fun setImageAlpha(imageviews: List<ImageView>, position: Int) {
        if(position != preSelectedTabPosition) {
            imageviews[0].alpha = 0.5f
            imageviews[position].alpha = 1f
            if(preSelectedTabPosition != -1) imageviews[preSelectedTabPosition].alpha = 0.5f
        }
    }


    /**
     * Returns the prebuilt instances from fragments rather than creating new ones, so a position
     * maps straight to a list index.
     */
    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    private fun startPhotoCode() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, 2)
    }

    /**
     * Builds the animator but does not start it; the caller must call start(). The same holds for
     * alphaAni and rotation.
     */
    fun translationY(view: View, start: Float, end: Float, time: Long, delayTime: Long): ObjectAnimator {
        val translationY = ObjectAnimator.ofFloat(view, "translationY", start, end)

        translationY.interpolator = LinearInterpolator()
        translationY.startDelay = delayTime
        translationY.duration = time

        return translationY
    }

    fun alphaAni(view: View, start: Float, end: Float, time: Long, delayTime: Long): ObjectAnimator {
        val alpha = ObjectAnimator.ofFloat(view, "alpha", start, end)
        alpha.interpolator = LinearInterpolator()
        alpha.duration = time
        alpha.startDelay = delayTime
        return alpha
    }

    fun rotation(view: View, duration: Long, startDelay: Long, value: Float): ObjectAnimator {
        // With one value, the rotation runs from the view's current rotation to value. The
        // identity interpolator gives linear timing.
        val rotate = ObjectAnimator.ofFloat(view, "rotation", value)
        rotate.duration = duration
        rotate.startDelay = startDelay
        rotate.interpolator = TimeInterpolator { input -> input }
        return rotate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // Results arrive on the main thread, as set in MainViewModel. On success the profile is
        // saved under PREF_USER and used to log in as "user_" plus its id. On error the sign-up
        // screen opens, but only while the fragment still has a context.
        viewModel.getMyProfile().bindLifeCycle(this).subscribe { response, error ->
            response?.let{
                // activity!! throws if the fragment has been detached by the time the response
                // arrives.
                SharedPreferenceUtils.putUser("PREF_USER", it.data, activity!!)
                JMessageClient.login("user_" + it.data.user_id, "password", object : BasicCallback() {
                    override fun gotResult(p0: Int, p1: String?) {
                    }

                })
            }

            error?.let {
               Log.e("EEEEEE", "---onerropr-----")
                error.printStackTrace()
                context?.let { it.startActivity(Intent(context, SignUpActivity::class.java)) }
            }
        }
    }

    override fun lazyLoad() {

    }

    override fun setContentView(): Int {
        return R.layout.main_fragment
    }
}
