/*
 * Shows one moment loaded by its id: initData reads the id from the launching intent, getData
 * fetches the moment off the main thread, and setdata fills the header, text, photo grid, liker
 * avatars and counters and wires every button. Like and follow actions change the in-memory
 * OtherMomentBean and the views first, then send a request whose outcome at most reaches the log,
 * so the screen never waits for the server. Photo taps come back through the nine-photo delegate
 * to a preview that needs storage permission. Every request is passed through bindLifeCycle with
 * this activity before it is subscribed.
 */
package privilin.com.peipei.ui.moments

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_moments.*

import me.drakeet.multitype.MultiTypeAdapter

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.model.wallet.Liker_profiles
import privilin.com.peipei.model.wallet.OtherMomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.mine.videos.TouxiangAdapter
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.video.uploadVideo.ShowVideoActivity
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog
import privilin.com.peipei.utils.CustomView.NewVideoCommentDialog
import privilin.com.peipei.utils.SharedPreferenceUtils

/**
 * Acts as the delegate for the photo grid, so taps on its cells and on its expand control come
 * back to onClickNinePhotoItem and onClickExpand.
 */
class MomentsActivity : BaseActivity(), BGANinePhotoLayout.Delegate {
    /**
     * Moment id from the launching intent; it is empty until initData runs, and getData sends it
     * as it is.
     */
    var id = "";
    override fun initData() {
        id = intent.getStringExtra("ID")
        getData()
    }

    /**
     * Fetches on the io scheduler and delivers on the main thread; the BiConsumer gets either a
     * response or an error, so a failure only prints a stack trace and leaves the views as they
     * were.
     */
    fun getData() {
        bindLifeCycle(Network.getPeipeiAuthApi().getSingleMoment(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), this)
                .subscribe(BiConsumer { response, error ->
                    if (response != null)
                        setdata(response.data)
                    if (error != null)
                        error.printStackTrace()
                })
    }

    /**
     * Binds one moment and installs all listeners as closures over item, so later clicks change
     * the same bean that filled the views.
     */
    fun setdata(item: OtherMomentBean) {
        var currentUser = SharedPreferenceUtils.getUser("PREF_USER", this)
        more.visibility = View.INVISIBLE
        // Ids are compared as strings, so the follow toggle is hidden only when the signed-in user
        // wrote the moment; INVISIBLE keeps its layout space.
        if (TextUtils.equals(currentUser.user_id.toString(), item.user_id.toString())) {
            cb_follow.visibility = View.INVISIBLE

        } else {
            cb_follow.visibility = View.VISIBLE

        }
        // Runs on every checked change, switching the label, the colour and is_followed locally
        // before the follow or unfollow request is sent.
        cb_follow.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_follow.setTextColor(resources.getColor(R.color.white))
                cb_follow.text = "互关"
                follow(item.user_id.toString())
                item.is_followed=1;
            } else {
                cb_follow.setTextColor(resources.getColor(R.color.theme_text_color))
                cb_follow.text = "关注"
                unFollow(item.user_id.toString())
                item.is_followed=0;
            }

        }

        rl_vidio.setOnClickListener {
            onVideoShow(item.play_url, "title")
        }
        Glide.with(this).load(item.play_url).into(fiv2)
        // The comment count and the comment icon open the same dialog for this moment id.
        comment.setOnClickListener {
            NewVideoCommentDialog.newInstance(item.id.toString(), "moment").show(supportFragmentManager, "missile")

        }
        iv_comment.setOnClickListener {
            NewVideoCommentDialog.newInstance(item.id.toString(), "moment").show(supportFragmentManager, "missile")

        }
        intro.text = item.content
        comment.text = item.comment_count.toString()
        support.text = item.like_count.toString()
        liwu.text = item.moment_reputation.toString()
        time.text = item.created_at
        iv_gift.setOnClickListener {
            var dialog = GiftBottomSheetDialog.newInstance("moment", item.id.toString())
            // After a gift is sent, the banner is shown and the gift's reputation, converted with
            // toInt, is added locally; for example a moment_reputation of 10 and a gift reputation
            // of 3 shows 13, and the total is not fetched again.
            dialog.setListenr(object : GiftBottomSheetDialog.onSuccess {
                override fun afterSuccessSend(data: SendGiftBean) {
                    this@MomentsActivity.onSuppoprtClick(data,item.nickname)
                    dialog.dismiss()
                    item.moment_reputation += data.reputation.toInt()
                    liwu.text = item.moment_reputation.toString()
                }
            })
            dialog.show(supportFragmentManager, "missile")
        }
        icon_user_level.setLevel(item.reputation_level)

        // Seeds currentCount and isCurrentCheck from the fetched like state unless isCalculated is
        // already set.
        if (!item.isCalculated) {
            item.currentCount = item.like_count //最新的赞的总数
            item.isCurrentCheck = item.liked //与自己是否赞过
            item.isCurrentCheck = true
        }
        // Liker avatars scroll horizontally; the MultiTypeAdapter maps each Liker_profiles item to
        // TouxiangAdapter and is reused by the like handler below.
        var manager = LinearLayoutManager(this);
        manager.orientation = RecyclerView.HORIZONTAL
        touxiang.layoutManager = manager


        var firstAdapter = TouxiangAdapter()
        var adapter = MultiTypeAdapter(item.liker_profiles)

        adapter.register(Liker_profiles::class.java, firstAdapter)
        touxiang.adapter = adapter

        // The video row is hidden and the photo grid is shown, with this activity as its delegate
        // for taps.
        rl_vidio.visibility = View.GONE
        npl_item_moment_photos.visibility = View.VISIBLE
        npl_item_moment_photos.setDelegate(this)
        npl_item_moment_photos.data = item.images as ArrayList<String>?

        icon_touxiang.setImageURI(item.avatar_url)
        icon_touxiang.setOnClickListener {
            var intent=Intent(this@MomentsActivity,OtherUserProfileActivity::class.java)
            intent.putExtra("USERID", item.user_id.toString())
            startActivity(intent)
        }
        name.text = item.nickname
        user_level.text = "LV" + item.reputation_level.toString()
        location.text = item.location
        time.text = item.created_at
        user_time.text = item.created_at
        // Applies the fetched follow state to the toggle; only is_followed equal to 1 counts as
        // followed.
        if (item.is_followed==1) {
            cb_follow.isChecked = true
            cb_follow.text = "互关"
            cb_follow.setTextColor(resources.getColor(R.color.white))
        } else {
            cb_follow.isChecked = false
            cb_follow.text = "关注"
        }

        // Like toggle: when already liked, the count drops by one and the signed-in user's entry
        // is removed from liker_profiles; otherwise the count rises and an entry built from the
        // stored user is appended. For example, liked with like_count 5 becomes 4 with liked
        // false, and then the server is asked to toggle.
        iv_star.setOnClickListener {
            var selfbean = SharedPreferenceUtils.getUser("PREF_USER", this)
            if (item.liked) {
                item.like_count = item.like_count - 1
                if (item.liker_profiles != null) {
                    if (item.liker_profiles.size != 0) {
                        var size = item.liker_profiles.size
                        for (i in 0.rangeTo(size - 1)) {
                            var liker_profiles: Liker_profiles = item.liker_profiles[i]
                            // Stops at the first match, because removing an entry shifts later
                            // indices down while the loop bound was fixed before the removal.
                            if (liker_profiles.user_id == selfbean.user_id) {
                                item.liker_profiles.removeAt(i)
                                break
                            }
                        }
                    }
                }

            } else {
                item.like_count = item.like_count + 1
                if (item.liker_profiles != null) {
                    item.liker_profiles.add(Liker_profiles(selfbean.user_id, selfbean.nickname, selfbean.avatar_url))
                }
            }
            // The adapter gets the same list back and redraws every row, since the changed
            // position is not tracked.
            adapter.items = item.liker_profiles
            adapter.notifyDataSetChanged()
            support.text = item.like_count.toString()
            // liked is flipped only after the count update, because both branches above test the
            // old value.
            item.liked = !item.liked
            toggleLike(item.id.toString())
        }

    }

    fun onVideoShow(url: String, title: String) {
        ShowVideoActivity.start(this, url, title, 0)
    }

    /**
     * Fills the gift banner with the author's name, the signed-in user's avatar as sender, the
     * gift image and its reputation, points and count.
     */
    fun onSuppoprtClick(data: SendGiftBean, autherName: String) {
        csl_send_gift.visibility = View.VISIBLE
        // The sender shown is the signed-in user.
        var avatarUrl = SharedPreferenceUtils.getUser("PREF_USER", this).avatar_url
        tv_name.text ="@"+ autherName
        sdv_avatar_sender.setImageURI(avatarUrl)
        sdv_gift.setImageURI(data.img)
        tv_reputation.text = "人气+" + data.reputation
        tv_point.text = "扣分+" + data.points
        tv_count.text = "x" + data.count
        // Slides the banner in from 1000 px to the left over one second; the Handler callback runs
        // 2500 ms after posting, which is 1500 ms after the slide-in ends, and slides it back out
        // while it stays VISIBLE off-screen.
        var objectAnimator = ObjectAnimator.ofFloat(csl_send_gift, "translationX", -1000F, 0F)
        objectAnimator.duration = 1000
        objectAnimator.start()
        Handler().postDelayed(
                {
                    var objectAnimator = ObjectAnimator.ofFloat(csl_send_gift, "translationX", 0F, -1000F)
                    objectAnimator.duration = 1000
                    objectAnimator.start()
                }, 2500
        )
    }


    /**
     * Set by the grid's click callback and read by photoPreviewWrapper; because it is lateinit,
     * reading it before any cell click throws.
     */
    private lateinit var mCurrentClickNpl: BGANinePhotoLayout
    override fun onClickNinePhotoItem(bganpl: BGANinePhotoLayout?, view: View?, position: Int, model: String?, data: MutableList<String>?) {
        bganpl?.let { mCurrentClickNpl = bganpl }
        photoPreviewWrapper()
    }

    /**
     * Marks the grid as expanded and refreshes its items so that all photos are shown.
     */
    override fun onClickExpand(bganpl: BGANinePhotoLayout?, view: View?, position: Int, model: String?, data: MutableList<String>?) {
        bganpl?.let { bganpl.setIsExpand(true) }
        bganpl?.flushItems()
    }

    private val PRC_PHOTO_PREVIEW = 1;
    /**
     * The annotation's code matches PRC_PHOTO_PREVIEW, so a grant for that request can be routed
     * back into this method.
     */
    @AfterPermissionGranted(1)
    private fun photoPreviewWrapper() {

        if (mCurrentClickNpl == null)
            return

        val perms = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted, a single photo opens on its own, while several open as a
        // gallery that starts at the tapped position.
        if (EasyPermissions.hasPermissions(this, *perms)) {

            val downloadDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload")
            val photoPicker = BGAPhotoPreviewActivity.IntentBuilder(this)

            if (mCurrentClickNpl.itemCount == 1) {
                photoPicker.previewPhoto(mCurrentClickNpl.currentClickItem)
            } else if (mCurrentClickNpl.itemCount > 1) {
                photoPicker.previewPhotos(mCurrentClickNpl.data)
                        .currentPosition(mCurrentClickNpl.currentClickItemPosition)
            }
            startActivity(photoPicker.build())
        } else {
            // Without the permission, the request is made under PRC_PHOTO_PREVIEW together with a
            // rationale message shown to the user.
            EasyPermissions.requestPermissions(this,
                    "图片预览需要以下权限:\n\n1.访问设备上的照片",
                    PRC_PHOTO_PREVIEW, *perms)
        }
    }


    override fun releaseResource() {
    }

    override fun initView() {
    }

    /**
     * The back frame in the toolbar closes the screen.
     */
    override fun initToolBar() {
        toolbar.findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun initLayout(): Int = R.layout.activity_moments

    override fun widgetClick(view: View) {
    }

    /**
     * Skips the request when the id is empty; errors are only printed, and the local follow state
     * stays as the toggle set it.
     */
    fun follow(userId: String) {
        if (!TextUtils.isEmpty(userId))
            bindLifeCycle(Network.getPeipeiAuthApi().followUsers(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()), this)
                    .subscribe(BiConsumer { _, error ->
                        if (error != null) {
                            error.printStackTrace()
                        }
                    })
    }

    fun unFollow(userId: String) {
        if (!TextUtils.isEmpty(userId)) {
            bindLifeCycle(Network.getPeipeiAuthApi().cancelFollow(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()), this)
                    .subscribe(BiConsumer { _, error ->
                        if (error != null) {
                            error.printStackTrace()
                        }

                    })
        }

    }

    /**
     * Sends the like toggle for the moment id; both the result and any error are dropped, so the
     * local like state stays as set even if the request fails.
     */
    fun toggleLike(id: String) {

        bindLifeCycle(Network.getPeipeiAuthApi().postStarMoments(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), this)
                .subscribe(BiConsumer { t1, t2 ->
                })
    }


}
