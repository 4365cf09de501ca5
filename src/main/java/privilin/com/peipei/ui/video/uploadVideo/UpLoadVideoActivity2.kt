/*
 * Lets the user compose a moment, which is a text with @-mentions plus either a set of images or
 * one video, and then publish it or save it as a draft. It can also re-edit an existing moment
 * passed in as a MomentBean. initView builds the image grid. initData wires the buttons, fills the
 * form from the bean and fetches the cover upload credentials. The gallery, cover, viewer and
 * contact screens report back through onActivityResult, which sets the fields that are read when
 * sending. A video goes through a fixed chain: getRealFilePath, then getViedeoAuth, then
 * uploadImage for the saved cover, then uploadVideo. postImages and postVideo both submit mParams
 * with postMomentWithAt and, on success, broadcast upLoadVideoEvent and close the screen.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.aliyun.common.utils.ToastUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.yalantis.ucrop2.util.MimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

import kotlinx.android.synthetic.main.activity_up_load_video2.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.contact.Data
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.wallet.MomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.contact.ContactListActivity
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.videoRecord.BitmapHolder
import privilin.com.peipei.ui.videoRecord.selCover.SelCoverTimeActivity
import privilin.com.peipei.ui.videoRecord.videoPlayer.VideoPlayerActivity2
import privilin.com.peipei.utils.CustomView.LoadingDialog
import privilin.com.peipei.utils.ImpeccableAtTextWatcher
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.view.photo.selector.MultiImageSelector

/**
 * The lateinit fields are filled at different steps of the flow. Reading one before its step has
 * run throws UninitializedPropertyAccessException, so any new caller must respect that order.
 */
class UpLoadVideoActivity2 : BaseActivity() {


    private val REQUEST_IMAGE = 2
    /**
     * Caps both the adapter's selectMax and the gallery's maxSelectNum, so at most 9 images can be
     * picked.
     */
    private val maxNum = 9
    /**
     * The picker writes the label at the chosen index. postImages and postVideo match these exact
     * strings to viewer_group "1", "2" and "3" in this order, so renaming a label silently drops
     * the mapping.
     */
    var viewerLabels = listOf("仅个人","仅好友","全体")
    /**
     * Stays empty until a video is chosen in onActivityResult. The cover picker, the save switch,
     * the video auth request and the video upload all read it.
     */
    private var videoFilePath = ""
    val OSS_ENDPOINT = "http://oss-cn-shanghai.aliyuncs.com"
    val BUCKET_NAME = "peipei-assets"
    /**
     * postImages sets this from et_title, but postVideo and both uploads use it as it stands. It
     * must therefore hold the text before getRealFilePath runs.
     */
    var title = ""
    /**
     * A default bean means a new post. An id greater than 0 means editing: initData fills the form
     * from the bean, rl_vidio plays its play_url and postImages sends its id.
     */
    var momentBean = MomentBean()

    lateinit var currentMedia: LocalMedia
    lateinit var loadingDialog: LoadingDialog
    lateinit var pvCustomOptions: OptionsPickerView<String>
    lateinit var mAdapter: GridImageAdapter
    var isDraftMoment = false //草稿 true 发布false
    lateinit var atwatcher: ImpeccableAtTextWatcher
    /**
     * Created once in initData and reused for every send. Keys persist, so if the viewer label
     * matches none of the three strings, an earlier viewer_group value stays in the request.
     */
    lateinit var mParams: MutableMap<String, Any>
    lateinit var mVodId: String
    /**
     * Path of the newest JPEG written by saveBitmapToJpg. uploadImage sends this file as the
     * cover.
     */
    lateinit var mCoverLocal: String
    lateinit var mCoverId: String
    /**
     * Keeps onResume from calling imageUploader before initData has created it.
     */
    var hasInit = false
    lateinit var iamgeUploadAuth: String
    lateinit var imageUploadAdress: String
    lateinit var coverUrl: String
    /**
     * One cover uploader that lives with the activity and follows its pause, resume and stop. Each
     * video upload uses a fresh client instead.
     */
    lateinit var imageUploader: VODUploadClient
    lateinit var videoUploadAuth: String
    lateinit var videoUploadAddress: String
    lateinit var typeName: String
    /**
     * Mirrors the list shown in the image grid. currentSelect holds the latest gallery result and
     * is handed back as the preselection when the gallery reopens.
     */
    var currentSelectIamgList: ArrayList<LocalMedia> = arrayListOf()
    var currentSelect: java.util.ArrayList<LocalMedia> = arrayListOf()
    var mSelect: ArrayList<String> = arrayListOf()
    lateinit var imagePath:String


    override fun initLayout(): Int {
        return R.layout.activity_up_load_video2
    }

    override fun initData() {
        // The OSS helper is initialised before anything else on this screen runs.
        OssServiceUtil.getInstance().init(BUCKET_NAME,OSS_ENDPOINT)
        mParams = mutableMapOf()
        // The bean is replaced only when the extra is present. Otherwise the default bean with no
        // id keeps the screen in new-post mode.
        if (intent.getSerializableExtra("MomentBean")!=null){
            momentBean = intent.getSerializableExtra("MomentBean") as MomentBean
        }

        // Edit mode shows either the existing video or the existing images, never both. A
        // non-empty play_url picks the video.
        if (momentBean.id>0){

            et_title.setText(momentBean.content)
            if (!TextUtils.isEmpty(momentBean.play_url)){
                rl_vidio.visibility = View.VISIBLE
                rv_images.visibility = View.GONE
                Glide.with(this).load(momentBean.play_url).into(this.fiv2)
            }else{
                rl_vidio.visibility = View.GONE
                rv_images.visibility = View.VISIBLE
                val list = ArrayList<LocalMedia>()
                // Wraps each stored image URL in a LocalMedia with that URL as its real path, so
                // the grid can show images that are already uploaded.
                for (i in 0 until momentBean.images.size){
                    val localMedia = LocalMedia()
                    localMedia.setRealPath(momentBean.images[i])
                    list.add(localMedia)
                }
                currentSelectIamgList.clear()
                currentSelectIamgList.addAll(list)
                // Needs mAdapter to be set by initView first. Otherwise this lateinit access
                // throws.
                mAdapter.setList(list)
                mAdapter.notifyDataSetChanged()
            }
        }

        // Created before hasInit becomes true, so the lifecycle callbacks that check the flag find
        // it ready.
        imageUploader = VODUploadClientImpl(this)
        val listener = EmptyAtListener()
        loadingDialog = LoadingDialog.newInstance()

        // Marks mentions in red inside et_title and keeps the mentioned users in callUsers, which
        // both send methods read.
        atwatcher = ImpeccableAtTextWatcher(et_title, Color.RED, listener)
        et_title.addTextChangedListener(atwatcher)

        tv_friends.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@UpLoadVideoActivity2, ContactListActivity::class.java)
                // The contact screen is started with request code 100. Its answer is recognised in
                // onActivityResult by result code 1010, not by this request code.
                startActivityForResult(intent,100)
            }
        })
        // From here on, onResume may resume imageUploader.
        hasInit = true

        sdv_cover.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@UpLoadVideoActivity2, SelCoverTimeActivity::class.java)
                intent.putExtra("VideoFilePath", videoFilePath)
                // Passes the local video path so the cover can be picked from its frames. The
                // chosen bitmap comes back through BitmapHolder, handled in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_SCAN)
            }
        })
        sw_save.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only switching the toggle on writes to the gallery. Switching it off undoes
                // nothing.
                if (isChecked) {
                    storeToPhoto(videoFilePath)
                }
            }
        })

        pvCustomOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                tv_choose_friends.text = viewerLabels[options1]
            }
        })
            .setLayoutRes(R.layout.pickerview_custom_options, CustomLayoutListener(this))
            .isDialog(false)
            .setOutSideCancelable(true)
            .build()

        // Send and draft both hand the activity to listener classes. The status they choose ends
        // up as mParams["status"] in whichever send method runs.
        tv_send.setOnClickListener(UploadClickListener(this))


        tv_draft.setOnClickListener(UploadAtClickListener(this))

        tv_choose_friends.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passes the current label along. The answer returns with result code 111 and a
                // "text" extra, which replaces the label.
                WhoSeeActivity.startForResult(this@UpLoadVideoActivity2, tv_choose_friends.text.toString(), 0)
            }
        })

        // Fills the cover upload credentials and cover id and URL. Until it has answered (or if it
        // fails) those lateinit fields stay unset, and getRealFilePath refuses to send a video.
        Network.getPeipeiAuthApi().getCoverAuth()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe({
                // These four values feed the later steps: the auth and address go to uploadImage,
                // coverUrl goes to getViedeoAuth and uploadVideo, and the id goes to postVideo.
                iamgeUploadAuth = it.data.uploadAuth
                imageUploadAdress = it.data.uploadAddress
                coverUrl = it.data.imageURL
                mCoverId = it.data.imageId
                Log.e("MSH", "imageUploadAdress---" + it.data.uploadAddress)
                Log.e("MSH", "coverUrl---" + it.data.imageURL)
                Log.e("MSH", "mCoverId---" + it.data.imageId)
            }, {
                it?.let {
                    ToastUtil.showToast(this,HttpExceptionMessageBodyUtil.getErrorMessage(it))
                    it.printStackTrace()
                }
            })
    }

    /**
     * Registers an existing video file in the MediaStore video table, using the content values
     * that VideoPlayerActivity2 builds for the file and the current time.
     */
    private fun storeToPhoto(path: String) {
        Log.e("MSH", "------" + path)
        val uri = contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoPlayerActivity2.getVideoContentValues(
                this, File(path),
                System.currentTimeMillis()
            )
        )
    }

    /**
     * Publishes or drafts an image moment. realUrl holds the uploaded image URLs, and status is
     * sent unchanged as a string.
     */
    fun postImages(status: Int,realUrl: ArrayList<String>) {
        Log.e("MSH", "postImages--")
        // Maps the viewer label to a group, for example the third label gives viewer_group "3".
        // Any other text leaves viewer_group as it was.
        when (tv_choose_friends.text.toString()) {
            "仅个人" -> {
                mParams["viewer_group"] = "1"
            }
            "仅好友" -> {
                mParams["viewer_group"] = "2"
            }
            "全体" -> {
                mParams["viewer_group"] = "3"
            }
        }

        // Unlike postVideo, this reads et_title directly and stores it in title.
        title = et_title.text.toString()
        mParams["content"] = title
        mParams["status"] = status.toString()
        val data = arrayListOf<String>()
        realUrl.forEach {
            // Keeps each URL from index 50 onward. For example, a 50-character prefix followed by
            // "a.jpg" gives "a.jpg".
            val realdata = it.substring(50,it.length)
            data.add(realdata)
            Log.e("DDDDDDD", "----realdata---" + realdata)
        }
       // Joins the kept parts with commas, for example "a.jpg,b.jpg", as the single imgs value.
       val realdata = data.joinToString(",")

        mParams["imgs"] = realdata
        // A re-edited draft is sent with its id, so that the draft itself is saved or published.
        if (momentBean.id > 0) mParams["id"] = momentBean.id.toString()


        // Each mentioned user id is converted to Int and then to a string, for example 42 becomes
        // "42". No mentions gives an empty list.
        var callBackAtUser: ArrayList<String> = arrayListOf()
        if (atwatcher.callUsers!=null){
            if (atwatcher.callUsers.size>0){
                for (i in 0 until atwatcher.callUsers.size){
                    callBackAtUser.add("" + atwatcher.callUsers[i].userId.toInt())
                }
            }
        }

        Log.e("MSH", Gson().toJson(mParams) + "")

        // Sent on the io scheduler with the result handled on the main thread. bindLifeCycle ties
        // the request to this activity.
        Network.getPeipeiAuthApi().postMomentWithAt(mParams,callBackAtUser).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this).subscribe(BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> { response, error ->
                response?.let {
                    ToastUtil.showToast(this,"上传成功")
                    RxBus.getDefault().post(upLoadVideoEvent())
                    finish() }
                error?.let {
                    ToastUtil.showToast(this,HttpExceptionMessageBodyUtil.getErrorMessage(error))
                    error.printStackTrace()
                }
            })
    }


    /**
     * Final step of the video chain. It needs mVodId from getViedeoAuth and mCoverId and coverUrl
     * from the cover auth request, or the lateinit reads throw.
     */
    fun postVideo(status: Int) {

        Log.e("MSH", "postVideo--")

        when (tv_choose_friends.text.toString()) {
            "仅个人" -> {
                mParams["viewer_group"] = "1"
            }
            "仅好友" -> {
                mParams["viewer_group"] = "2"
            }
            "全体" -> {
                mParams["viewer_group"] = "3"
            }
        }

        // title is not reread from et_title here, so the value set before the chain started is
        // what gets posted.
        mParams["content"] = title
        mParams["status"] = status.toString()
        mParams["vod_id"] = mVodId
        mParams["cover_image_id"] = mCoverId
        mParams["cover_url"] = coverUrl
        var callBackAtUser: ArrayList<String> = arrayListOf()

        if (atwatcher.callUsers!=null){
            if (atwatcher.callUsers.size>0){
                for (i in 0 until atwatcher.callUsers.size){
                    callBackAtUser.add("" + atwatcher.callUsers[i].userId.toInt())
                }
            }
        }

        Log.e("MSH", Gson().toJson(mParams) + "")

        Network.getPeipeiAuthApi().postMomentWithAt(mParams,callBackAtUser).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this).subscribe(BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> { response, error ->
                response?.let {
                    // The loading dialog is closed only if it is still showing, because earlier
                    // steps may already have dismissed it.
                    loadingDialog.run {
                        if (this.dialog!!.isShowing){
                            loadingDialog.dismiss()
                        }
                    }
                    ToastUtil.showToast(this,"上传成功")
                    RxBus.getDefault().post(upLoadVideoEvent())
                    finish() }
                error?.let {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this,HttpExceptionMessageBodyUtil.getErrorMessage(error))
                    error.printStackTrace()
                }
            })

    }

    /**
     * The fileName argument receives the local video path. The coverUrl parameter shadows the
     * field of the same name, and on success the server's video id and upload credentials are
     * stored.
     */
    fun getViedeoAuth(fileName:String,coverUrl:String,title:String,status: Int) {
        Network.getPeipeiAuthApi().getVideoAuth(title,fileName,coverUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe({
                mVodId = it.data.videoId
                videoUploadAuth = it.data.uploadAuth
                videoUploadAddress = it.data.uploadAddress
                Log.e("MSH", "mVodId---" + it.data.videoId)
                Log.e("MSH", "videoUploadAddress---" + it.data.uploadAddress)
                // The cover upload runs next, and the video upload starts only after it.
                uploadImage(status)
            }, {
                it?.let {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this,HttpExceptionMessageBodyUtil.getErrorMessage(it))
                    it.printStackTrace()
                }
            })
    }


    /**
     * The first matching branch handles each result. The gallery branch returns early, and so does
     * the 111 branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The type of the first picked item decides between the video and image layouts. The
            // rest of the list is treated as that same kind.
            val selectList = PictureSelector.obtainMultipleResult(data)
            currentSelect = selectList as java.util.ArrayList<LocalMedia>
            when {
                MimeType.isHasVideo(selectList[0].mimeType) -> {
                    rl_vidio.visibility = View.VISIBLE
                    rv_images.visibility = View.GONE
                    val duration = currentSelect[0].duration
                    // realPath is the path the cover picker, the save switch and both upload steps
                    // read later.
                    videoFilePath = currentSelect[0].realPath
                    tv_duration2.visibility = View.VISIBLE
                    tv_duration2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_audio, 0, 0, 0)
                    // Shows the video length, formatted from the media's duration, next to an
                    // audio icon.
                    val durationTime = DateUtils.formatDurationTime(duration)
                    tv_duration2.text = durationTime
                    currentMedia = currentSelect[0]
                    val path: String = if (currentSelect[0].isCut && !currentSelect[0].isCompressed) {
                        // 裁剪过
                        currentSelect[0].cutPath
                    } else if (currentSelect[0].isCompressed || currentSelect[0].isCut && currentSelect[0].isCompressed) {
                        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        currentSelect[0].compressPath
                    } else {
                        // 原图
                        currentSelect[0].path
                    }
                    // Shows the first frame in fiv2 and also writes a cover JPEG. A cover is
                    // therefore ready even if the user never opens the cover picker.
                    loadVideoScreenshot(this,videoFilePath, fiv2,0)
                }
                else -> {
                    // An image result replaces the whole grid list rather than appending to it.
                    rl_vidio.visibility = View.GONE
                    rv_images.visibility = View.VISIBLE
                    currentSelectIamgList.clear()
                    currentSelectIamgList.addAll(selectList)
                    mAdapter.setList(selectList)
                    mAdapter.notifyDataSetChanged()
                }
            }
            return
        }

        // Result code 111 is the viewer screen's answer. It is checked whatever the request code
        // was.
        if (resultCode == 111) {
            tv_choose_friends.text = data?.getStringExtra("text")
            return
        }

        // Any result code of 1 (Activity.RESULT_FIRST_USER) is treated as a picked cover. The
        // bitmap is passed through BitmapHolder, not through the intent.
        if (resultCode == SelCoverTimeActivity.RESULT_CODE) {
            val instance = BitmapHolder.getInstance()
            if (instance.bitmap != null) {
                sdv_cover.setImageBitmap(BitmapHolder.getInstance().getBitmap())
                val bitmap = BitmapHolder.getInstance().getBitmap()
                saveBitmapToJpg(bitmap)
            }
        } else if (resultCode == 1010) {
            val json = data?.getStringExtra("DATA")

            val dataModel = Gson().fromJson(json, Data::class.java)
            atwatcher.insertTextForAtIndex(dataModel.friend_user_profile.nickname,
                dataModel.friend_user_profile.user_id)

        }
        // Reached only by results that are not returned early above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getRealFilePath(status: Int) {
        // Checks the title field, not et_title directly. An empty title stops the flow before any
        // network call, and closes the loading dialog the caller showed.
        if (TextUtils.isEmpty(title)){
            loadingDialog.dismiss()
            ToastUtil.showToast(this,"标题不能为空")
            return
        }
        // coverUrl is set only once getCoverAuth has succeeded, so this check also stops the chain
        // when that request failed or has not yet answered.
        if (!this::coverUrl.isInitialized) {
            loadingDialog.dismiss()
            ToastUtil.showToast(this, "封面尚未就绪，请稍后再试")
            return
        }

        // From here the chain continues asynchronously: getViedeoAuth, then uploadImage, then
        // uploadVideo.
        getViedeoAuth(videoFilePath,coverUrl,title,status)
    }

    /**
     * Uploads the local cover file with imageUploader. Credentials are attached only when the
     * upload starts, using the values from the cover auth request.
     */
    fun uploadImage(status: Int) {
        imageUploader.init(object : VODUploadCallback() {
            //获取上传凭证
            override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {

                // The auth and address are set per file in onUploadStarted, which is where this
                // client expects them.
                imageUploader.setUploadAuthAndAddress(uploadFileInfo, iamgeUploadAuth, imageUploadAdress)
            }

            //上传凭证过期了
            override fun onUploadTokenExpired() {}

            // 上传进度
            override fun onUploadProgress(uploadFileInfo: UploadFileInfo, uploadedSize: Long, totalSize: Long) {

            }

            //上传出错会收到回调
            override fun onUploadFailed(uploadFileInfo: UploadFileInfo?, code: String?, message: String?) {
                // The upload callbacks may arrive off the main thread, so UI work is posted with
                // runOnUiThread.
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this@UpLoadVideoActivity2, "上传失败")
                }
            }

            //上传完成
            override fun onUploadSucceed(info: UploadFileInfo) {
                // The video upload starts only after the cover upload succeeds. If the cover
                // fails, the chain stops there: the loading closes and the user is told.
                uploadVideo(status)
            }

            override fun onUploadRetry(code: String?, message: String?) {
                super.onUploadRetry(code, message)
            }

            override fun onUploadRetryResume() {
                super.onUploadRetryResume()
            }
        })
        val vodInfo = VodInfo()
        vodInfo.setTitle(title)
        vodInfo.setDesc(title)
        // Needs mCoverLocal, which is written by saveBitmapToJpg after a video pick or a cover
        // pick. Without either, this lateinit read throws.
        imageUploader.addFile(mCoverLocal, vodInfo)
        imageUploader.start()
    }

    /**
     * Uses a new client for each call. UploadVideoCallback receives both the client and the
     * status, so it can carry the chain on after the upload.
     */
    fun uploadVideo(status:Int) {
        Log.e("MSH", "---uploadVideo--")
        val uploader = VODUploadClientImpl(this)

        uploader.init(UploadVideoCallback(this, uploader, status))

        val vodInfo = VodInfo()
        vodInfo.setTitle(title)
        vodInfo.setDesc(title)
        // The server URL of the cover is attached to the video's metadata.
        vodInfo.setCoverUrl(coverUrl)
        uploader.addFile(videoFilePath, vodInfo)
        uploader.start()
    }

    /**
     * Writes the bitmap as a JPEG with quality 100 into a new timestamped file under filesDir.
     * Every call makes a new file and moves mCoverLocal to it.
     */
    fun saveBitmapToJpg(bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        try {
            // mCoverLocal is assigned before the write, so it points to this path even if the
            // write then fails.
            mCoverLocal = filesDir.path + "/" + System.currentTimeMillis() + ".jpg"
            var file = File(mCoverLocal)

            if (!file.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush()
                fos.close()
            }
            Log.e("MSH", "---" + mCoverLocal)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    override fun releaseResource() {

    }

    /**
     * hasInit keeps a resume that comes before initData from reaching the lateinit uploader.
     */
    override fun onResume() {
        if (hasInit) {
            imageUploader.resume()
        }
        super.onResume()
    }

    /**
     * The cover upload pauses and resumes with the activity's visibility.
     */
    override fun onPause() {
        imageUploader.pause()
        super.onPause()
    }

    /**
     * Stopping the activity stops the cover upload.
     */
    override fun onStop() {
        imageUploader.stop()
        super.onStop()
    }


    override fun widgetClick(v: View) {

    }

    /**
     * Loads a video frame into imageView with Glide and saves frames as the cover. Whichever save
     * runs last decides mCoverLocal.
     */
    fun loadVideoScreenshot(context: Context, uri: String, imageView: ImageView, frameTimeMicros: Long) {

        val requestOptions = RequestOptions.frameOf(frameTimeMicros)
        // OPTION_CLOSEST picks the frame nearest frameTimeMicros, not only a key frame.
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
        requestOptions.transform(object : BitmapTransformation(){
            // The cache key is built from the package name plus a fixed suffix, which separates
            // these transformed results from plain loads.
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                try {
                    messageDigest.update((context.packageName + "RotateTransform").toByteArray(charset("utf-8")))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun transform(
                pool: BitmapPool,
                toTransform: Bitmap,
                outWidth: Int,
                outHeight: Int
            ):Bitmap{
                // The decoded frame is written to a JPEG and returned unchanged, so the view shows
                // the frame as decoded.
                saveBitmapToJpg(toTransform)
                return toTransform
            }
        })
        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(imageView)

        // This runs synchronously on the calling thread. It takes the sync frame at or before time
        // 0 and saves it as the cover right away.
        val mRetriever = MediaMetadataRetriever()
        mRetriever.setDataSource(uri)
        val frameAtTime =  mRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC)
        saveBitmapToJpg(frameAtTime)
    }
    /**
     * With width and height both above 0, the thumbnail is cropped and scaled to exactly that size
     * and the original is recycled. For example, 0 and 0 return the raw thumbnail of the given
     * kind.
     */
    fun getVideoThumbnail(videoPath: String, kind: Int, width: Int, height: Int): Bitmap? {
        var bitmap: Bitmap? = ThumbnailUtils.createVideoThumbnail(videoPath, kind)
        if (width > 0 && height > 0) bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        return bitmap
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        // The FullyGridLayoutManager set next replaces this manager. Both use 3 columns.
        rv_images.layoutManager = GridLayoutManager(this, 3)
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        rv_images.layoutManager = manager
        rv_images.addItemDecoration(GridSpacingItemDecoration());
        mAdapter = GridImageAdapter(
            this,
            onAddPicClickListener
        )
        // The grid stops offering the add button once maxNum images are shown.
        mAdapter.selectMax = maxNum
        rv_images.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Previews the tapped item according to its mime type: a video player, an audio
                // player, or an image pager that opens at the tapped position.
                val selectList = mAdapter.data
                if (selectList.size > 0) {
                    val media = selectList[position]
                    val mimeType = PictureMimeType.getMimeType(media.mimeType)
                    when (mimeType) {
                        PictureConfig.TYPE_VIDEO -> {
                            PictureSelector.create(this@UpLoadVideoActivity2)
                                .themeStyle(R.style.picture_default_style)
                                .externalPictureVideo(if (TextUtils.isEmpty(media.androidQToPath)) media.path else media.androidQToPath)
                        }
                        PictureConfig.TYPE_AUDIO -> PictureSelector.create(this@UpLoadVideoActivity2)
                            .externalPictureAudio(if (PictureMimeType.isContent(media.path)) media.androidQToPath else media.path)
                        else -> PictureSelector.create(this@UpLoadVideoActivity2)
                            .themeStyle(R.style.picture_default_style) // xml设置主题
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置横屏或竖屏
                            .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                            .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                            .openExternalPreview(position, selectList)
                    }
                }
            }
        })
        rl_vidio.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In edit mode the remote play_url is played. For a new post currentMedia is used,
                // which is set only after a video has been picked.
                if (momentBean.id>0){
                    PictureSelector.create(this@UpLoadVideoActivity2).themeStyle(R.style.picture_default_style).externalPictureVideo(momentBean.play_url)
                }else{
                    PictureSelector.create(this@UpLoadVideoActivity2).themeStyle(R.style.picture_default_style).externalPictureVideo(if (TextUtils.isEmpty(currentMedia.androidQToPath)) currentMedia.path else currentMedia.androidQToPath)
                }
            }
        })
        iv_del2.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Only swaps which view is visible. videoFilePath and currentMedia keep their
                // values.
                rl_vidio.visibility = View.GONE
                rv_images.visibility = View.VISIBLE
            }
        })
    }

    private fun pickImage() {
        val selector = MultiImageSelector.create(this)
        selector.showCamera(true)
        selector.count(maxNum)
        selector.multi()
        selector.origin(mSelect)
        selector.start(this, REQUEST_IMAGE)
    }

    private val onAddPicClickListener: GridImageAdapter.onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener{
        override fun onAddPicClick() {
            // Opens the gallery for any media type, with 1 to maxNum items and at most one video.
            // The result comes back as PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(this@UpLoadVideoActivity2)
                .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isUseCustomCamera(true)// 是否使用自定义相机
                .isWithVideoImage(true)
                .maxSelectNum(maxNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1) // 视频最大选择数量
                .isWithVideoImage(false)
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)// Android Q版本下WH值对于异常数据进行修正
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// Android Q版本下获取图片或视频宽高是否调用内部MediaMetadataRetriever获取
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
                .selectionMode(PictureConfig.MULTIPLE)// 单选 or 多选
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .synOrAsy(true)//同步true或异步false 压缩
                  .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .selectionData(currentSelect)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun initToolBar() {
        // The back button simply finishes the screen and discards whatever was entered.
        tv_title.text = "发布"
        fl_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }


    companion object {
        /**
         * REQUEST_CODE_SCAN is the request code used to start the cover picker.
         */
        const val REQUEST_CODE_SCAN = 1
        const val WRITE_EXTERNAL_STORAGE = 1
        const val MOUNT_UNMOUNT_FILESYSTEMS = 2

        const val REQUEST_CODE_PHOTO = 2
    }

}
