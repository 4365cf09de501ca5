/*
 * Lets the user attach up to four pictures, picked one at a time, to a report and then sends it.
 * Picked paths go into preImgList and the grid's item list. On confirm, each path is uploaded to
 * OSS. Each finished upload adds its object key to imgsList on the UI thread. Once imgsList is as
 * long as preImgList, report() posts the intent's target ids, the typed description and the keys
 * through ReportViewModel.
 */
package privilin.com.peipei.ui.report

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.aliyun.common.utils.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils

import io.reactivex.functions.BiConsumer

import kotlinx.android.synthetic.main.activity_report.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.EmptyBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.abuse.Pic
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.video.uploadVideo.GlideEngine
import privilin.com.peipei.utils.CustomView.LoadingDialog
import privilin.com.peipei.utils.OssServiceUtil
import java.util.UUID

/**
 * 举报页
 */
class ReportActivity : BaseActivity(), View.OnClickListener {

    lateinit var mImageList: MutableList<String>
    lateinit var mPicAdapter: ReportShowPicAdapter
    lateinit var mAddAdapter: ReportAddPicAdapter

    /**
     * Backs the grid: Pic entries in pick order, followed by one EmptyBean add tile while fewer
     * than four pictures are picked.
     */
    lateinit var item:MutableList<Any>
    lateinit var preItem:MutableList<Any>

    lateinit var multitypeAdapter:MultiTypeAdapter

    private lateinit var viewModel: ReportViewModel

    private var id_2: String? = null

    /**
     * Reused for every submit attempt; report() overwrites its keys in place rather than building
     * a new map.
     */
    lateinit var map: MutableMap<String, String>//传输的值
    lateinit var loading: LoadingDialog //上传等待时候的dialog

    /**
     * Holds object keys, not full URLs, in the order the uploads finish, which can differ from the
     * order the pictures were picked.
     */
    lateinit var imgsList: ArrayList<String>//上传完成的图片地址
    /**
     * Local file paths in pick order, parallel to the Pic entries at the front of item; its size
     * is the number of uploads report() waits for.
     */
    lateinit var preImgList: ArrayList<String>

    override fun initData() {

        //oss
        OssServiceUtil.getInstance().init(BUCKET_NAME, OSS_ENDPOINT)

        // Created once; the confirm click shows it and report()'s callback dismisses it.
        loading = LoadingDialog.newInstance()

        imgsList = arrayListOf()
        preImgList = arrayListOf()
        viewModel = ViewModelProviders.of(this).get(ReportViewModel::class.java)

    }

    var urlEnd: String = ""

    fun upLoadImage(path: String) {

        OssServiceUtil.getInstance().asyncPutImage(createUploadImageTask(), path)
        OssServiceUtil.getInstance().setResultCallBack(object : OssServiceUtil.picResultCallback {
            override fun getPicData(data: PutObjectResult?, newPath: String?) {
                // Uploads finish on worker threads, several at once: the key is kept and counted on
                // the UI thread, where report() reads et_report and shows a toast.
                runOnUiThread {
                urlEnd = newPath!!.substring(newPath.indexOf('/', newPath.indexOf("://") + 3) + 1, newPath.length)
                imgsList.add(urlEnd)

                //如果所有图片均上传完成,调用举报接口
                if (imgsList.size == preImgList.size) {
                        report()

                }
                }
            }
        })
    }

    fun report() {
        // The three ids come from extras set by whoever started this activity.
        map["abuse_type_id"] = intent.getStringExtra("ABUSE_TYPE_ID")
        Log.e("EEEEEE", "---type---" + intent.getStringExtra("ABUSE_FOR_WHAT")
        )
        map["type"] = intent.getStringExtra("ABUSE_FOR_WHAT")
        map["id"] = intent.getStringExtra("ABUSE_FOR_WHAT_ID")
        Log.e("EEEEE", "--" + intent.getStringExtra("ABUSE_FOR_WHAT_ID")
                + "--" + intent.getStringExtra("ABUSE_FOR_WHAT")
                + "---" + intent.getStringExtra("ABUSE_TYPE_ID")
        )
        //将举报原因传输给举报post接口
        map["description"] = et_report.text.toString()


        // Copies the keys into img1 through img4 by position. Four is the most imgsList can reach,
        // because the add tile is not shown again once four pictures are picked.
        if (imgsList.size == 1) {
            map["img1"] = imgsList[0]
        } else if (imgsList.size == 2) {
            map["img1"] = imgsList[0]
            map["img2"] = imgsList[1]
        } else if (imgsList.size == 3) {
            map["img1"] = imgsList[0]
            map["img2"] = imgsList[1]
            map["img3"] = imgsList[2]
        } else if (imgsList.size == 4) {
            map["img1"] = imgsList[0]
            map["img2"] = imgsList[1]
            map["img3"] = imgsList[2]
            map["img4"] = imgsList[3]
        }

        viewModel.report(map)
                .bindLifeCycle(this)
                .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<Any?>, Throwable> {
                    override fun accept(response: PeiPeiResourceApiResponse<Any?>?, error: Throwable?) {
                        tv_confrim.setClickable(true)

                        // Only one of response and error is non-null. On success the dialog closes
                        // and a toast is shown before the activity finishes.
                        if (response != null) {
                            if (loading.getDialog()!!.isShowing()) {
                                //隐藏dialog
                                loading.dismiss()
                            }

                            ToastUtil.showToast(this@ReportActivity, "举报成功")

                            finish()

                        }
                        if (error != null) {
                            // The pictures go up again on the next tap: their keys are collected anew.
                            imgsList.clear()
                            // The dialog is dismissed without the isShowing check used on the
                            // success path.
                            loading.dismiss()
                            ToastUtil.showToast(this@ReportActivity, HttpExceptionMessageBodyUtil.getErrorMessage(error))
                            error.printStackTrace()
                        }

                    }
                })

    }


    fun createUploadImageTask(): String {
        // The key uses whole seconds and a random UUID, e.g. "abuse_reports/1700000000_<uuid>.png",
        // so pictures uploaded in the same second, from this phone or another, keep their own keys.
        return "abuse_reports/" + (System.currentTimeMillis() / 1000).toString() + "_" + UUID.randomUUID() + ".png"
    }

    override fun initView() {

        // Listeners are set up here, and they read preImgList, imgsList and loading, which
        // initData creates.
        map = HashMap()

        mImageList = ArrayList()
        mAddAdapter = ReportAddPicAdapter()
        mPicAdapter = ReportShowPicAdapter()

        item = ArrayList()
        preItem = ArrayList()

        multitypeAdapter = MultiTypeAdapter(item)

        //添加图片的adapter 监听点击
        mAddAdapter.setListener(this)
        //显示图片的adapter 监听删除图片
        mPicAdapter.setListener(object : ReportShowPicAdapter.onCloseListener {
            override fun onClose(position: Int) {
                // Pic entries always come before the add tile, so a picture's adapter position is
                // also its index in preImgList. Both lists therefore drop the same picture.
                item.removeAt(position)
                preImgList.removeAt(position)

                multitypeAdapter.notifyDataSetChanged()
            }

        });


        multitypeAdapter.setItems(item)
        multitypeAdapter.register(EmptyBean::class.java, mAddAdapter)
        multitypeAdapter.register(Pic::class.java, mPicAdapter)


        // An empty grid starts with only the add tile.
        item.add(EmptyBean())

        rv_pic.adapter = multitypeAdapter
        // Four columns, so four pictures fill exactly one row once the add tile is gone.
        rv_pic.layoutManager = GridLayoutManager(this, 4)

        multitypeAdapter.notifyDataSetChanged()


        tv_confrim.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (preImgList.size == 0) {
                    ToastUtil.showToast(this@ReportActivity, "请上传至少一张图片")

                    return
                } else {

                    //显示dialog
                    loading.show(supportFragmentManager, "missile")

                    // Each path starts its own upload. The callback counts the finished ones, so
                    // report() runs only after the last of them finishes.
                    for (path in preImgList) {
                        upLoadImage(path)
                    }
                }
            }

        })



        et_report.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the typed length against 200, e.g. "37/200" after 37 characters.
                tv_length.setText(s.length.toString() + "/" + "200")

            }

        })
    }

    override fun initToolBar() {

        // The page title is the abuse type name passed in by the caller.
        tv_title.text = intent.getStringExtra("ABUSE_TYPE_NAME")

        fl_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

    }

    override fun initLayout(): Int {
        return R.layout.activity_report
    }

    override fun releaseResource() {
    }

    override fun widgetClick(view: View) {

    }

    override fun onClick(view: View) {
        super.onClick(view)

        // The add tile's adapter reports its clicks here, because initView passes this activity to
        // mAddAdapter.setListener. A click on csl_itemview opens the picker.
        if (view.id == R.id.csl_itemview) {
            //只能选中一张图片，没有视频
            openRadio()
        }

    }

    private fun openRadio() {


        // Single selection with maxSelectNum(1), so the result list read in onActivityResult holds
        // one picture, taken at index 0.
        PictureSelector
            .create(this)//如果是在activity.则需要传入activity 如果是Fragment,传递进来的就是Fragment
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)//微信 样式
            .isUseCustomCamera(true)//自定义相机
            .isWithVideoImage(true)//显示视频和图片
            .maxSelectNum(1)//图片最大选中个数
            .minSelectNum(1)
            .isWithVideoImage(false)
            .imageSpanCount(4)//每一行显示的图片个数
            .isReturnEmpty(false)
            //Android Q版本特有配置
            .closeAndroidQChangeWH(true)
            //Android Q版本特有配置
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            //activity 的方向
            .setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED)//随系统
            .selectionMode(PictureConfig.SINGLE)
            //是否点击放大图片
            .isPreviewImage(true)
            //支持音频的预览
            .isEnablePreviewAudio(true)
            //是否显示拍照按钮  显示拍照按钮
            .isCamera(true)
            .isZoomAnim(true)//图片放大的效果等
            .synOrAsy(true)//压缩方式
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .forResult(PictureConfig.CHOOSE_REQUEST)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code must match the one passed to forResult in openRadio().
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            var selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)

            // The real path is what gets uploaded later, while getUri turns it into a content Uri
            // for display.
            mImageList.add(selectList[0].realPath)

            preImgList.add(selectList[0].realPath)

            //添加一张图片 删除末尾的添加图片
            item.removeAt(item.size - 1)

            //展示图片

            var uri = getUri(selectList[0].realPath)
            item.add(Pic(uri))
            // After the third picture the size is 3, so the tile is added back. After the fourth
            // it is 4, and the tile stays off.
            if (preImgList.size < 4) {
                item.add(EmptyBean())
            }
            multitypeAdapter.notifyDataSetChanged()

        }
    }

    fun getUri(picPath: String): Uri? {

        val uri = Uri
                .parse("content://media/external/images/media")
        val cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        cursor.moveToFirst()

        // Walks every row in turn and returns at the first row whose DATA column equals picPath.
        while (!cursor.isAfterLast()) {
            if (picPath.equals(cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA)))) {
                return Uri.withAppendedPath(uri, ""
                        + cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID)))

            } else {
                cursor.moveToNext()
            }
        }

        // Reached when no row matches, so the Pic item is then built with a null Uri.
        return null
    }

    val OSS_ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com"//oss bucket位置
    val BUCKET_NAME = "peipei-assets"//存储空间名称

}
