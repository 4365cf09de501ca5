/*
 * Hosts the five-tab main screen: a pager of fragments switched by five bottom buttons, plus a row
 * of tab icons whose alpha marks the selected tab. onCreate fills imagesList and fragments in the
 * same index order (0 MatchingFragment, 1 TikTokVideoFragment, 2 MyMatchFragment, 3 ChatFragment,
 * 4 NewMineFragment), and the click listeners, the page-change listener and the adapter all rely
 * on that order. onCreate also requests runtime permissions, then loads the user's profile. On
 * success it caches the profile and logs into the chat client; on failure it opens sign-up. Once
 * permissions are answered, the cached user id becomes the push alias.
 */
package privilin.com.peipei

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.aliyun.common.utils.ToastUtil

import io.reactivex.functions.BiConsumer

import pub.devrel.easypermissions.EasyPermissions

import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.ui.chat.ChatFragment
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.main.MainViewModel
import privilin.com.peipei.ui.matching.MyMatchFragment
import privilin.com.peipei.ui.matching.MatchingFragment
import privilin.com.peipei.ui.mine.videos.NewMineFragment
import privilin.com.peipei.ui.signUp.SignUpActivity
import privilin.com.peipei.ui.video.tiktok.TikTokVideoFragment
import privilin.com.peipei.utils.CustomView.NonScrollableViewPager
import privilin.com.peipei.utils.SharedPreferenceUtils

class MainActivity : AppCompatActivity() {
    private var isExit = false//是否退出
    private lateinit var viewModel: MainViewModel

    /**
     * Index of the last page handled by onPageSelected; -1 means none yet, and both onPageSelected
     * and setImageAlpha compare against it.
     */
    var preSelectedTabPosition = -1

    /**
     * Tab icons in pager order, so icon i is lit while page i is shown.
     */
    val imagesList = ArrayList<ImageView>()
    /**
     * Pager pages; onPageSelected casts positions 1 and 3 to TikTokVideoFragment and ChatFragment,
     * so reordering this list breaks those casts.
     */
    val fragments = ArrayList<Fragment>()
    fun initListener(){
        // Button-to-page mapping: home 0, video 1, add 2, message 3, mine 4; the false argument
        // switches pages without the scroll animation.
        findViewById<FrameLayout>(R.id.fl_add).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                findViewById<NonScrollableViewPager>(R.id.vp_main).setCurrentItem(2,false)

            }

        })

        findViewById<FrameLayout>(R.id.fl_home).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                findViewById<NonScrollableViewPager>(R.id.vp_main).setCurrentItem(0,false)

            }

        })

        findViewById<FrameLayout>(R.id.fl_message).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                findViewById<NonScrollableViewPager>(R.id.vp_main).setCurrentItem(3,false)

            }

        })

        findViewById<FrameLayout>(R.id.fl_mine).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                findViewById<NonScrollableViewPager>(R.id.vp_main).setCurrentItem(4,false)

            }

        })

        findViewById<FrameLayout>(R.id.fl_video).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                findViewById<NonScrollableViewPager>(R.id.vp_main).setCurrentItem(1,false)

            }

        })


        findViewById<NonScrollableViewPager>(R.id.vp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                Log.e("EEEEEE", "--onPageSelected----" + position);
                // A repeat selection of the current page is ignored, so the video state, chat data
                // and icons are left untouched.
                if(preSelectedTabPosition == position){//当前状态一样
                    return
                }


                // Video plays only while page 1 is shown: leaving for any other page pauses it,
                // and arriving at page 1 starts it.
                if(position != 1){
                    (fragments.get(1) as TikTokVideoFragment).setPause()
                }else{
                    (fragments.get(1) as TikTokVideoFragment).setStart()
                }

                if(position == 3){
                    (fragments.get(3) as ChatFragment).updateData()
                }

                // Must run before preSelectedTabPosition is updated, since setImageAlpha reads it
                // to find the icon to dim; moving from 0 to 3 sets icon 3 to 1 and icon 0 to 0.5.
                setImageAlpha(imagesList,position)


                preSelectedTabPosition = position
            }

        })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_fragment)
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //请求Android M 之上的权限
        if (Build.VERSION.SDK_INT >= 23) {
            // Results of this request (code 123) and of requestAllPower (code 1) both reach
            // onRequestPermissionsResult, which ignores the code.
            val perms = arrayOf<String?>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WRITE_APN_SETTINGS)
            ActivityCompat.requestPermissions(
                this, perms,
                123
            )
        }
        imagesList.add(findViewById<ImageView>(R.id.iv_home))
        imagesList.add(findViewById<ImageView>(R.id.iv_video))
        imagesList.add(findViewById<ImageView>(R.id.iv_empty))
        imagesList.add(findViewById<ImageView>(R.id.iv_message))
        imagesList.add(findViewById<ImageView>(R.id.iv_mine))
        requestAllPower()
        fragments.add(MatchingFragment.newInstance())
        fragments.add(TikTokVideoFragment.newInstance());
        fragments.add(MyMatchFragment.newInstance(false))
        fragments.add(ChatFragment.newInstance())
        fragments.add(NewMineFragment.newInstance(""))

        // The pager starts on page 0, so the home icon is lit directly while no page has been
        // handled yet.
        if(preSelectedTabPosition == -1){
            findViewById<ImageView>(R.id.iv_home).alpha = 1f
        }
        initListener()


        findViewById<NonScrollableViewPager>(R.id.vp_main).adapter = MyFragmentPageAdapter(supportFragmentManager)
        // A limit of 4 keeps every other page within reach of any of the five, so switching tabs
        // keeps all fragments alive.
        findViewById<NonScrollableViewPager>(R.id.vp_main).offscreenPageLimit = 4
        initListener()


        // 0.自动登录服务
        viewModel = ViewModelProviders.of(this)[MainViewModel::class.java]
        // The callback gets either a response or an error, so exactly one of the two branches
        // below runs.
        viewModel.getMyProfile()
            .bindLifeCycle(this)
            .subscribe(
                BiConsumer<PeiPeiResourceApiResponse<Profile>, Throwable> { rsp, err ->
                    run {
                        rsp?.let {

                            // Cached under "PREF_USER"; onRequestPermissionsResult reads the same
                            // key for the push alias, so it sees whatever is stored at that
                            // moment.
                            SharedPreferenceUtils.putUser("PREF_USER", it.data, this)
                            // The chat login id uses the same "user_" plus user_id form as the
                            // push alias; the login result is not inspected.
                            JMessageClient.login("user_" + it.data.user_id, "password", object :
                                BasicCallback() {
                                override fun gotResult(p0: Int, p1: String?) {

                                }
                            })
                        }
                        // Any error shows a toast with a message taken from the exception and
                        // opens sign-up without finishing this activity.
                        err?.let {
                            ToastUtil.showToast(
                                this,
                                HttpExceptionMessageBodyUtil.getErrorMessage(err)
                            )
                            err.printStackTrace()
                            startActivity(Intent(this, SignUpActivity::class.java))
                        }
                    }
                })
    }

    fun setImageAlpha(imageviews: List<ImageView>, position: Int) {
        if (position == preSelectedTabPosition) {
            return
        }
        // Icon 0 is dimmed on every change because, while preSelectedTabPosition is still -1, the
        // home icon lit in onCreate would otherwise stay lit; when position is 0 the next line
        // relights it.
        imageviews[0].alpha = 0.5f

            imageviews[position].alpha = 1f
            if(preSelectedTabPosition != -1){
                imageviews[preSelectedTabPosition].alpha = 0.5f
            }


    }

    /**
     * Builds but does not start a rotation to the given angle with a linear interpolator; the
     * caller must start it.
     */
    fun rotation(view: View, time: Long, delayTime: Long, values: Float): ObjectAnimator? {
        val rotation = ObjectAnimator.ofFloat(view, "rotation", values)
        rotation.duration = time
        rotation.startDelay = delayTime
        rotation.interpolator = TimeInterpolator { x -> x }
        return rotation
    }
    /**
     * App运行所需权限：有需要添加
     */
    fun requestAllPower(){
        // Storage is requested only when write access is missing and no rationale is due; when a
        // rationale should be shown, nothing happens.
        if(ContextCompat.checkSelfPermission(this@MainActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            }else{
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE),1)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The first back press shows a toast and arms isExit for 2000 ms, and a second press
        // within that window finishes; back is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                finish()
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
                isExit = true
                Handler().postDelayed({
                   isExit = false
                }, 2000)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun immersive() {
        if (Build.VERSION.SDK_INT >= 19) {
            val decorView = window.decorView
            val option =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN)
            decorView.systemUiVisibility = option
        }
        // 隐藏ActionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Pages come from the fragments list by index, so that list's order is the page order.
     */
    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager):FragmentStatePagerAdapter(fragmentManager){
        override fun getItem(position: Int): Fragment {

            return fragments.get(position)
        }

        override fun getCount(): Int {

            return fragments.size
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The alias is set only once phone-state permission is granted, and this is checked after
        // every permission result whatever its request code.
        if (EasyPermissions.hasPermissions(this,Manifest.permission.READ_PHONE_STATE)){
            val user = SharedPreferenceUtils.getUser("PREF_USER", this)
            Log.e("EEEEE","---MissingPermission----" + user.user_id) // the device id may not be read from API 29 on
            JPushInterface.setAlias(this,0,"user_" + user.user_id);
        }
    }

}
