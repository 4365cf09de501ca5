/*
 * Tapping record creates a fresh timestamped file and passes a FileProvider URI for it to the
 * camera app through ACTION_VIDEO_CAPTURE, keeping the file in output. onActivityResult accepts
 * the result only when that file exists and holds data, then passes its absolute path as
 * "VideoFilePath" to the player screen.
 */
package privilin.com.peipei.ui.videoRecord.record

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.aliyun.common.utils.ToastUtil
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.videoRecord.videoPlayer.VideoPlayerActivity2
import java.io.File

/**
 * Records a clip of up to MAX_SECONDS with the device's camera into an mp4 of the app's own, then
 * shows it in VideoPlayerActivity2 to be used or retaken.
 */
class RecorderActivity : BaseActivity() {
    /**
     * The file handed to the last capture request. onActivityResult checks this file, not the
     * returned intent.
     */
    private var output: File? = null

    override fun initLayout(): Int {
        return R.layout.activity_recorder
    }

    override fun initView() {
        findViewById<View>(R.id.tv_record).setOnClickListener { record() }
    }

    override fun initData() {
    }

    private fun record() {
        // The app's own movies folder on external storage, or internal files when that isn't
        // available.
        val dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: filesDir
        // A millisecond name gives each attempt a new file.
        val file = File(dir, "${System.currentTimeMillis()}.mp4")
        output = file
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // getUriForFile throws unless a provider with the authority "<package>.fileprovider" is
        // declared and its paths cover this folder.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
        // The limit is in seconds, so the capture stops at one minute.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS)
        // Lets the camera app write to the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_RECORD)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showToast(this, "没有可用的相机")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = output
        // A missing or zero-length file is treated like a cancel, so the player only receives a
        // file that holds data.
        if (requestCode != REQUEST_RECORD || resultCode != Activity.RESULT_OK || file == null || !file.exists() || file.length() == 0L) {
            return
        }
        val intent = Intent(this, VideoPlayerActivity2::class.java)
        intent.putExtra("VideoFilePath", file.absolutePath)
        startActivity(intent)
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "拍摄"
        findViewById<View>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    companion object {
        private const val REQUEST_RECORD = 1
        private const val MAX_SECONDS = 60
    }
}
