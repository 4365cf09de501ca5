/*
 * Loops a recorded video for review and lets the user either hand its path to the upload screen or
 * go back to record again. initView finds the VideoView and wires both buttons, and initData then
 * reads the path extra and starts playback, so initView has to run first. The path kept in
 * videoFilePath is what the use button forwards. releaseResource stops playback. The companion
 * helper builds the MediaStore values that register an mp4 file in the shared video collection.
 */
package privilin.com.peipei.ui.videoRecord.videoPlayer

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity
import java.io.File

/**
 * Plays back a just-recorded clip (extra VideoFilePath) in a loop; "use" goes on to publish it,
 * "retake" goes back to the recorder.
 */
class VideoPlayerActivity2 : BaseActivity() {
    lateinit var vv_video: VideoView
    /**
     * Set only in initData; the use button reads it, so a tap before initData runs would throw on
     * the uninitialized lateinit.
     */
    lateinit var videoFilePath: String

    override fun initLayout(): Int {
        return R.layout.activity_video_player2
    }

    override fun initView() {
        vv_video = findViewById(R.id.vv_video)
        findViewById<View>(R.id.tv_retake).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_use).setOnClickListener {
            val intent = Intent(this, UpLoadVideoActivity::class.java)
            intent.putExtra("VideoFilePath", videoFilePath)
            startActivity(intent)
            // Finishing here removes the preview, so Back on the upload screen does not return to
            // it.
            finish()
        }
    }

    override fun initData() {
        // A missing extra falls back to an empty path, so the lateinit field is always assigned
        // and never null.
        videoFilePath = intent.getStringExtra("VideoFilePath") ?: ""
        vv_video.setVideoPath(videoFilePath)
        // Looping is a MediaPlayer setting, and the player is only handed over once preparation
        // completes, so it is turned on in this callback.
        vv_video.setOnPreparedListener { it.isLooping = true }
        vv_video.start()
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "预览"
        findViewById<View>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
        vv_video.stopPlayback()
    }

    companion object {
        /**
         * The MediaStore row that registers an mp4 file in the shared video collection, dated time.
         */
        @JvmStatic
        fun getVideoContentValues(context: Context, file: File, time: Long): ContentValues {
            // DATE_TAKEN stays in milliseconds while DATE_MODIFIED and DATE_ADDED are in seconds,
            // which is why time is divided. For example, 1500000000123 ms becomes 1500000000 s,
            // and integer division drops the 123. @JvmStatic lets Java call this as a static
            // method. SIZE is read from the file as it is now, and File.length() gives 0 for a
            // file that does not exist.
            val values = ContentValues()
            values.put(MediaStore.Video.Media.TITLE, file.name)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            values.put(MediaStore.Video.Media.DATE_TAKEN, time)
            values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000)
            values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000)
            values.put(MediaStore.Video.Media.DATA, file.absolutePath)
            values.put(MediaStore.Video.Media.SIZE, file.length())
            return values
        }
    }
}
