/*
 * Shows a paged list of moments in a RecyclerView, whose MultiTypeAdapter maps OtherMomentBean
 * items to OtherMomentAdapter, and that adapter calls back into this fragment for clicks. getDate
 * loads the current page from following_moments or nearby_moments, chosen by type. Page 1 replaces
 * the list and later pages append to it. The endless scroll listener raises page, while two RxBus
 * subscriptions reset it to 1 and reload. Those subscriptions are held in disposables until
 * onDestroyView. Arguments must come from newInstance, because onViewCreated reads them before the
 * first load.
 */
package privilin.com.peipei.ui.mine.videos

import android.Manifest
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.fragment_moment.*
import me.drakeet.multitype.MultiTypeAdapter
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.model.wallet.OtherMomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.video.uploadVideo.OtherMomentActivity
import privilin.com.peipei.ui.video.uploadVideo.ShowVideoActivity
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.CustomView.NewVideoCommentDialog
import privilin.com.peipei.utils.SharedPreferenceUtils

class OtherMomentFragment : BaseFragment(), BGANinePhotoLayout.Delegate, OtherMomentAdapter.OhterAdapterListener {


    companion object {
        val PRC_PHOTO_PREVIEW = 1
        fun newInstance(userId: String?, type: Int): OtherMomentFragment {
            val fragment = OtherMomentFragment()
            // TYPE is always stored; USERID only when userId is non-empty.
            val bundle = Bundle()
            if (!TextUtils.isEmpty(userId)) {
                bundle.putString("USERID", userId)
            }
            bundle.putInt("TYPE", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    lateinit var otherMomentAdapter: OtherMomentAdapter
    /**
     * The same list object is handed to the MultiTypeAdapter, so every change here must be
     * followed by a notify call.
     */
    lateinit var items: MutableList<Any>
    private val disposables = CompositeDisposable()
    var userId: String? = ""
    var type: Int = OtherMomentActivity.TYPE_TUIJIAN
    private val photoPreviewRequestCode = 1
    /**
     * onClickNinePhotoItem sets this before calling photoPreviewWrapper, which reads it.
     */
    private lateinit var mCurrentClickNpl: BGANinePhotoLayout
    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        ninePhotoLayout?.let { mCurrentClickNpl = it }
        photoPreviewWrapper()
    }

    /**
     * The annotation's code 1 equals photoPreviewRequestCode, the code passed to
     * requestPermissions below, so EasyPermissions can run this method again once the permission
     * is granted.
     */
    @AfterPermissionGranted(1)
    private fun photoPreviewWrapper() {
        val mCurrentClickNpl = this.mCurrentClickNpl ?: return

        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val context = context

        if (context?.let { EasyPermissions.hasPermissions(it, *perms) }!!) {
            val downloadDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload")
            val photoPickerPreviewBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
                    .apply {
                        // With one photo only the clicked item is previewed, and with more the
                        // whole list opens at the clicked position. With zero photos neither
                        // branch runs, and the preview starts with nothing set.
                        if (mCurrentClickNpl.itemCount == 1) {
                            // 预览单张图片
                            previewPhoto(mCurrentClickNpl.currentClickItem)
                        } else if (mCurrentClickNpl.itemCount > 1) {
                            // 预览多张图片
                            previewPhotos(mCurrentClickNpl.data)
                                    .currentPosition(mCurrentClickNpl.currentClickItemPosition)
                        }
                    }
            startActivity(photoPickerPreviewBuilder.build())
        } else {
            EasyPermissions.requestPermissions(this, "图片预览需要以下权限:\n\n1.访问设备上的照片", photoPreviewRequestCode, *perms)
        }
    }

    /**
     * The layout is marked expanded before flushItems, so the refresh runs with the new flag.
     */
    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        ninePhotoLayout?.apply {
            setIsExpand(true)
            flushItems()
        }
    }

    override fun onGuanZhuClick(position: Int) {
        showToast("关注$position")
    }

    override fun onSuppoprtClick(position: Int, data: SendGiftBean, autherName: String) {
        // The panel stays VISIBLE after it slides out and only sits off screen, so the next gift
        // can slide it back in.
        csl_send_gift.visibility = View.VISIBLE
        val user = SharedPreferenceUtils.getUser("PREF_USER", requireActivity())
        val avatar = user.avatar_url
        tv_name.text = "@${autherName}"
        sdv_avatar_sender.setImageURI(avatar)
        sdv_gift.setImageURI(data.img)
        tv_reputation.text = "人气+${data.reputation}"
        tv_point.text = "扣分+${data.points}"
        tv_count.text = "x${data.count}"
        // Timeline: the panel slides in from -1000 to 0 over 1000 ms, and the reverse slide is
        // posted at 2500 ms. The panel therefore rests in place for 1500 ms and is gone at 3500
        // ms.
        val animator = ObjectAnimator.ofFloat(csl_send_gift, "translationX", -1000f, 0f)
        animator.duration = 1000
        animator.start()
        Handler().postDelayed({
            val animator = ObjectAnimator.ofFloat(csl_send_gift, "translationX", 0f, -1000f)
            animator.duration = 1000
            animator.start()
        }, 2500)

    }

    override fun onCommentClick(position: Int) {
        // The adapter passes the moment's id, which the dialog takes as a string.
        NewVideoCommentDialog.newInstance(position.toString(), "moment").show(childFragmentManager, "missile")
    }

    /**
     * position is used as an index into items. The entry is removed from the local list only, and
     * the whole list is redrawn.
     */
    override fun onDeleteClick(position: Int) {
        items.removeAt(position)
        mMultiTypeAdapter.notifyDataSetChanged()
    }

    override fun onVideoShow(position: Int, url: String, title: String) {
        activity?.let { ShowVideoActivity.start(it, url, title, 0) }
    }

    override fun setContentView(): Int {
        return R.layout.fragment_moment
    }

    override fun lazyLoad() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and adapter are rebuilt for each new view, so nothing from an earlier view
        // survives.
        items = ArrayList()
        mMultiTypeAdapter = MultiTypeAdapter(items)
        otherMomentAdapter = OtherMomentAdapter(this, this, childFragmentManager)
        mMultiTypeAdapter.register(OtherMomentBean::class.java, otherMomentAdapter)

        recycler_view.adapter = mMultiTypeAdapter
        val mLayoutManager = LinearLayoutManager(activity)
        recycler_view.layoutManager = mLayoutManager
        // Only a posted String equal to the literal below triggers a reload. It reloads from page
        // 1, which replaces the list.
        disposables.add(RxBus.getDefault().toObservable(String::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it == "评论成功") {
                        page = 1
                        getDate()
                    }
                })

        // USERID is null when newInstance got an empty userId. TYPE is always present because
        // newInstance always stores it.
        userId = arguments?.getString("USERID")
        type = arguments?.getInt("TYPE")!!

        // apply stores the listener in scrollListener, which getDate needs so it can call
        // resetState after a failed page.
        recycler_view.addOnScrollListener(object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(mPage: Int, totalItemsCount: Int) {
                // mPage is ignored. The fragment's own page counter decides which page is
                // requested.
                page++
                getDate()
            }
        }.apply { scrollListener = this })

        // Any upLoadVideoEvent reloads from page 1, so the list is replaced with fresh data.
        disposables.add(RxBus.getDefault().toObservable(upLoadVideoEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    page = 1
                    getDate()
                })
        getDate()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    /**
     * The counter is shared by the scroll listener, the RxBus reloads and getDate. The value at
     * the moment getDate runs decides whether the list is cleared.
     */
    var page: Int = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Example: page 3 fails, so page drops back to 2 and the listener is reset. The next scroll to
     * the end raises it to 3 and asks again. A failure on page 1 leaves page at 1.
     */
    fun getDate() {
        if (type == OtherMomentActivity.TYPE_GUANZHU) {
            // bindLifeCycle(this) ties the request to this fragment's lifecycle before anyone
            // subscribes.
            val observable = Network.getPeipeiAuthApi().following_moments(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this)

            // A failed request (error) or a null payload leaves the current list untouched; a failure
            // is shown, and a failed page is given back, so the next scroll to the end asks again.
            observable.subscribe { response, error ->
                run {
                    error?.let { showToast(HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                    if (error != null && page > 1) { page--; scrollListener.resetState() }
                    response?.let {
                        // The following response carries its list one level deeper, in data.data,
                        // than the nearby response.
                        if (response.data.data != null) {
                            // Clearing only on page 1 is what makes a reload replace the list
                            // while later pages append.
                            if (page == 1) {
                                items.clear()
                            }
                            var data = response.data.data
                            items.addAll(data)
                            mMultiTypeAdapter.setItems(items)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        } else {
            // Any type other than TYPE_GUANZHU, including the default TYPE_TUIJIAN, loads
            // nearby_moments.
            val observable = Network.getPeipeiAuthApi().nearby_moments(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).bindLifeCycle(this)

            observable.subscribe { response, error ->
                run {
                    error?.let { showToast(HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                    if (error != null && page > 1) { page--; scrollListener.resetState() }
                    response?.let {
                        // Here response.data is itself the list, unlike the following branch
                        // above.
                        val data = response.data
                        if (data != null) {
                            if (page == 1) {
                                items.clear()
                            }
                            items.addAll(data)
                            mMultiTypeAdapter.setItems(items)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * After this point a late RxBus event can no longer touch the views of this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated subscribes again for a new view.
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
