/*
 * Shows the user's latest draft moment as a one-item list and lets them preview its photos, play
 * its video, drop it from the list, or reopen it for editing. The list reloads from the network
 * when the view is created, on every resume and whenever an upLoadVideoEvent arrives on RxBus.
 * Each reload refills the shared data list that the MultiTypeAdapter draws. A photo tap stores the
 * tapped nine-photo layout before photoPreviewWrapper reads it, and the storage permission is
 * requested when it is missing.
 */
package privilin.com.peipei.ui.mine.videos

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_moment.*
import me.drakeet.multitype.MultiTypeAdapter
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.wallet.MomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.video.uploadVideo.ShowVideoActivity
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity2

class UserLastestDraftMomentFragment : BaseFragment(), BGANinePhotoLayout.Delegate{



    lateinit var dynamicAdapter: DynamicAdapter2
    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    lateinit var disposable: Disposable
    var userId: String? = ""
    private val RC_ADD_MOMENT = 1
    /**
     * page is never changed in this file, so every getDate request asks for page 1.
     */
    var page = 1
    /**
     * The same list object backs mMultiTypeAdapter, and the delete and edit listeners index it by
     * adapter position, so it must stay in step with what the list shows.
     */
    var data = ArrayList<MomentBean>()

    /**
     * Set in onClickNinePhotoItem before photoPreviewWrapper runs. It is kept in a field because
     * the rerun after a permission grant gets no arguments and must find the tapped layout here.
     */
    private lateinit var mCurrentClickNpl: BGANinePhotoLayout

    private val prcPhotoPreviewRequest = 1
    companion object{
        private var PRC_PHOTO_PREVIEW = 1
        public fun getPRC_PHOTO_PREVIEW(): Int {
            return PRC_PHOTO_PREVIEW
        }
        /**
         * userId is stored under "USERID" only when it is non-empty. A null or empty id leaves
         * arguments unset, so onActivityCreated then reads null.
         */
        fun newInstance(userId: String?) : UserLastestDraftMomentFragment {
            val fragment = UserLastestDraftMomentFragment()
            if (!TextUtils.isEmpty(userId)) {
                val argument = Bundle()
                argument.putString("USERID", userId)
                fragment.arguments = argument
            }

            return fragment
        }


    }


    /**
     * EasyPermissions calls this method again once the permission with request code 1 is granted,
     * so the preview opens without a second tap.
     */
    @AfterPermissionGranted(1)
    private fun photoPreviewWrapper() {
        val ninePhotoLayout = mCurrentClickNpl ?: return

        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // hasPermissions is asked only while a context is attached; with no context, res is null.
        val res: Boolean? = context?.let { EasyPermissions.hasPermissions(it, *perms) }
        if (res!!) {
            val downloadDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload")

            val builder = BGAPhotoPreviewActivity.IntentBuilder(context)
            // With one photo only the tapped item is previewed. With more, the whole list opens at
            // the tapped position, so in a set of five, tapping the third starts at index 2.
            if (ninePhotoLayout.itemCount == 1) {
                // 预览单张图片
                builder.previewPhoto(ninePhotoLayout.currentClickItem)
            } else if (ninePhotoLayout.itemCount > 1) {
                // 预览多张图片
                builder.previewPhotos(ninePhotoLayout.data)
                        .currentPosition(ninePhotoLayout.currentClickItemPosition)
            }
            startActivity(builder.build())
        } else {
            EasyPermissions.requestPermissions(this,
                    "图片预览需要以下权限:\n\n1.访问设备上的照片",
                    prcPhotoPreviewRequest, *perms)

        }
    }

    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        if (ninePhotoLayout != null) {
            mCurrentClickNpl = ninePhotoLayout
        }
        photoPreviewWrapper()
    }




    /**
     * Switches the collapsed grid to show all of its items, then redraws it so the change appears.
     */
    override fun onClickExpand(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
        ninePhotoLayout?.setIsExpand(true)
        ninePhotoLayout?.flushItems()
    }

    override fun lazyLoad() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // DynamicAdapter2 takes five listeners. Like and comment only show a toast with the
        // position; the other three act on data.
        dynamicAdapter = DynamicAdapter2(this, object : DynamicAdapter2.SupportListener {
            override fun onSuppoprtClick(position: Int) {
                showToast("点赞" + position)
            }
        }, object : DynamicAdapter2.CommentListener {
            override fun onCommentClick(position: Int) {
                showToast("评论" + position)


            }
        }, object : DynamicAdapter2.VideoListener {
            override fun onVideoShow(position: Int, url: String, title: String) {
                activity?.let {
                    ShowVideoActivity.start(it, url, title, 0)
                }
            }
        }, object : DynamicAdapter2.DeleteListener {
            override fun onDeleteClick(position: Int) {
                // The item is removed from the local list only, with no network call here. The
                // whole list is redrawn because positions after the removed item shift down by
                // one.
                data.removeAt(position)
                mMultiTypeAdapter.notifyDataSetChanged()
            }
        }, object : DynamicAdapter2.MoreListener {
            override fun onMoreClick(position: Int) {


                //弹出确认吊框


                val builder = AlertDialog.Builder(mContext)
                builder.setTitle("")
                builder.setMessage("是否重新编辑？")
                builder.setPositiveButton("是的") {
                    dialog, which ->

                    val intent = Intent(activity, UpLoadVideoActivity2::class.java)
                    // The MomentBean at the tapped position is handed to UpLoadVideoActivity2
                    // under the "MomentBean" extra for re-editing.
                    intent.putExtra("MomentBean",data.get(position) as Serializable)

                    startActivity(intent)
                }
                builder.setNegativeButton("取消") {
                    dialog, which ->
                    dialog.dismiss()

                }
                builder.show()



            }
        })
        // The adapter holds the same data list, so clearing or adding to data and then notifying
        // is enough to refresh the screen.
        mMultiTypeAdapter = MultiTypeAdapter(data)
        mMultiTypeAdapter.register(MomentBean::class.java, dynamicAdapter)
        recycler_view.adapter = mMultiTypeAdapter

        val layoutManager = LinearLayoutManager(activity)
        recycler_view.layoutManager = layoutManager




        // This is the first load. onResume loads again, so the first display sends two requests.
        getDate()
        //监听rxbus
        disposable = RxBus.getDefault().toObservable(upLoadVideoEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<upLoadVideoEvent> {
                    // Each upload event triggers a reload on the main thread, which replaces the
                    // shown draft with the newest one.
                    override fun accept(t: upLoadVideoEvent) {

                        getDate()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes made in UpLoadVideoActivity2 after returning
        // from it.
        getDate()
    }

    override fun setContentView(): Int {
        return R.layout.fragment_moment
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userId = arguments?.getString("USERID")

    }


    /**
     * Loads one MomentBean for the current page and replaces the list with it; with no draft left
     * (the last one published) the list empties. On failure the list is left as it was.
     */
    fun getDate() {
        Network.getPeipeiAuthApi()
                .latest_draft_moment(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer<PeiPeiResourceApiResponse<MomentBean>, Throwable> { response, e ->
                    // response is null when the request failed
                    val moment = response?.data
                    if (response != null) {

                        // Clearing before adding keeps at most one item, so repeated loads from
                        // onViewCreated, onResume and upload events never stack duplicates.
                        data.clear()
                        if (moment != null) data.add(moment)
                        mMultiTypeAdapter.setItems(data)
                        mMultiTypeAdapter.notifyDataSetChanged()
                    }


                })
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated subscribes again for a new view.
        disposable.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
