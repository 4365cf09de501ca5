/*
 * Publishes a local video file, either as a post (status 0) or as a draft (status -1), and shows
 * its first frame as the default cover. initData wires up the widgets and asks the server for a
 * cover upload slot. A new video then goes through getRealFilePath, getViedeoAuth, uploadImage,
 * uploadVideo and postVideo, each step started from the previous step's success callback. A video
 * that arrives with a VideoProfileBean skips the uploads and goes straight to postVideo with the
 * ids stored in that bean. The step chain hands its data along through the lateinit fields (title,
 * auth strings, ids, cover paths), so a field must be set before the step that reads it.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.aliyun.common.utils.ToastUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlinx.android.synthetic.main.activity_up_load_video.*
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.contact.Data
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.contact.ContactListActivity
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.videoRecord.BitmapHolder
import privilin.com.peipei.ui.videoRecord.selCover.SelCoverTimeActivity
import privilin.com.peipei.ui.videoRecord.videoPlayer.VideoPlayerActivity2
import privilin.com.peipei.utils.CustomView.LoadingDialog
import privilin.com.peipei.utils.ImpeccableAtTextWatcher

class UpLoadVideoActivity : BaseActivity() {
    /**
     * Set to true in initData once imageUploader exists, so onResume does not touch that lateinit
     * field before it is assigned.
     */
    var hasInit = false

    override fun releaseResource() {
    }

    override fun widgetClick(v: View) {
    }

    override fun initData() {

        mParams = HashMap<String, Any>()


        // Path of the local video file; the cover frame, the gallery copy and the video upload all
        // read it.
        videoFilePath = intent.getStringExtra("VideoFilePath")
        if (intent.getSerializableExtra("datas") != null) {
            // A bean here means the video already has server ids, so send and draft skip every
            // upload.
            videoProfileBean = intent.getSerializableExtra("datas") as VideoProfileBean
            findViewById<EditText>(R.id.et_title).setText(videoProfileBean!!.title)
            videoProfileBean?.let {
                this.title = it.title
                this.mVodId = it.vod_id
                this.mCoverId = it.cover_image_id
                this.coverUrl = it.cover_url
            }
        }
        // Frame time 0 loads the first frame, and saving it also fills mCoverLocal, so a cover
        // exists before the user picks one.
        loadVideoScreenshot(this, videoFilePath, sdv_cover, 0)

        imageUploader = VODUploadClientImpl(this)

        loadingDialog = LoadingDialog.newInstance()

        // callUsers on this watcher holds the users mentioned in the title, and postVideo reads it
        // when it sends.
        atwatcher = ImpeccableAtTextWatcher(et_title, Color.RED, object : ImpeccableAtTextWatcher.AtListener {

            override fun triggerAt() {
            }
        })
        et_title.addTextChangedListener(atwatcher)


        // Result code 1010 from this screen inserts the chosen contact into the title as a
        // mention.
        tv_friends.setOnClickListener {
            val intent = Intent(this, ContactListActivity::class.java)
            startActivityForResult(intent, 100)

        }
        hasInit = true

        sdv_cover.setOnClickListener {
            val intent = Intent(this, SelCoverTimeActivity::class.java)
            intent.putExtra("VideoFilePath", videoFilePath)
            // This branches on the result code in onActivityResult, not on REQUEST_CODE_SCAN.
            startActivityForResult(intent, REQUEST_CODE_SCAN)
        }

        // Each switch to on adds another gallery entry; switching it off removes nothing.
        sw_save.setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                storeToPhoto(videoFilePath)
            }
        }

        // options1 indexes viewerLabels, so 0, 1 and 2 map to the three labels that postVideo
        // turns into viewer_group 1, 2 and 3.
        pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            tv_choose_friends.setText(viewerLabels[options1])
        })
                .setLayoutRes(R.layout.pickerview_custom_options, CustomListener { v ->
                    val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)

                    tvSubmit.setOnClickListener {
                        // returnData hands the current wheel position to the select listener
                        // above, and the picker then closes.
                        pvCustomOptions.returnData()
                        pvCustomOptions.dismiss()
                    }
                })
                .isDialog(false)
                .setOutSideCancelable(true)
                .build()

        tv_send.setOnClickListener {
            loadingDialog.show(supportFragmentManager, "missile")
            // Existing video: only the title is re-read, and the stored vod_id and cover ids are
            // posted again with status 0.
            if (videoProfileBean != null) {
                title = et_title.text.toString()
                postVideo(0)
            } else {
                if (atwatcher.callUsers != null && atwatcher.callUsers.size > 0) {
                    title = et_title.text.toString()
                } else {
                    title = et_title.text.toString()
                }
                Log.e("EEEEEE", "--tv_senddasdasda---" + title)
                getRealFilePath(0)
            }
        }


        tv_draft.setOnClickListener {
            loadingDialog.show(supportFragmentManager, "missile")
            if (videoProfileBean != null) {
                title = et_title.text.toString()
                // Same split as send, but status -1 marks the entry as a draft.
                postVideo(-1)
            } else {
                title = et_title.text.toString()
                getRealFilePath(-1)
            }
        }

        tv_choose_friends.setOnClickListener {
            // The current label is passed so that screen can start from the present choice.
            WhoSeeActivity.startForResult(this, tv_choose_friends.text.toString(), 0)

        }

        // Fetched once per screen. getRealFilePath reads coverUrl, so sending a new video before
        // this response arrives (or after it failed) is refused there. A draft keeps its uploaded
        // cover.
        var coverAuth = Network.getPeipeiAuthApi()
                .getCoverAuth()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindLifeCycle(coverAuth, this)
                .subscribe(
                        { response ->
                            iamgeUploadAuth = response.data.uploadAuth
                            imageUploadAdress = response.data.uploadAddress
                            // An existing video keeps its own cover id and url; only the upload
                            // auth and address are taken from this response.
                            if (videoProfileBean == null) {
                                coverUrl = response.data.imageURL
                                mCoverId = response.data.imageId
                            }
                            Log.e("EEEEE", "imageUploadAdress---" + response.data.uploadAddress)
                            Log.e("EEEEE", "coverUrl---" + response.data.imageURL)
                            Log.e("EEEEE", "mCoverId---" + response.data.imageId)
                        }
                        , { throwable ->
                    throwable?.let {
                        ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it))
                        it.printStackTrace()
                    }
                }
                )
    }


    private fun storeToPhoto(path: String) {
        Log.e("EEEEEE", "------" + path)
        val resolver = this.contentResolver
        // The current time is passed as the timestamp for the media entry.
        val values = VideoPlayerActivity2.getVideoContentValues(this, File(path), System.currentTimeMillis())
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)

    }

    /**
     * status comes from the callers: 0 from send and -1 from draft.
     */
    fun postVideo(status: Int) {

        Log.e("EEEEEE", "postVideo--")
        // The label text picks the group, e.g. "仅好友" puts "2". Any other text puts nothing, so a
        // viewer_group left in mParams by an earlier call stays.
        when (tv_choose_friends.text.toString()) {
            "仅个人" -> mParams.put("viewer_group", "1")
            "仅好友" -> mParams.put("viewer_group", "2")
            "全体" -> mParams.put("viewer_group", "3")
        }
//        1:仅个人
//        2:仅好友
//        3:全体


        mParams.put("title", title)
        mParams.put("status", status.toString())
        mParams.put("vod_id", mVodId)
        mParams.put("cover_image_id", mCoverId)
        mParams.put("cover_url", coverUrl)
        Log.e("EEEEEE", "title--" + title)
        Log.e("EEEEEE", "status--" + status.toString())
        Log.e("EEEEEE", "vod_id--" + mVodId)
        Log.e("EEEEEE", "cover_image_id--" + mCoverId)
        Log.e("EEEEEE", "cover_url--" + coverUrl)
        // Mentioned users are sent as a separate list, apart from the mParams map.
        var list: ArrayList<String> = ArrayList<String>()
        if (atwatcher.callUsers != null && atwatcher.callUsers.size > 0) {
            Log.e("EEEEEE", "---callUsers-----")
            for (i in 0 until atwatcher.callUsers.size) {
                Log.e("EEEEEE", "---size-----")
                val atUserBean = atwatcher.callUsers.get(i)
                // Each mentioned user id is converted to Int and sent as its decimal text.
                list.add("" + atUserBean.userId.toInt())
            }
            Log.e("EEEEE", "" + Gson().toJson(list) + "----" + list.size)
        }

        Log.e("EEEEE", "" + Gson().toJson(mParams))


        var postVideoWithAt = Network.getPeipeiAuthApi()
                .postVideoWithAt(mParams, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Only the non-null one of response and throwable is handled, so exactly one of the
        // success branch and the error branch runs.
        bindLifeCycle(postVideoWithAt, this)
                .subscribe(
                        { response, throwable ->
                            response?.let {
                                if (loadingDialog != null) {
                                    if (loadingDialog.dialog!!.isShowing) {
                                        loadingDialog.dismiss()
                                    }
                                }
                                ToastUtil.showToast(this,"上传成功")
                                // Subscribers to this event on the bus hear about the new or
                                // updated video before this screen closes.
                                RxBus.getDefault().post(upLoadVideoEvent())
                                finish()
                            }
                            throwable?.let {
                                loadingDialog.dismiss()
                                ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it))
                                it.printStackTrace()
                            }
                        }
                )

    }

    /**
     * Second step of the new-video chain: getViedeoAuth, then uploadImage, then uploadVideo, then
     * postVideo. Each step runs only from the previous step's success callback. On error the
     * loading dialog closes, a toast is shown and the chain stops there.
     */
    fun getViedeoAuth(fileName: String, coverUrl: String, title: String, status: Int) {
        // fileName is the local video path and coverUrl the slot from initData; the response
        // supplies the vod id and the video upload credentials.
        var videoAuth = Network.getPeipeiAuthApi()
                .getVideoAuth(title, fileName, coverUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        bindLifeCycle(videoAuth, this)
                .subscribe(
                        { response ->
                            mVodId = response.data.videoId
                            videoUploadAuth = response.data.uploadAuth
                            videoUploadAddress = response.data.uploadAddress
                            Log.e("EEEEE", "mVodId---" + response.data.videoId)
                            Log.e("EEEEE", "videoUploadAddress---" + response.data.uploadAddress)

                            // The cover uploads first; the video upload starts only from the cover
                            // upload's success callback.
                            uploadImage(status);
                        }
                        , { throwable ->
                    throwable?.let {
                        loadingDialog.dismiss()
                        ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it))
                        it.printStackTrace()
                    }
                }
                )

    }

    lateinit var pvCustomOptions: OptionsPickerView<String>
    var viewerLabels = listOf("仅个人", "仅好友", "全体")


    /**
     * The branches test resultCode only, so two screens that return the same code would be handled
     * the same way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
// 选择好友的

        if (resultCode == 111) {
            // The 111 branch returns before super.onActivityResult, unlike the other codes.
            tv_choose_friends.setText(data?.getStringExtra("text"))
            return
        } else if (resultCode == SelCoverTimeActivity.RESULT_CODE) {
            // The cover picker hands back its frame through the BitmapHolder singleton, not
            // through the Intent.
            if (BitmapHolder.getInstance().getBitmap() != null) {
                sdv_cover.setImageBitmap(BitmapHolder.getInstance().getBitmap())
                // This replaces mCoverLocal with a new file, so the picked frame, not the first
                // frame, is what gets uploaded.
                saveBitmapToJpg(BitmapHolder.getInstance().getBitmap())
            }
        } else if (resultCode == 1010) {
            // 选中的联系人插入到标题中作为 @ 对象
            val gson = Gson()
            // The contact comes back as JSON in the "DATA" extra.
            val contact = gson.fromJson(data?.getStringExtra("DATA"), Data::class.java)
            atwatcher.insertTextForAtIndex(contact.friend_user_profile.nickname, contact.friend_user_profile.user_id)
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Taken from et_title when send or draft is pressed; the uploads use it as title and
     * description, and postVideo sends it as the title.
     */
    var title: String = ""


    /**
     * These are filled by the cover-auth and video-auth responses. Reading one before its response
     * has arrived throws, because they are lateinit.
     */
    lateinit var iamgeUploadAuth: String
    lateinit var videoUploadAuth: String
    lateinit var videoUploadAddress: String
    lateinit var imageUploadAdress: String
    lateinit var atwatcher: ImpeccableAtTextWatcher


    var videoProfileBean: VideoProfileBean? = null
    lateinit var typeName: String
    private var videoFilePath = ""
    /**
     * Empty until a frame has been saved as a JPEG; getRealFilePath refuses to send while it is
     * empty.
     */
    var mCoverLocal = ""
    /**
     * Set either from the bean or from the cover-auth response; getRealFilePath checks
     * isInitialized before it reads it.
     */
    lateinit var coverUrl: String
    lateinit var imagePath: String
    lateinit var loadingDialog: LoadingDialog
    /**
     * A failing check stops the send with a toast and no upload, and closes the loading dialog
     * shown by the caller.
     */
    fun getRealFilePath(status: Int) {
        if (TextUtils.isEmpty(mCoverLocal)) {
            loadingDialog.dismiss()
            ToastUtil.showToast(this, "请选择封面")
            return;
        }
        if (TextUtils.isEmpty(title)) {
            loadingDialog.dismiss()
            ToastUtil.showToast(this, "标题不能为空")
            return
        }
        // The cover slot comes from the request in initData: until it has answered there is none.
        if (!this::coverUrl.isInitialized) {
            loadingDialog.dismiss()
            ToastUtil.showToast(this, "封面尚未就绪，请稍后再试")
            return
        }

        // The file path is passed here under the fileName parameter.
        getViedeoAuth(videoFilePath, coverUrl, title, status);
    }

    /**
     * The only uploader that onResume, onPause and onStop act on; the video uploader is a local in
     * uploadVideo.
     */
    lateinit var imageUploader: VODUploadClient

    fun uploadImage(status: Int) {
        imageUploader.init(object : VODUploadCallback() {
            // The video upload begins only after the cover upload succeeds. If the cover upload
            // fails, the loading dialog closes and the user is told.
            override fun onUploadSucceed(info: UploadFileInfo) {
                uploadVideo(status);
            }

            override fun onUploadFailed(info: UploadFileInfo, code: String, message: String) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this@UpLoadVideoActivity, "上传失败")
                }
            }

            override fun onUploadProgress(info: UploadFileInfo, uploadedSize: Long, totalSize: Long) {

            }

            override fun onUploadTokenExpired() {
            }

            override fun onUploadRetry(code: String, message: String) {
                super.onUploadRetry(code, message)
            }

            override fun onUploadRetryResume() {
                super.onUploadRetryResume()
            }

            override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
                // Each file gets its credentials when it starts, using the values from the
                // cover-auth request in initData.
                imageUploader.setUploadAuthAndAddress(uploadFileInfo, iamgeUploadAuth, imageUploadAdress)

            }
        })
        var info: VodInfo = VodInfo()
        info.title = title
        info.desc = title

        // The file must be added before start, or the client has nothing to upload.
        imageUploader.addFile(mCoverLocal, info)
        imageUploader.start()
    }

    fun uploadVideo(status: Int) {
        Log.e("EEEEEE", "---uploadVideo--")
        // A separate client, so the cover upload's callback does not also fire for the video.
        var mUploader: VODUploadClient = VODUploadClientImpl(this)
        mUploader.init(object : VODUploadCallback() {
            override fun onUploadSucceed(info: UploadFileInfo) {

                Log.e("EEEEEE", "---onUploadSucceed--")
                runOnUiThread {
                    // postVideo touches views and the dialog, so it runs on the UI thread.
                    postVideo(status)

                }
                Log.e("EEEE", "----成功---" + info.filePath + "---")
            }

            override fun onUploadFailed(info: UploadFileInfo, code: String, message: String) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this@UpLoadVideoActivity, "上传失败")
                }
            }

            override fun onUploadProgress(info: UploadFileInfo, uploadedSize: Long, totalSize: Long) {

            }

            override fun onUploadTokenExpired() {
            }

            override fun onUploadRetry(code: String, message: String) {
                super.onUploadRetry(code, message)
            }

            override fun onUploadRetryResume() {
                super.onUploadRetryResume()
            }

            override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
                // Uses the credentials from getViedeoAuth, not the ones from the cover request.
                mUploader.setUploadAuthAndAddress(uploadFileInfo, videoUploadAuth, videoUploadAddress)

            }
        })
        var info: VodInfo = VodInfo()
        info.title = title
        info.desc = title
        // The video's metadata points at the cover slot reserved in initData.
        info.coverUrl = coverUrl


        mUploader.addFile(videoFilePath, info)
        mUploader.start()

    }


    override fun onResume() {
        if (hasInit) {
            imageUploader.resume()
        }
        super.onResume()
    }

    override fun onPause() {
        imageUploader.pause()
        super.onPause()
    }

    override fun onStop() {
        imageUploader.stop()
        super.onStop()
    }

    override fun initToolBar() {
        tv_title.setText("发布")
        fl_back.setOnClickListener {
            finish()
        }
    }

    override fun initLayout() = R.layout.activity_up_load_video


    override fun initView() {
    }

    fun saveBitmapToJpg(bitmap: Bitmap) {
        try {
            // Each call writes a new file named by the current time in milliseconds under
            // filesDir. mCoverLocal is set before the write, so it is non-empty from here on even
            // if the write throws.
            mCoverLocal = filesDir.path + "/" + System.currentTimeMillis() + ".jpg"
            val jpgFile = File(mCoverLocal)
            if (!jpgFile.exists()) {
                jpgFile.createNewFile()
            }
            val fos = FileOutputStream(jpgFile)
            // 文件不存在的话，文件会被创建（jpgFile)
            // 压缩格式为JPEG,File 的输出流是FOS,100是Quality (画质的意义),fos要记得关闭（即下面两行）
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush()
                fos.close()
            }
            Log.e("EEEEE", "---" + mCoverLocal)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    lateinit var mParams: MutableMap<String, Any>
    lateinit var mVodId: String
    lateinit var mCoverId: String


    /**
     * frameTimeMicros is in microseconds, so 0 is the first frame. OPTION_CLOSEST asks for the
     * frame nearest that time, not just the nearest key frame.
     */
    public fun loadVideoScreenshot(context: Context, uri: String?, imageView: ImageView, frameTimeMicros: Long) {


        val requestOptions = RequestOptions.frameOf(frameTimeMicros);
        requestOptions.set(VideoDecoder.FRAME_OPTION,
                MediaMetadataRetriever.OPTION_CLOSEST);

        // The transform returns the bitmap unchanged; its only effect is saving the decoded frame
        // as the local cover. It runs only when Glide decodes the frame, not when Glide serves a
        // result it has already cached.
        requestOptions.transform(object : BitmapTransformation() {
            override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {

                saveBitmapToJpg(toTransform)
                return toTransform
            }

            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                try {
                    // The cache key is a fixed string that does not depend on the video.
                    messageDigest.update((context.packageName + "RotateTransform").toByteArray(charset("utf-8")));
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
        });
        Glide.with(context)
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    companion object {

        const val WRITE_EXTERNAL_STORAGE = 1
        const val MOUNT_UNMOUNT_FILESYSTEMS = 2

        /**
         * Request code for the cover picker; onActivityResult matches its reply by result code
         * instead.
         */
        const val REQUEST_CODE_SCAN = 1

        const val REQUEST_CODE_PHOTO = 2
    }
}
