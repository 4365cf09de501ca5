/*
 * Shows a user profile page: the signed-in user's own page when no USERID argument is given,
 * otherwise the page of the user with that id. onActivityCreated reads the argument, switches the
 * header between the own and the other-user layout, wires every click, tab and scroll listener and
 * builds the four tabbed child fragments, then starts the first album and profile loads. onResume
 * runs both loads again. getUserProfile fills the header, the tag flow, the voice clip and the
 * follow box, and the follow box listener turns each check change into a follow or unfollow
 * request. On the own page, tapping the avatar picks and crops one image, uploads it through
 * OssServiceUtil and posts the upload key as the new avatar, which reloads the profile. mp holds
 * at most one MediaPlayer for the voice clip, shared by playVoice and releaseMediaPlayer.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders

import com.aliyun.common.utils.ToastUtil
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.youth.banner.BannerConfig
import com.youth.banner.listener.OnBannerListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import kotlinx.android.synthetic.main.activity_test.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.addTag.AddTagActivity
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.mine.MineViewModel
import privilin.com.peipei.ui.mine.data.UserProfileFragment
import privilin.com.peipei.ui.mine.match.UserMatchingFragment
import privilin.com.peipei.ui.mine.profile.ChangeProfileActivity
import privilin.com.peipei.ui.profile.MultiplePhotoViewActivity
import privilin.com.peipei.ui.profile.OtherUserActivity
import privilin.com.peipei.ui.reputation.ReputationActivity
import privilin.com.peipei.ui.star.FollwersAndFocusActivity
import privilin.com.peipei.ui.video.uploadVideo.GlideEngine
import privilin.com.peipei.utils.CustomView.FlowLayout
import privilin.com.peipei.utils.FrescoImageLoader
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

/**
 * All view fields used below are synthetic ids from activity_test, so they can be reached once the
 * layout from setContentView exists, which is why wiring starts in onActivityCreated.
 */
class NewMineFragment : BaseFragment() {
    /**
     * The current voice-clip player, or null. playVoice replaces it, and both releaseMediaPlayer
     * and the completion listener set it back to null.
     */
    var mp: MediaPlayer? = null
    /**
     * The last header state seen by the offset listener. It starts null, so the first offset
     * callback always applies the visibility of whichever branch it takes.
     */
    private var state: CollapsingToolbarLayoutState? = null
    private lateinit var viewModel: MineViewModel
    /**
     * Tab captions in the same order as the fragments added in onActivityCreated. getPageTitle
     * indexes this array for every position up to fragments.size - 1, so both must keep the same
     * length.
     */
    private val titles = arrayOf("资料", "配对", "视圈", "动态")
    private val fragments = ArrayList<Fragment>()
    /**
     * Null or empty means the signed-in user's own page, and any other value is the viewed user's
     * id. It is read from arguments in onActivityCreated and every branch tests it with
     * TextUtils.isEmpty.
     */
    var userId: String? = ""
    val OSS_ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com"
    val BUCKET_NAME = "peipei-assets"
    /**
     * Tail of the uploaded object's path from the last avatar upload. It is sent as the avatar
     * value in changeProfile.
     */
    var urlEnd = ""
    /**
     * One params object shared by every tag view. It is set in onActivityCreated before the first
     * getUserProfile call, which needs it.
     */
    lateinit var layoutParams: LinearLayout.LayoutParams
    /**
     * Voice clip address from the last profile response. An empty value hides csl_voice.
     */
    var voiceUrl = ""

    companion object {
        /**
         * USERID is stored only when non-empty, so newInstance("") returns a fragment with no
         * arguments, which onActivityCreated treats as the own page.
         */
        fun newInstance(userId: String): NewMineFragment {
            val fragment = NewMineFragment()
            //如果本地发送的参数不为空
            if (!TextUtils.isEmpty(userId)) {
                val bundle = Bundle()
                bundle.putString("USERID", userId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Order matters here: userId must be read before the own/other layout switch and the listeners
     * that test it, and viewModel and layoutParams must be set before getAlbum and getUserProfile
     * run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Initialises OSS with BUCKET_NAME and OSS_ENDPOINT 1000 ms after this call, on the UI
        // thread, unless the fragment is no longer attached by then.
        Handler().postDelayed({
            activity?.runOnUiThread { OssServiceUtil.getInstance().init(BUCKET_NAME, OSS_ENDPOINT) }
        }, 1000)
        //拿到其他人传过来的userID
        userId = arguments?.getString("USERID")
        //判断是否为本人
        if (TextUtils.isEmpty(userId)) {
            // Own page: 120 px of extra bottom padding, and the follow box and chat button are
            // hidden but still take up their layout space.
            csl_theme_bg.setPadding(0, 0,0, 120)
            cb_follow.visibility = View.INVISIBLE
            tv_chat.visibility =View.INVISIBLE
        } else{
            // Other user's page: both edit icons show the more icon, and their size is set to wrap
            // that drawable.
            csl_theme_bg.setPadding(0, 0,0, 0)
            iv_edit2.background = resources.getDrawable(R.drawable.icon_more)
            iv_edit.background = resources.getDrawable(R.drawable.icon_more)
            var params = iv_edit.layoutParams
            params!!.height =ViewGroup.LayoutParams.WRAP_CONTENT
            params!!.width =ViewGroup.LayoutParams.WRAP_CONTENT
            iv_edit.layoutParams = params
            var params2 = iv_edit2.layoutParams
            params2!!.height =ViewGroup.LayoutParams.WRAP_CONTENT
            params2!!.width =ViewGroup.LayoutParams.WRAP_CONTENT
            iv_edit2.layoutParams = params2
        }
        // The name passed is whatever tv_name shows at tap time, so it matches the profile only
        // after getUserProfile has filled it.
        tv_chat.setOnClickListener{
            val intent = Intent(mContext, ChatTestLayoutActivity::class.java)

            intent.putExtra("name", tv_name.text.toString())
            intent.putExtra("userId", userId)
            mContext.startActivity(intent)
        }
        super.onActivityCreated(savedInstanceState)
        // getAlbum and getUserProfile below both depend on viewModel.
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
        var audioManager: AudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioManager.mode = AudioManager.MODE_NORMAL

        if (audioManager.isSpeakerphoneOn) {
            audioManager.isSpeakerphoneOn = true
        } else {
            audioManager.isSpeakerphoneOn = false
        }
        // One TextView is shared as the custom view of whichever tab is selected. onTabUnselected
        // clears it from the old tab before onTabSelected attaches it to the new one.
        val textView = TextView(activity)

        val rawSize = 20f//这里指的是sp，实际在xml布局文件中看到的大小，例如18
        val unit = TypedValue.COMPLEX_UNIT_PX
        val metrics: DisplayMetrics = resources.displayMetrics
        val px: Float = TypedValue.applyDimension(unit, rawSize, metrics)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, px)
        textView.setTextColor(resources.getColor(R.color.white))
        textView.gravity = Gravity.CENTER
        // Same order as titles, and each child fragment gets the same userId, which may be null or
        // empty.
        fragments.add(UserProfileFragment.newInstance(userId))
        fragments.add(UserMatchingFragment.newInstance(userId))
        fragments.add(UserVideoFragment.newInstance(userId))
        fragments.add(UserDynamicFragment.newInstance(userId))
        layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // Margins in px for every tag view: 0 left, 15 top, 10 right, 5 bottom.
        layoutParams.setMargins(0, 15, 10, 5)
        // On the own page this opens profile editing. Otherwise it opens the other user's page
        // with the userId. fl_edit below behaves the same way.
        iv_edit2.setOnClickListener {
            if (TextUtils.isEmpty(userId)) {
                startActivity(Intent(activity, ChangeProfileActivity::class.java))
            } else {
                val intent = Intent(activity, OtherUserActivity::class.java)
                intent.putExtra("userId", userId)
                startActivity(intent)
            }
        }
        fl_edit.setOnClickListener {

            if (TextUtils.isEmpty(userId)) {
                startActivity(Intent(activity, ChangeProfileActivity::class.java))
            } else {

                    var intent = Intent(activity, OtherUserActivity::class.java)
                intent.putExtra("userId", userId)
                startActivity(intent)

            }
        }
        // With four pages, an offscreen limit of 3 keeps every page alive from any position. The
        // adapter hands out the fragment instances built above.
        vp_mine_new.adapter = MyFragmentPageAdapter(childFragmentManager)
        vp_mine_new.offscreenPageLimit = 3
        tbl_mine.setupWithViewPager(vp_mine_new)
        // setupWithViewPager already takes its captions from getPageTitle, and this loop sets the
        // same titles again.
        titles.indices.forEach {
            val tab = tbl_mine.getTabAt(it)
            tab?.text = titles[it]
        }

        getAlbum()
        getUserProfile()
        // The "  +  " entry added by getUserProfile contains "+", so tapping it opens tag adding
        // with request code 100. The tags shown are rebuilt by the getUserProfile call in
        // onResume.
        rv_tags.setOnClickListener(object : FlowLayout.onClickListener {
            override fun onClick(position: Int, content: String) {
                if (content.contains("+")) {
                    startActivityForResult(
                        Intent(activity, AddTagActivity::class.java),
                        100
                    )
                }
            }

        })

        // This listener does nothing. getAlbum replaces it after each successful load with one
        // bound to the loaded list.
        banner_video.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
            }
        })
        tbl_mine.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                textView.text = tab?.text
                tab?.customView = textView
            }
        })
        // Also fires when getUserProfile sets isChecked from is_following and the value changes,
        // which sends the matching follow or unfollow request.
        cb_follow.setOnCheckedChangeListener { buttonView, isChecked ->
            changeText(isChecked)
        }

        // verticalOffset is 0 when the header is fully expanded and reaches -totalScrollRange when
        // it is fully collapsed. With a range of 400, an offset of -400 shows csl_toolbar, while
        // -150 only records INTERNEDIATE and leaves the visibility unchanged. state stops repeated
        // callbacks from redoing the same work.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                if (state != CollapsingToolbarLayoutState.EXPANDED) {
                    csl_bg.visibility = View.VISIBLE
                    csl_toolbar.visibility = View.INVISIBLE
                    state = CollapsingToolbarLayoutState.EXPANDED
                }
            } else if (Math.abs(verticalOffset) >= app_bar.totalScrollRange) {
                if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                    csl_bg.visibility = View.INVISIBLE
                    csl_toolbar.visibility = View.VISIBLE
                    state = CollapsingToolbarLayoutState.COLLAPSED
                }
            } else {
                if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                    if (state == CollapsingToolbarLayoutState.COLLAPSED) {
                    }
                    state = CollapsingToolbarLayoutState.INTERNEDIATE
                }
            }
        })
        // Tab 0 was already selected before the listener was added, so it receives the custom view
        // here.
        textView.text = tbl_mine.getTabAt(0)?.text
        tbl_mine.getTabAt(0)?.customView = textView
        // The following and follower counts both open the same list screen.
        tv_follow.setOnClickListener{
            jumpToFollowrActivity()
        }
        tv_follower.setOnClickListener{
            jumpToFollowrActivity()
        }
        // The reputation screen is opened without any userId extra, on both the own and the
        // other-user page.
        tv_reputation.setOnClickListener{
            startActivity(
                Intent(
                    activity,
                    ReputationActivity::class.java
                )
            )
        }
        // Changing the avatar is offered only on the own page. On another user's page this tap
        // does nothing.
        sdv_avatar.setOnClickListener{
            if (TextUtils.isEmpty(userId)) {
                openGalley()
            }

        }
    }

    /**
     * Fills banner_video with album image URLs: the user's own album through getAlbums, or another
     * user's through getOtherAlbums. On failure the response is null, so only the stack trace is
     * printed and the banner keeps its previous content.
     */
    fun getAlbum() {
        if (TextUtils.isEmpty(userId)) {
            viewModel.getAlbums().bindLifeCycle(this)
                .subscribe(BiConsumer { response, e ->
                    if (response != null) {
                        var gson = Gson()
                        var albumJson = gson.toJson(response.data)
                        // Only the own album is cached as JSON under ALBUM. The other-user branch
                        // skips this step.
                        SharedPreferenceUtils.putString("ALBUM", albumJson, activity!!)
                        //set the fresco image loader
                        //设置fresco的加载器
                        banner_video.setImageLoader(FrescoImageLoader())
                        var list = ArrayList<String>()
                        // URLs stay in response order, so banner position n opens the viewer at
                        // list index n.
                        0.until(response.data.size).forEach {
                            list.add(response.data[it].url)
                        }

                        banner_video.setImages(list)

                        banner_video.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                        banner_video.setIndicatorGravity(BannerConfig.RIGHT)        //display indicator

                        banner_video.start()
                        banner_video.setOnBannerListener(object : OnBannerListener {
                            override fun OnBannerClick(position: Int) {
                                jumpToImageList(list, position)

                            }
                        })

                    }
                    e?.printStackTrace()
                })

        } else {
            // userId is non-empty in this branch, so the !! does not throw.
            viewModel.getOtherAlbums(userId!!).bindLifeCycle(this)
                .subscribe(BiConsumer { response, e ->
                    if (response != null) {

                        //set the fresco image loader
                        //设置fresco的加载器
                        banner_video.setImageLoader(FrescoImageLoader())
                        var list = ArrayList<String>()
                        0.until(response.data.size).forEach {
                            list.add(response.data[it].url)
                        }

                        banner_video.setImages(list)

                        banner_video.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                        banner_video.setIndicatorGravity(BannerConfig.RIGHT)        //display indicator

                        banner_video.start()
                        banner_video.setOnBannerListener(object : OnBannerListener {
                            override fun OnBannerClick(position: Int) {
                                jumpToImageList(list, position)
                            }
                        })

                    }
                    e?.printStackTrace()
                })
        }

    }

    /**
     * Releases the player of an earlier tap and plays voiceUrl on a fresh MediaPlayer. csl_voice
     * is INVISIBLE, and so takes no clicks, whenever voiceUrl is empty.
     */
    fun playVoice() {
        releaseMediaPlayer()
        mp = MediaPlayer()
        // The data source is set before prepareAsync. start is called only in the prepared
        // callback, once the player has finished preparing.
        mp?.setDataSource(voiceUrl)
        // The gif shows from the start of preparation until completion or release.
        iv_voice_gif.visibility = View.VISIBLE
        mp?.prepareAsync()// 异步准备
        mp?.setOnPreparedListener { player ->
            player.start()
        }
        mp?.setOnCompletionListener{
            iv_voice_gif .visibility = View.INVISIBLE
            it.release()
            // a released player must not be queried again
            if (mp === it) mp = null
        }
    }

    private fun pauseVoice() {
        if (mp != null) {
            if (mp!!.isPlaying) {
                mp?.pause()
            }
        }
    }

    fun stopMediaPlayer() {
        if (mp != null) {
            if (mp!!.isPlaying) {
                mp?.stop()
            }
        }
    }

    /**
     * Releases mp whether it is preparing, playing or idle, and drops the reference.
     */
    fun releaseMediaPlayer() {
        if (mp != null) {
            iv_voice_gif?.visibility = View.INVISIBLE
            mp?.release()
            mp = null
        }
    }


    /**
     * Opens the image picker for exactly one image, cropped to a 1:1 square and compressed, and
     * uploads the crop output. Cancelling does nothing.
     */
    fun openGalley() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .isUseCustomCamera(true)
            .isWithVideoImage(true)
            .maxSelectNum(1)
            .minSelectNum(1)
            .isWithVideoImage(false)
            .imageSpanCount(4)
            .isReturnEmpty(false)
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isCompress(true)
            .selectionMode(PictureConfig.SINGLE)
            .isEnableCrop(true)
            .withAspectRatio(1,1)
            .showCropFrame(true)
            .scaleEnabled(true)
            .isDragFrame(true)
            .isPreviewImage(true)
            .isEnablePreviewAudio(true)
            .isCamera(true)
            .isZoomAnim(true)
            .synOrAsy(true)
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    if (null != result) {
                        // With single selection mode and isReturnEmpty(false), a non-null result
                        // is read as holding at least one item.
                        var localMedia = result[0]
                        if (null != localMedia && localMedia.path != null) {
                            // path is the value checked, but cutPath, the cropped file, is the one
                            // uploaded, because cropping is enabled.
                            upLoadImage(localMedia.cutPath!!)
                        }
                    }
                }

                override fun onCancel() {}
            })

    }

    //upload the photo
    //上传图片
    fun upLoadImage(path: String) {
        // The callback is set on the shared OssServiceUtil instance right after the upload starts.
        // getPicData keeps the tail of newPath from index 50 and moves to the UI thread before
        // changeProfile, which touches views.
        OssServiceUtil.getInstance().asyncPutImage(createUploadImageTask(), path)
        OssServiceUtil.getInstance().setResultCallBack(object : OssServiceUtil.picResultCallback {
            override fun getPicData(data: PutObjectResult?, newPath: String?) {
                val length = newPath!!.length
                this@NewMineFragment.urlEnd = newPath.substring(50, length)
                requireActivity().runOnUiThread {
                    Log.e("EEEEE", "----" + urlEnd)
                    changeProfile("avatar", urlEnd)
                }
            }
        })
    }

    /**
     * Sends a one-entry map such as {avatar: urlEnd}. On a response without the error flag, it
     * shows a toast and reloads the profile so the new value appears. Failures only print.
     */
    fun changeProfile(key: String, value: String) {
        var map = HashMap<String, String>()
        map.put(key, value)
        val single = Network.getPeipeiAuthApi()
            .changeProfile(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        single.bindLifeCycle(this)
            .subscribe(BiConsumer { response, e ->
                if (response != null) {
                    if (!response.error) {
                        ToastUtil.showToast(activity, "修改成功")
                        getUserProfile()
                    }
                }
                e?.printStackTrace()
            })
    }

    fun createUploadImageTask(): String {
        // The key is based on whole seconds and a random part: at 5,123 ms it is
        // "abuse_reports/5_<uuid>.png", so two uploads within the same second get their own keys.
        val time = System.currentTimeMillis() / 1000
        return "abuse_reports/" + time.toString() + "_" + UUID.randomUUID() + ".png"
    }
    /**
     * USERID is "" for the own page, with null folded into "", and the viewed user's id otherwise.
     */
    fun jumpToFollowrActivity() {
        var intent = Intent(activity, FollwersAndFocusActivity::class.java)
        if (TextUtils.isEmpty(userId))
        { intent.putExtra("USERID", "") }
        else
        {
            intent.putExtra("USERID", userId)
        }
        startActivity(intent)
    }

    /**
     * Releases the player so voice playback does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
    }

    /**
     * The viewer receives the whole URL list and opens at position.
     */
    fun jumpToImageList(list: ArrayList<String>, position: Int) {
        val intent = Intent(activity, MultiplePhotoViewActivity::class.java)
        //put the image list into intent
        //把图片列表放入intent
        intent.putExtra("MULTIPLE_PHOTO_VIEW_PAGER_CURRENT_POSITION", position)
        intent.putStringArrayListExtra("MULTIPLE_PHOTO_URI", list)
        startActivity(intent)
    }

    /**
     * Own page: fills the header, caches the user under PREF_USER and appends a "  +  " tag when
     * there are fewer than 8 tags, so 7 tags give 8 views and 8 give 8. Other user's page: also
     * sets cb_follow from is_following, with no "+" tag and no cache.
     */
    fun getUserProfile() {
        if (TextUtils.isEmpty(userId)) {
            viewModel.getUserProfile().bindLifeCycle(this)
                .subscribe(BiConsumer { response, e ->
                    if (response != null) {
                        // Tags are cleared first because this method runs again on every resume
                        // and after every profile change. Without the clear, each run would append
                        // duplicates.
                        rv_tags.removeAllViews()
                        sdv_small_avatar.setImageURI(response.data.avatar_url)
                        tv_small_name.text = response.data.nickname
                        sdv_avatar.setImageURI(response.data.avatar_url)
                        tv_name.text = response.data.nickname
                        tv_signature.text = response.data.signature
                        tv_popularity.text = response.data.reputation.toString()
                        tv_follow_count.text = response.data.following_total.toString()
                        tv_follower_count.text =
                            response.data.followers_total.toString()
                        tv_star_count.text = response.data.like_total.toString()
                        tv_rules.text = "LV" + response.data.reputation_level.toString()
                        // A null voice_url is mapped to "", so the empty check below hides the
                        // clip.
                        if (response.data.voice_url == null) {
                            voiceUrl =""
                        } else {
                            voiceUrl = response.data.voice_url
                        }
                        if (TextUtils.isEmpty(voiceUrl)) {
                            csl_voice.visibility = View.INVISIBLE
                        } else {
                            csl_voice.visibility = View.VISIBLE
                            tv_length.text = response.data.voice_duration.toString()
                        }
                        0.until(response.data.tags.size).forEach {

                            addView(
                                rv_tags, response.data.tags[it].tag,
                                layoutParams
                            )

                        }
                        if (response.data.tags.size < 8) {
                            addView(rv_tags, "  +  ", layoutParams)
                        }
                        SharedPreferenceUtils.putUser("PREF_USER", response.data, activity!!)
                        Log.e("EEEEE", "--level--" + response.data.reputation_level.toString())
                        level_layout.setLevel(response.data.reputation_level)

                    }
                })
        } else {
            viewModel.getOthersProfile(userId!!).bindLifeCycle(this)
                .subscribe(BiConsumer { response, e ->
                    if (response != null) {
                        rv_tags.removeAllViews()
                        sdv_small_avatar.setImageURI(response.data.avatar_url)
                        tv_small_name.text = response.data.nickname
                        sdv_avatar.setImageURI(response.data.avatar_url)
                        tv_name.text = response.data.nickname
                        tv_signature.text = response.data.signature
                        tv_popularity.text = response.data.reputation.toString()
                        tv_follow_count.text = response.data.following_total.toString()
                        tv_follower_count.text =
                            response.data.followers_total.toString()
                        tv_star_count.text = response.data.like_total.toString()
                        tv_rules.text = "LV" + response.data.reputation_level.toString()
                        cb_follow.isChecked = response.data.is_following

                        voiceUrl = response.data.voice_url
                        if (TextUtils.isEmpty(voiceUrl)) {
                            csl_voice.visibility = View.INVISIBLE
                        } else {
                            csl_voice.visibility = View.VISIBLE
                            tv_length.text = response.data.voice_duration.toString()
                        }

                        0.until(response.data.tags.size).forEach {

                            addView(
                                rv_tags, response.data.tags[it].tag,
                                layoutParams
                            )

                        }
                        level_layout.setLevel(response.data.reputation_level)
                    }
                    e?.printStackTrace()
                })

        }


        // This part runs on every call, not only on a response: it reloads the voice gif and
        // replaces the click listener on csl_voice.
        val drawable = resources.getDrawable(R.drawable.voice)
        Glide.with(this)
            .load(drawable)
            .into(iv_voice_gif)
        csl_voice.setOnClickListener {

            playVoice()

        }


    }

    /**
     * Both loads run on every resume, including the first one right after onActivityCreated and
     * after returning from the edit, tag or picker screens.
     */
    override fun onResume() {
        super.onResume()
        getUserProfile()
        getAlbum()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Builds one white, single-line tag chip, at most 10 ems wide, with text size 10 in the
     * default sp unit. Every chip shares the layoutParams object it is given.
     */
    fun addView(layout: FlowLayout, content: String, layoutParams: LinearLayout.LayoutParams) {
        val tv = TextView(activity)
        tv.text = content
        tv.setPadding(10, 5, 10, 5)
        tv.setTextColor(resources.getColor(R.color.white))
        tv.setMaxEms(10)
        tv.setSingleLine()
        tv.setTextSize(10F)
        tv.setBackgroundResource(R.drawable.shape_fifty_percent_rectangle)
        tv.layoutParams = layoutParams
        layout.addView(tv, layoutParams)
    }

    /**
     * Checked shows the followed label in white and sends follow. Unchecked restores the theme
     * colour and sends unFollow.
     */
    fun changeText(isChecked: Boolean) {
        if (isChecked) {
            cb_follow.setTextColor(resources.getColor(R.color.white))
            cb_follow.text = "已关注"
            follow()
        } else {
            cb_follow.setTextColor(resources.getColor(R.color.theme_text_color))
            cb_follow.text = "关注"
            unFollow()
        }
    }

    /**
     * Sends nothing on the own page. The result is ignored and errors are only printed.
     */
    fun follow() {
        if (!TextUtils.isEmpty(userId)) {
            var single = Network.getPeipeiAuthApi().followUsers(userId!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
            single.bindLifeCycle(this)
                .subscribe(BiConsumer { t, e ->
                    if (e != null) e.printStackTrace()
                })
        }
    }

    /**
     * Sends nothing on the own page. Like follow, it only prints errors.
     */
    fun unFollow() {
        if (!TextUtils.isEmpty(userId)) {
            var single = Network.getPeipeiAuthApi().cancelFollow(userId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            single.bindLifeCycle(this)
                .subscribe(BiConsumer { t, e -> if (e != null) e.printStackTrace() })
        }
    }

    interface GifListener {
        fun gifPlayComplete()
    }

    /**
     * The three header positions tracked by the app bar offset listener.
     */
    enum class CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Left empty. Loading happens in onActivityCreated and onResume.
     */
    override fun lazyLoad() {

    }

    /**
     * Serves the prebuilt child fragments by position, so getItem returns the same instance each
     * time. The count comes from fragments and the captions from titles.
     */
    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager) {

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

    /**
     * This layout supplies the synthetic view ids imported from activity_test and used throughout.
     */
    override fun setContentView(): Int {
        return R.layout.activity_test
    }


}
