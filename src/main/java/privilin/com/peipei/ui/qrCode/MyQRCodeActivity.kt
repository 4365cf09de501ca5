/*
 * Shows the signed-in user's card QR code, which encodes the stored user_id with a logo in the
 * middle, next to the user's avatar and nickname. BaseActivity's initLayout, initView and
 * initToolBar callbacks drive setup, and widgetClick handles the back and save buttons. Saving
 * hides the two text buttons, snapshots the fl_bg container through its drawing cache, hands the
 * bitmap to saveImg and then shows the buttons again. A separate path writes a bitmap as a PNG
 * into a cache directory and registers it with the system gallery, using the context held by
 * UMSLEnvelopeBuild.mContext rather than the activity.
 */
package privilin.com.peipei.ui.qrCode

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View

import com.king.zxing.util.CodeUtils
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_my_qrcode.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.utils.SharedPreferenceUtils
import privilin.com.peipei.utils.saveImg

/**
 * 我的二维码
 */
class MyQRCodeActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_my_qrcode
    }

    override fun initView() {
        // The QR content is the user_id as a string, read from preferences under "PREF_USER"; the
        // same user is read again below for avatar and nickname.
        createQRCode(SharedPreferenceUtils.getUser("PREF_USER", this).user_id.toString())
        fl_save_mycode.setOnClickListener(this)
        fl_back.setOnClickListener(this)
        val user = SharedPreferenceUtils.getUser("PREF_USER", this)
        sdv_avatar.setImageURI(user.avatar_url)
        tv_user_name.text = user.nickname
    }

    override fun initData() {
    }

    override fun initToolBar() {
        tv_title.text = "名片二维码"
    }

    override fun releaseResource() {
    }


    override fun widgetClick(view: View) {
        when (view.id) {
            R.id.fl_back -> {
                finish()
            }
            R.id.fl_save_mycode -> {
                // The buttons are hidden only while the snapshot is taken, which happens
                // synchronously between these visibility changes, so they stay out of the captured
                // image.
                tv_save.visibility = View.INVISIBLE
                tv_cancel.visibility = View.INVISIBLE
                val bitmap = convertViewToBitmap(fl_bg)
                // When the drawing cache yields null, nothing is saved and no message is shown.
                bitmap?.let { saveImg(it, this) }
                tv_save.visibility = View.VISIBLE
                tv_cancel.visibility = View.VISIBLE

            }

        }
    }

    /**
     * 初始化qr二维码,相当于添加图片
     */
    lateinit var bitmap: Bitmap

    fun createQRCode(content: String) {
        // The code is generated at 600 pixels with the logo decoded fresh on each call; the
        // lateinit bitmap field throws if it is read before this has run.
        bitmap = CodeUtils.createQRCode(content, 600, BitmapFactory.decodeResource(resources, R.drawable.icon_qrcode_logo))
        iv_show_qrcode.setImageBitmap(bitmap)
    }

    //将 View 转换为 Bitmap（既截图）
    private fun convertViewToBitmap(view: View): Bitmap? {
        // The returned bitmap comes from the view's drawing cache and may be null if the view
        // cannot be rendered.
        view.buildDrawingCache()
        return view.getDrawingCache()
    }


    //将Bitmap保存到本地
    fun saveImageToExternalStorage(bitmap: Bitmap) {
        // Falls back from the external to the internal cache directory and throws only when both
        // are null.
        val fileDir = UMSLEnvelopeBuild.mContext.externalCacheDir
                ?: UMSLEnvelopeBuild.mContext.cacheDir ?: throw NullPointerException()
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // The fixed file name means each save overwrites the previous image.
        val file = File(fileDir, "myweb.png" + "_myweb.png")
        //将要存储图片的路径
        var bos: FileOutputStream? = null
        try {
            bos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            // Flushing before the gallery step makes sure the bytes are on disk when the media
            // store reads the file by path.
            bos.flush()
            //保存图片之后需要刷新一下系统相册才能显示
            saveImageToSystemGallery(file)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This close runs whether compression or registration failed; a failure to close is
            // only logged.
            try {
                bos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    //添加到系统相册
    private fun saveImageToSystemGallery(file: File) {
        try {
            // insertImage copies the file into the media store, using the file name as its title,
            // and the broadcast asks the scanner to index the cached file itself.
            MediaStore.Images.Media.insertImage(UMSLEnvelopeBuild.mContext.contentResolver, file.getAbsolutePath(), file.getName(), null)
            UMSLEnvelopeBuild.mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

}
