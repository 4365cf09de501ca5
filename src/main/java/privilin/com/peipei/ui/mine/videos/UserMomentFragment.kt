/*
 * One list, items, backs a MultiTypeAdapter whose MomentBean rows are bound by a DynamicAdapter,
 * and getData fills it with the current page, clearing it first when the request was for page 1.
 * getData runs on view creation, from the endless scroll listener after page is bumped, and from
 * two RxBus subscriptions (an upload event, or the string "评论成功") that first reset page to 1. A
 * null or empty userId picks the own-moments endpoint and a delete menu; any other id picks that
 * user's endpoint and a report menu.
 */
package privilin.com.peipei.ui.mine.videos

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_moment.*
import me.drakeet.multitype.MultiTypeAdapter
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.model.wallet.MomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.ui.video.uploadVideo.ShowVideoActivity
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.CustomView.NewVideoCommentDialog
import privilin.com.peipei.utils.SharedPreferenceUtils

/**
 * The "作品" tab of a profile's moments: the user's published moments, page by page (own profile
 * when no USERID is given). Reloaded from the first page after an upload or a comment.
 */
class UserMomentFragment : BaseFragment(), BGANinePhotoLayout.Delegate {

    companion object {
        private const val PRC_PHOTO_PREVIEW = 1

        fun newInstance(userId: String?): UserMomentFragment {
            val fragment = UserMomentFragment()
            // A null or empty id leaves arguments unset, so onViewCreated reads userId as null and
            // the fragment shows the own profile.
            if (!TextUtils.isEmpty(userId)) {
                val bundle = Bundle()
                bundle.putString("USERID", userId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    private val items = ArrayList<MomentBean>()
    private lateinit var mMultiTypeAdapter: MultiTypeAdapter
    /**
     * Kept across a permission request so the preview can open once the grant arrives.
     */
    private var mCurrentClickNpl: BGANinePhotoLayout? = null
    private val disposables = CompositeDisposable()
    /**
     * Null and empty mean the same here: both getData and showMore test it with TextUtils.isEmpty.
     */
    var userId: String? = ""
    /**
     * 1-based number of the page the next getData asks for; load-more raises it and the RxBus
     * paths reset it to 1 before calling getData.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    override fun setContentView(): Int {
        return R.layout.fragment_moment
    }

    /**
     * Loading starts in onViewCreated instead of here.
     */
    override fun lazyLoad() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be read before the first getData, which picks the endpoint from it.
        userId = arguments?.getString("USERID")
        val adapter = DynamicAdapter(this, object : DynamicAdapter.SupportListener {
            override fun onSuppoprtClick(position: Int, data: SendGiftBean, autherName: String) {
                showGift(data, autherName)
            }
        }, object : DynamicAdapter.CommentListener {
            override fun onCommentClick(position: Int) {
                // The row position, turned into a string, is what the dialog receives as its first
                // argument, with the kind "moment".
                NewVideoCommentDialog.newInstance(position.toString(), "moment").show(childFragmentManager, "missile")
            }
        }, object : DynamicAdapter.VideoListener {
            override fun onVideoShow(position: Int, url: String, title: String) {
                activity?.let { ShowVideoActivity.start(it, url, title, 0) }
            }
        }, childFragmentManager, object : DynamicAdapter.DeleteListener {
            override fun onDeleteClick(position: Int) {
                // The range check means a position outside items does nothing instead of throwing.
                if (position in items.indices) {
                    items.removeAt(position)
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
            }
        }, object : DynamicAdapter.MoreListener {
            override fun onMoreClick(position: Int) {
                showMore(position)
            }
        }, object : DynamicAdapter.StartListener {
            override fun onStartClick(position: Int) {
            }
        })
        mMultiTypeAdapter = MultiTypeAdapter(items)
        mMultiTypeAdapter.register(MomentBean::class.java, adapter)
        recycler_view.adapter = mMultiTypeAdapter
        val layoutManager = LinearLayoutManager(activity)
        recycler_view.layoutManager = layoutManager
        recycler_view.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // The listener's own page argument is not used; the fragment's counter is raised
                // so it stays in step with the resets to 1.
                this@UserMomentFragment.page++
                getData()
            }
        }.apply { scrollListener = this })
        // Stored in disposables and disposed in onDestroy, not with the view.
        disposables.add(RxBus.getDefault().toObservable(upLoadVideoEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Page 1 makes getData clear items before adding the fresh first page.
                page = 1
                getData()
            })
        disposables.add(RxBus.getDefault().toObservable(String::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == "评论成功") {
                    page = 1
                    getData()
                }
            })
        getData()
    }

    fun getData() {
        // Captured so the handler tests the page that was requested: if page 3 is in flight and an
        // upload resets page to 1, the page-3 reply is appended and does not clear the list.
        val requestPage = page
        val request = if (TextUtils.isEmpty(userId)) Network.getPeipeiAuthApi().getMyMoments(requestPage)
        else Network.getPeipeiAuthApi().getOtherMoments(userId!!, requestPage)
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, e ->
                val moments = response?.data?.data
                // A reply without data leaves the list unchanged.
                if (moments != null) {
                    if (requestPage == 1) items.clear()
                    items.addAll(moments)
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
                // A failed page is given back, so the next load-more asks for it again.
                if (e != null && page > 1) { page--; scrollListener.resetState() }
                e?.printStackTrace()
            }
    }

    /** Own moments can be deleted, another user's reported. */
    private fun showMore(position: Int) {
        // getOrNull turns a position past the end of items into a no-op.
        val item = items.getOrNull(position) ?: return
        // Same own-profile test as in getData.
        if (TextUtils.isEmpty(userId)) {
            AlertDialog.Builder(requireContext()).setItems(arrayOf<CharSequence>("删除")) { _, _ ->
                Network.getPeipeiAuthApi().deleteMoments(item.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this)
                    .subscribe { response, e ->
                        if (response != null && !response.error) {
                            // Removed by object rather than index, so the right row goes even if
                            // the list shifted while the request ran.
                            items.remove(item)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        } else {
                            showToast(response?.message ?: "删除失败")
                        }
                        e?.printStackTrace()
                    }
            }.create().show()
        } else {
            AlertDialog.Builder(requireContext()).setItems(arrayOf<CharSequence>("举报")) { _, _ ->
                val intent = Intent(activity, AbuseTypeActivity::class.java)
                intent.putExtra("ABUSE_FOR_WHAT", "moment")
                // The moment id is passed as a string.
                intent.putExtra("ABUSE_FOR_WHAT_ID", item.id.toString())
                startActivity(intent)
            }.create().show()
        }
    }

    /** The sent-gift panel slides in, rests, and slides out again. */
    private fun showGift(data: SendGiftBean, autherName: String) {
        csl_send_gift.visibility = View.VISIBLE
        val user = SharedPreferenceUtils.getUser("PREF_USER", requireActivity())
        tv_name.text = "@$autherName"
        sdv_avatar_sender.setImageURI(user.avatar_url)
        sdv_gift.setImageURI(data.img)
        tv_reputation.text = "人气+${data.reputation}"
        tv_point.text = "扣分+${data.points}"
        tv_count.text = "x${data.count}"
        // Slides in from 1000 px to the left over 1 s; the reverse starts at 2500 ms, so the panel
        // rests for about 1.5 s and then stays VISIBLE but off-screen.
        val animator = ObjectAnimator.ofFloat(csl_send_gift, "translationX", -1000f, 0f)
        animator.duration = 1000
        animator.start()
        Handler().postDelayed({
            // The synthetic view can be null if the view was destroyed during the 2.5 s delay; the
            // slide-out is then skipped.
            if (csl_send_gift != null) {
                val back = ObjectAnimator.ofFloat(csl_send_gift, "translationX", 0f, -1000f)
                back.duration = 1000
                back.start()
            }
        }, 2500)
    }

    @AfterPermissionGranted(PRC_PHOTO_PREVIEW)
    private fun photoPreviewWrapper() {
        // Nothing happens until a nine-photo layout has been tapped.
        val npl = mCurrentClickNpl ?: return
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            val builder = BGAPhotoPreviewActivity.IntentBuilder(context)
            // One photo opens alone, several open as a gallery at the tapped index; with zero
            // items the builder gets neither call.
            if (npl.itemCount == 1) {
                builder.previewPhoto(npl.currentClickItem)
            } else if (npl.itemCount > 1) {
                builder.previewPhotos(npl.data).currentPosition(npl.currentClickItemPosition)
            }
            startActivity(builder.build())
        } else {
            // When the user grants, @AfterPermissionGranted calls this method again, and it uses
            // the same mCurrentClickNpl.
            EasyPermissions.requestPermissions(this, "图片预览需要以下权限:\n\n1.访问设备上的照片", PRC_PHOTO_PREVIEW, *perms)
        }
    }

    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        // A null layout keeps the previously tapped one.
        ninePhotoLayout?.let { mCurrentClickNpl = it }
        photoPreviewWrapper()
    }

    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        ninePhotoLayout?.setIsExpand(true)
        ninePhotoLayout?.flushItems()
    }

    override fun onDestroy() {
        // Disposes only the RxBus subscriptions; the network calls are bound with bindLifeCycle.
        disposables.dispose()
        super.onDestroy()
    }
}
