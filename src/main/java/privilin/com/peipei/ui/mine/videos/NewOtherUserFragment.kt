/*
 * Shows a profile screen for either the signed-in user (no USERID argument) or another user whose
 * id comes in the arguments. onActivityCreated reads userId once, wires every click listener,
 * builds a four-page tab pager, loads the album banner and calls getUserProfile. getUserProfile
 * then fills the header, tags, level bar and voice panel, and onResume calls it again so the
 * header refreshes after returning from another screen. Whether userId is empty decides which
 * branch runs for editing, avatar upload, follow and chat, and which profile and album requests
 * are made. Avatar changes pass through openGalley, upLoadImage, changeProfile and then
 * getUserProfile, while the voice clip plays on the shared MediaPlayer field mp.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.common.utils.ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.about.RuleActivity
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
import privilin.com.peipei.utils.CustomView.NonScrollableViewPager
import privilin.com.peipei.utils.FrescoImageLoader
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.SharedPreferenceUtils
import privilin.com.peipei.view.QQLevelBar

/**
 * Most views are looked up with requireView on every use, so every method that touches views must
 * run between onViewCreated and the destruction of the view.
 */
class NewOtherUserFragment : BaseFragment() {
    /**
     * Holds the app bar state from the last offset event, so the visibility swaps run once per
     * transition; it starts as null, so the first event always applies its branch.
     */
    private var state: CollapsingToolbarLayoutState? = null

    override fun setContentView(): Int {
        return R.layout.fragment_new_otheruser

    }

    private lateinit var viewModel: MineViewModel

    lateinit var layoutParams: LinearLayout.LayoutParams
    /**
     * Tab labels in the same order as the pages added to fragments, so titles[i] labels
     * fragments[i] both in the adapter and in the tab loop.
     */
    private val titles = arrayOf("资料", "配对", "视圈", "动态")
    /**
     * Filled with four child pages in onActivityCreated and read by MyFragmentPageAdapter by
     * position.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Null or empty means the signed-in user's own profile; any other value is the id of the user
     * being viewed.
     */
    var userId: String? = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * The id is stored only when it is non-empty, so a null or empty id leaves arguments null
         * and the fragment later reads null, which it treats as its own profile.
         */
        fun newInstance(userId: String?): NewOtherUserFragment {
            var newOtherUserFragment = NewOtherUserFragment()
            if (!TextUtils.isEmpty(userId)) {
                var bundle = Bundle()
                bundle.putString("USERID", userId)
                newOtherUserFragment.arguments = bundle
            }

            return newOtherUserFragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // Null when newInstance got no id; every own-or-other check below uses TextUtils.isEmpty,
        // so null and empty act the same.
        userId = arguments?.getString("USERID")//读出bundle中存的数据
        // On its own profile the screen gets 120 px of bottom padding and hides the follow and
        // chat controls, which only act on another user.
        if (TextUtils.isEmpty(userId)) {
            requireView().findViewById<CoordinatorLayout>(R.id.csl_theme_bg)
                .setPadding(0, 0, 0, 120)
            requireView().findViewById<CheckBox>(R.id.cb_follow).setVisibility(View.INVISIBLE)
            requireView().findViewById<TextView>(R.id.tv_chat).setVisibility(View.INVISIBLE)
        }

        // The chat screen gets whatever name tv_name shows at tap time, which getUserProfile fills
        // once the profile has loaded.
        requireView().findViewById<TextView>(R.id.tv_chat).setOnClickListener {
            val intent = Intent(mContext, ChatTestLayoutActivity::class.java)
            intent.putExtra("name", requireView().findViewById<TextView>(R.id.tv_name).getText().toString())
            intent.putExtra("userId", userId)
            mContext.startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tv_rules).setOnClickListener {
            startActivity(Intent(activity, RuleActivity::class.java))
        }

        super.onActivityCreated(savedInstanceState)
        // Every viewModel use in this fragment comes after this line, including the getUserProfile
        // calls from here and from onResume.
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)

        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioManager.setMode(AudioManager.MODE_NORMAL)
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true)
        } else {
            audioManager.setSpeakerphoneOn(false)
        }
        // One shared view serves as the custom view of the selected tab: onTabSelected moves it to
        // the new tab and onTabUnselected clears the old tab, so it is attached to only one tab at
        // a time.
        var textView = TextView(activity)

        var rawSize = 20F
        // Converting from COMPLEX_UNIT_PX returns the value unchanged, so px is 20 and the text
        // size becomes 20 sp.
        var px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, rawSize, resources.getDisplayMetrics())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, px)
        textView.setTextColor(resources.getColor(R.color.white))
        textView.setGravity(Gravity.CENTER)
        Log.e("EEEEEE", "---yerser=----" + userId)


        // Each page gets the same userId, and the order here must match titles.
        fragments.add(UserProfileFragment.newInstance(userId))
        fragments.add(UserMatchingFragment.newInstance(userId))
        fragments.add(UserVideoFragment.newInstance(userId))
        fragments.add(UserDynamicFragment.newInstance(userId))


        // One params object with pixel margins is shared by every tag chip that addView creates.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 15, 10, 5)

        // Own profile opens the profile editor; another user's profile opens OtherUserActivity
        // with the id. The fl_edit listener below does the same.
        requireView().findViewById<ImageView>(R.id.iv_edit2).setOnClickListener {
            if (TextUtils.isEmpty(userId)) {
                startActivity(Intent(activity, ChangeProfileActivity::class.java))

            } else {
                val intent = Intent(activity, OtherUserActivity::class.java)
                intent.putExtra("userId", userId)
                startActivity(intent)
            }

        }
        requireView().findViewById<FrameLayout>(R.id.fl_edit).setOnClickListener {

            if (TextUtils.isEmpty(userId)) {
                startActivity(Intent(activity, ChangeProfileActivity::class.java))

            } else {
                val intent = Intent(activity, OtherUserActivity::class.java)
                intent.putExtra("userId", userId)
                startActivity(intent)
            }

        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().finish()
        }
        // The adapter uses the child fragment manager, so the pages are tied to this fragment's
        // lifecycle and not to the activity's.
        requireView().findViewById<NonScrollableViewPager>(R.id.vp_mine_new)
            .setAdapter(MyFragmentPageAdapter(getChildFragmentManager()))

        // With four pages, a limit of 3 keeps every page alive from any position; for example,
        // from page 0 page 3 is three steps away.
        requireView().findViewById<NonScrollableViewPager>(R.id.vp_mine_new).setOffscreenPageLimit(3)
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, and the loop below
        // then sets the same titles on each tab again.
        requireView().findViewById<TabLayout>(R.id.tbl_mine).setupWithViewPager(requireView().findViewById<NonScrollableViewPager>(R.id.vp_mine_new))
        for ((i, item) in titles.withIndex()) {

            requireView().findViewById<TabLayout>(R.id.tbl_mine).getTabAt(i)?.text = titles[i]

        }
        // Own profile loads its own albums and caches them as JSON; another user's albums come
        // from getOtherAlbums and are not cached.
        if (TextUtils.isEmpty(userId)) {
            bindLifeCycle(viewModel.getAlbums(), this).subscribe { albums, throwable ->

                if (albums != null) {
                    // The album list is stored as JSON in shared preferences under the key ALBUM
                    // and overwritten on each load.
                    var albumJson = Gson().toJson(albums.data)
                    SharedPreferenceUtils.putString("ALBUM", albumJson, activity!!)
                    requireView().findViewById<Banner>(R.id.banner_video).setImageLoader(FrescoImageLoader());
                    var urls = ArrayList<String>()
                    // With no albums the range is 0..-1, which is empty, so the banner gets an
                    // empty list.
                    for (i in 0..albums.data.size - 1) {
                        urls.add(albums.data[i].url)
                    }
                    requireView().findViewById<Banner>(R.id.banner_video).setImages(urls)
                    requireView().findViewById<Banner>(R.id.banner_video).setBannerStyle(BannerConfig.CIRCLE_INDICATOR);//圆形指示器
                    requireView().findViewById<Banner>(R.id.banner_video).setIndicatorGravity(BannerConfig.RIGHT);//指示器居右
                    requireView().findViewById<Banner>(R.id.banner_video).start()

                    // A tap opens the photo viewer on the full URL list, starting at the tapped
                    // index.
                    requireView().findViewById<Banner>(R.id.banner_video).setOnBannerListener { position ->

                        jumpToImageList(urls, position);
                    }

                }
                // A failed album request is only printed, and the banner keeps its previous
                // content.
                if (throwable != null) {
                    throwable.printStackTrace()
                }


            }


        } else {
            bindLifeCycle(viewModel.getOtherAlbums(userId!!), this).subscribe { albums, throwable ->

                if (albums != null) {
                    requireView().findViewById<Banner>(R.id.banner_video).setImageLoader(FrescoImageLoader());
                    var urls = ArrayList<String>()
                    for (i in 0..albums.data.size - 1) {
                        urls.add(albums.data[i].url)
                    }
                    requireView().findViewById<Banner>(R.id.banner_video).setImages(urls)
                    requireView().findViewById<Banner>(R.id.banner_video).setBannerStyle(BannerConfig.CIRCLE_INDICATOR);//圆形指示器
                    requireView().findViewById<Banner>(R.id.banner_video).setIndicatorGravity(BannerConfig.RIGHT);//指示器居右
                    requireView().findViewById<Banner>(R.id.banner_video).start()

                    requireView().findViewById<Banner>(R.id.banner_video).setOnBannerListener { position ->

                        jumpToImageList(urls, position);
                    }

                }
                if (throwable != null) {
                    throwable.printStackTrace()
                }


            }
        }
        // This is the first profile load; onResume, which runs after this method, loads it again
        // on first show.
        getUserProfile()
        // Only a chip whose text contains "+" opens AddTagActivity, and getUserProfile adds that
        // chip only on the own profile when it has fewer than 8 tags.
        requireView().findViewById<FlowLayout>(R.id.rv_tags).setOnClickListener(object : FlowLayout.onClickListener {
            override fun onClick(position: Int, content: String) {
                if (content.contains("+")) {
                    startActivityForResult(Intent(activity, AddTagActivity::class.java), 100)

                }
            }
        })
        requireView().findViewById<Banner>(R.id.banner_video).setOnBannerListener {
        }
        requireView().findViewById<TabLayout>(R.id.tbl_mine).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                textView.setText(tab?.text)
                tab?.setCustomView(textView)
            }


        })
        // The listener fires on any change of the checked state, including setChecked from
        // getUserProfile, and each change sends a follow or unfollow request through changeText.
        requireView().findViewById<CheckBox>(R.id.cb_follow).setOnCheckedChangeListener { buttonView, isChecked ->

            changeText(isChecked)

        }

        // An offset of 0 means fully expanded, and an absolute offset of at least the total scroll
        // range means fully collapsed; with a range of 300, an offset of -300 counts as collapsed
        // and -120 as intermediate.
        requireView().findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                // The guard against the stored state makes the visibility swap run only when the
                // state changes, not on every scroll pixel.
                if (state !== CollapsingToolbarLayoutState.EXPANDED) {
                    //展开状态需要处理的逻辑
                    requireView().findViewById<ConstraintLayout>(R.id.csl_bg).visibility = View.VISIBLE

                    requireView().findViewById<ConstraintLayout>(R.id.csl_toolbar).visibility = View.INVISIBLE

                    requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE

                }
                state = CollapsingToolbarLayoutState.EXPANDED//修改状态标记为展开
            } else if (Math.abs(verticalOffset) >= requireView().findViewById<AppBarLayout>(R.id.app_bar).getTotalScrollRange()) {
                if (state !== CollapsingToolbarLayoutState.COLLAPSED) {
                    //折叠状态需要处理的逻辑
                    requireView().findViewById<ConstraintLayout>(R.id.csl_bg).visibility = View.INVISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.csl_toolbar).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE

                }
                state = CollapsingToolbarLayoutState.COLLAPSED//修改状态标记为折叠
            } else {
                // The intermediate state only updates the flag and leaves the views in the
                // expanded or collapsed look applied last.
                if (state !== CollapsingToolbarLayoutState.INTERNEDIATE) {

                    state = CollapsingToolbarLayoutState.INTERNEDIATE//修改状态标记为中间
                }
            }
        })

        // Gives the first tab the custom text view from the start, before any tab selection event
        // has fired.
        textView.setText(requireView().findViewById<TabLayout>(R.id.tbl_mine).getTabAt(0)?.text)
        requireView().findViewById<TabLayout>(R.id.tbl_mine).getTabAt(0)?.setCustomView(textView)

        requireView().findViewById<TextView>(R.id.tv_follow).setOnClickListener {
            jumpToFollowrActivity()
        }
        requireView().findViewById<TextView>(R.id.tv_follower).setOnClickListener {
            jumpToFollowrActivity()
        }
        requireView().findViewById<TextView>(R.id.tv_reputation).setOnClickListener {
            startActivity(Intent(activity, ReputationActivity::class.java))
        }

        // Only the own profile can change its avatar from here; on another user's profile a tap
        // does nothing.
        requireView().findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener {
            if (TextUtils.isEmpty(userId)) {
                openGalley()
            }

        }

    }

    /**
     * The player shared by playVoice, pauseVoice, stopMediaPlayer and releaseMediaPlayer; it is
     * null when no player exists.
     */
    var mp: MediaPlayer? = null
    /**
     * Set by getUserProfile; an empty value hides the voice panel, so playVoice is reached only
     * once a URL is known.
     */
    var voiceUrl = ""
    /**
     * 播放音效
     */
    fun playVoice() {

        try {
            // The player of an earlier tap is released before a fresh one plays.
            releaseMediaPlayer()
            mp = MediaPlayer()
            mp?.setDataSource(voiceUrl)
            // Preparation runs in the background and returns at once; playback starts later in the
            // prepared listener.
            mp?.prepareAsync()
            mp?.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                    // 当prepare完成后,该方法触发,在这里我们播放音频

                    it.start()
                    //开始播放

            })
            // Once playback ends the player is released and no longer referenced, so a released
            // player is never queried or reused.
            mp?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                it.release()
                if (mp === it) mp = null
            })
        } finally {

        }
    }

    /**
     * Pauses only a player that is currently playing; a null, preparing or already paused player
     * is left unchanged.
     */
    private fun pauseVoice() {

        if (mp != null) {
            if (mp!!.isPlaying) {
                mp?.pause()
            }
        }
    }

    /**
     * Stops only a playing player and keeps it, and under MediaPlayer's state rules a stopped
     * player must be prepared again before it can play.
     */
    fun stopMediaPlayer() {
        if (mp != null) {
            if (mp!!.isPlaying) {
                mp?.stop()
            }
        }
    }

    /**
     * Releases the player whether it is preparing, playing, paused or idle.
     */
    fun releaseMediaPlayer() {
        if (mp != null) {
            mp?.release()
            mp = null
        }
    }

    /**
     * Left empty; loading happens in onActivityCreated and onResume instead.
     */
    override fun lazyLoad() {

    }


    /**
     * Last value passed to changeProfile as the avatar, overwritten by each upload callback.
     */
    var urlEnd = ""
    /**
     * Opens a single-selection image picker that requires exactly one image and also allows the
     * camera, image preview and compression; the chosen image's realPath goes to upLoadImage.
     */
    fun openGalley() {

        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .isUseCustomCamera(true)
            .isWithVideoImage(true)
            .maxSelectNum(1)// 最大图片选择数量 int
            .minSelectNum(1)// 最小选择数量 int
            .isWithVideoImage(false)// 图片和视频是否可以同选,只在ofAll模式下有效
            .imageSpanCount(4)// 每行显示个数 int
            .isReturnEmpty(false)// 裁剪压缩操作后，是否返回空数据
            .closeAndroidQChangeWH(true)//如果裁剪后或压缩了，音视频的宽高等参数失效问题，可以通过设置使用
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())//同上，视频宽高获取不对问题
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .selectionMode(PictureConfig.SINGLE)// 单选 or 多选
            .isPreviewImage(true)// 是否可预览图片
            .isEnablePreviewAudio(true) // 是否可播放音频
            .isCamera(true)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .cutOutQuality(90)// 裁剪输出质量 默认100

            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // A null result or a first item with a null path starts no upload; realPath is
                // asserted non-null, so a null realPath throws.
                override fun onResult(result: List<LocalMedia>?) {
                    // 结果回调
                    Runnable {
                        if (result != null) {
                            if (result[0] != null && result[0].path != null) {
                                upLoadImage(result[0].realPath!!)
                            }
                        }
                    }.run()


                }

                override fun onCancel() {
                }
            })
    }

    /**
     * The endpoint and bucket are passed to OssServiceUtil.init on every upload.
     */
    val OSS_ENDPOINT: String = "https://oss-cn-shanghai.aliyuncs.com"
    val BUCKET_NAME: String = "peipei-assets"

    /**
     * Starts an asynchronous put under a key from createUploadImageTask, and the result callback
     * then hands the returned path to changeProfile on the UI thread.
     */
    fun upLoadImage(path: String) {
        OssServiceUtil.getInstance().init(BUCKET_NAME, OSS_ENDPOINT)
        OssServiceUtil.getInstance().asyncPutImage(createUploadImageTask(), path)
        OssServiceUtil.getInstance().setResultCallBack(object : OssServiceUtil.picResultCallback {
            override fun getPicData(data: PutObjectResult?, newPath: String?) {
                // Keeps everything after the first 50 characters of the returned path, and a path
                // shorter than 50 characters makes substring throw.
                urlEnd = newPath!!.substring(50, newPath.length)
                // The upload callback can arrive off the main thread, so the profile update is
                // posted to the UI thread.
                requireActivity().runOnUiThread {
                    Log.e("EEEEE", "----" + urlEnd)
                    changeProfile("avatar", urlEnd)
                }
            }
        })
    }

    /**
     * Sends a map with one key; only a response with error false shows the toast and reloads the
     * profile so the header shows the new value, while an error response produces no message.
     */
    fun changeProfile(key: String, value: String) {
        var params = HashMap<String, String>()
        params.put(key, value)

        bindLifeCycle(Network.getPeipeiAuthApi().changeProfile(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()), this).subscribe { response, throwable ->


            if (response != null) {
                if (!response.error) {

                    ToastUtil.showToast(activity, "修改成功")
                    getUserProfile()
                }
            }
            if (throwable != null) {
                throwable.printStackTrace()
            }
        }

    }

    fun createUploadImageTask(): String {
        // The key comes from whole seconds and a random part: 12,345,678 ms gives
        // "abuse_reports/12345_<uuid>.png", so uploads within the same second get their own keys.
        val time = System.currentTimeMillis() / 1000
        return "abuse_reports/" + time + "_" + UUID.randomUUID() + ".png"

    }

    /**
     * The followers screen always receives a USERID extra: an empty string for the own profile
     * (null or empty userId), or the viewed user's id otherwise.
     */
    fun jumpToFollowrActivity() {
        val intent = Intent(activity, FollwersAndFocusActivity::class.java)
        if (TextUtils.isEmpty(userId)) {
            intent.putExtra("USERID", "")
        } else {
            intent.putExtra("USERID", userId)
        }
        startActivity(intent)
    }

    /**
     * Releases the player, whatever its state, when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
    }

    /**
     * Tracks the app bar state compared in the offset listener; INTERNEDIATE is the state between
     * fully expanded and fully collapsed.
     */
    enum class CollapsingToolbarLayoutState {
        EXPANDED,//展开
        COLLAPSED,//折叠
        INTERNEDIATE//中间状态
    }

    /**
     * The viewer receives the full URL list and the index to open at.
     */
    fun jumpToImageList(list: ArrayList<String>, position: Int) {
        val intent = Intent(activity, MultiplePhotoViewActivity::class.java)
        intent.putExtra("MULTIPLE_PHOTO_VIEW_PAGER_CURRENT_POSITION", position)
        intent.putStringArrayListExtra("MULTIPLE_PHOTO_URI", list)
        startActivity(intent)

    }

    /**
     * Fills the header from one of two requests. The own-profile branch also adds the "+" tag chip
     * and caches the user in preferences, while the other-user branch sets the follow checkbox and
     * does neither of those.
     */
    fun getUserProfile() {
        if (TextUtils.isEmpty(userId)) {
            Log.e("eeeeee", "--getUserProfile---")
            bindLifeCycle(this.viewModel.getUserProfile(), this).subscribe { user, throwable ->
                if (user != null) {

                    // The tags are cleared first, so repeated loads from onResume or changeProfile
                    // do not add the same chips twice.
                    requireView().findViewById<FlowLayout>(R.id.rv_tags).removeAllViews()
                    requireView().findViewById<SimpleDraweeView>(R.id.sdv_small_avatar).setImageURI(user.data.avatar_url)
                    // A non-empty alias is shown in place of the nickname, and both name views
                    // always show the same text.
                    if (TextUtils.isEmpty(user.data.alias)) {
                        Log.e("EEEEEE", "---alias--")
                        requireView().findViewById<TextView>(R.id.tv_small_name).setText(user.data.nickname)
                        requireView().findViewById<TextView>(R.id.tv_name).setText(user.data.nickname)
                    } else {
                        Log.e("EEEEEE", "---dasdadasd--")
                        requireView().findViewById<TextView>(R.id.tv_small_name).setText(user.data.alias)
                        requireView().findViewById<TextView>(R.id.tv_name).setText(user.data.alias)
                    }
                    requireView().findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(user.data.avatar_url)
                    requireView().findViewById<TextView>(R.id.tv_signature).setText(user.data.signature)
                    requireView().findViewById<TextView>(R.id.tv_popularity).setText(user.data.reputation.toString())
                    requireView().findViewById<TextView>(R.id.tv_follow_count).setText(user.data.following_total.toString())
                    requireView().findViewById<TextView>(R.id.tv_follower_count).setText(user.data.followers_total.toString())
                    requireView().findViewById<TextView>(R.id.tv_star_count).setText(user.data.like_total.toString())
                    // The level label is "LV" followed by the number; for example,
                    // reputation_level 3 shows "LV3".
                    requireView().findViewById<TextView>(R.id.tv_rules).setText("LV" + user.data.reputation_level.toString())
                    // A null voice URL becomes an empty string, so the panel is hidden below.
                    if (user.data.voice_url == null) {
                        voiceUrl = ""
                    } else {
                        voiceUrl = user.data.voice_url
                    }
                    if (TextUtils.isEmpty(voiceUrl)) {
                        requireView().findViewById<ConstraintLayout>(R.id.csl_voice).visibility = View.INVISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.csl_voice).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_length).setText(user.data.voice_duration.toString())
                    }
                    for (num in 0..user.data.tags.size - 1) {
                        addView(requireView().findViewById<FlowLayout>(R.id.rv_tags), user.data.tags[num].tag, layoutParams)
                    }
                    // With 7 tags, 7 chips and a "+" chip appear; with 8 or more, no "+" chip is
                    // added, so the own profile cannot add tags from here past 8.
                    if (user.data.tags.size < 8) {
                        addView(requireView().findViewById<FlowLayout>(R.id.rv_tags), "  +  ", layoutParams)
                    }
                    // Caches the loaded user under PREF_USER, overwritten on each own-profile
                    // load.
                    SharedPreferenceUtils.putUser("PREF_USER", user.data, activity!!)
                    requireView().findViewById<QQLevelBar>(R.id.level_layout).setLevel(user.data.reputation_level)
                }
                if (throwable != null) {
                    throwable.printStackTrace()
                }
            }

        } else {


            Log.e("eeeeee", "--getUserProfile---")
            bindLifeCycle(this.viewModel.getOthersProfile(userId!!), this).subscribe { user, throwable ->
                if (user != null) {
                    requireView().findViewById<FlowLayout>(R.id.rv_tags).removeAllViews()
                    requireView().findViewById<SimpleDraweeView>(R.id.sdv_small_avatar).setImageURI(user.data.avatar_url)
                    if (TextUtils.isEmpty(user.data.alias)) {
                        Log.e("EEEEEE", "---alias--")
                        requireView().findViewById<TextView>(R.id.tv_small_name).setText(user.data.nickname)
                        requireView().findViewById<TextView>(R.id.tv_name).setText(user.data.nickname)
                    } else {
                        Log.e("EEEEEE", "---dasdadasd--")
                        requireView().findViewById<TextView>(R.id.tv_small_name).setText(user.data.alias)
                        requireView().findViewById<TextView>(R.id.tv_name).setText(user.data.alias)
                    }
                    requireView().findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(user.data.avatar_url)
                    requireView().findViewById<TextView>(R.id.tv_signature).setText(user.data.signature)
                    requireView().findViewById<TextView>(R.id.tv_popularity).setText(user.data.reputation.toString())
                    requireView().findViewById<TextView>(R.id.tv_follow_count).setText(user.data.following_total.toString())
                    requireView().findViewById<TextView>(R.id.tv_follower_count).setText(user.data.followers_total.toString())
                    requireView().findViewById<TextView>(R.id.tv_star_count).setText(user.data.like_total.toString())
                    requireView().findViewById<TextView>(R.id.tv_rules).setText("LV" + user.data.reputation_level.toString())
                    // When this changes the checkbox state, the checked-change listener runs and
                    // sends a follow or unfollow request for that state.
                    requireView().findViewById<CheckBox>(R.id.cb_follow).setChecked(user.data.is_following)

                    // Here voice_url is assigned as it comes, and an empty value hides the panel.
                    voiceUrl = user.data.voice_url
                    if (TextUtils.isEmpty(voiceUrl)) {
                        requireView().findViewById<ConstraintLayout>(R.id.csl_voice).visibility = View.INVISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.csl_voice).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_length).setText(user.data.voice_duration.toString())
                    }
                    for (num in 0..user.data.tags.size - 1) {
                        addView(requireView().findViewById<FlowLayout>(R.id.rv_tags), user.data.tags[num].tag, layoutParams)
                    }
                    requireView().findViewById<QQLevelBar>(R.id.level_layout).setLevel(user.data.reputation_level)
                }
                if (throwable != null) {
                    throwable.printStackTrace()
                }
            }
        }
        // The listener is replaced on each call. Every tap plays on a new MediaPlayer.
        requireView().findViewById<ConstraintLayout>(R.id.csl_voice).setOnClickListener {
            playVoice()
        }
    }

    /**
     * Reloads the profile each time the fragment resumes, for example after the editor or the tag
     * screen closes.
     */
    override fun onResume() {
        super.onResume()
        getUserProfile()
    }

    /**
     * Request code 100 from the tag screen gets no handling here, and new tags appear through the
     * reload in onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Serves pages and titles by position from the outer fragment's lists, and the page count
     * comes from fragments, so titles needs at least as many entries.
     */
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

    fun addView(layout: FlowLayout, content: String, layoutParams: LinearLayout.LayoutParams) {

        val textView = TextView(activity)
        textView.setText(content)
        textView.setPadding(10, 5, 10, 5)
        textView.setTextColor(resources.getColor(R.color.white))
        textView.setMaxEms(10)
        textView.setSingleLine()
        textView.setTextSize(10F)
        textView.setBackgroundResource(R.drawable.shape_fifty_percent_rectangle)
        textView.setLayoutParams(layoutParams)
        layout.addView(textView, layoutParams)

    }

    /**
     * Updates the checkbox label and colour for the new state, then sends the matching request; a
     * failed request does not reset the checkbox.
     */
    fun changeText(isChecked: Boolean) {
        if (isChecked) {
            requireView().findViewById<CheckBox>(R.id.cb_follow).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<CheckBox>(R.id.cb_follow).setText("已关注")
            follow()

        } else {
            requireView().findViewById<CheckBox>(R.id.cb_follow).setTextColor(resources.getColor(R.color.theme_text_color))
            requireView().findViewById<CheckBox>(R.id.cb_follow).setText("关注")
            unFollow()
        }
    }


    /**
     * Sends a follow request only for another user's profile; the response is ignored and errors
     * are only printed.
     */
    fun follow() {
        if (!TextUtils.isEmpty(userId)) {
            var follow = Network.getPeipeiAuthApi().followUsers(userId!!).subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
            bindLifeCycle(follow, this).subscribe { followView, throwable ->
                if (throwable != null) {
                    throwable.printStackTrace()
                }
            }

        }

    }


    /**
     * Sends an unfollow request only for another user's profile, observed on the main thread;
     * errors are only printed.
     */
    fun unFollow() {
        if (!TextUtils.isEmpty(userId)) {
            var unFollow = Network.getPeipeiAuthApi().cancelFollow(userId!!).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            bindLifeCycle(unFollow, this).subscribe { unFollowView, throwable ->
                if (throwable != null) {
                    throwable.printStackTrace()
                }
            }
        }

    }

}
