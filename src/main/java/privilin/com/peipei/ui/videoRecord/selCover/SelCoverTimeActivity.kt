/*
 * Opens one MediaMetadataRetriever on the path in initData and keeps it for the activity's life.
 * The seek bar's range is the video's duration in milliseconds. Every progress change calls
 * showFrame, which extracts a frame, displays it and keeps it in frame. Confirming publishes
 * whichever frame was shown last. releaseResource frees the retriever.
 */
package privilin.com.peipei.ui.videoRecord.selCover

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.aliyun.common.utils.ToastUtil
import com.luck.picture.lib.tools.DateUtils
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.ui.videoRecord.BitmapHolder

/**
 * Picks the cover of the video in the extra VideoFilePath: the time bar runs over the video and
 * shows the frame at that time; confirming hands the frame over in BitmapHolder and finishes with
 * result code 1.
 */
class SelCoverTimeActivity : BaseActivity() {
    private val retriever = MediaMetadataRetriever()
    /**
     * Null until a frame has been read, and also when the last extraction returned null.
     * Confirming in that state only shows a toast.
     */
    private var frame: Bitmap? = null
    lateinit var iv_cover: ImageView
    lateinit var tv_time: TextView

    override fun initLayout(): Int {
        return R.layout.activity_sel_cover_time
    }

    override fun initView() {
        iv_cover = findViewById(R.id.iv_cover)
        tv_time = findViewById(R.id.tv_time)
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val picked = frame
            if (picked == null) {
                ToastUtil.showToast(this, "无法读取视频画面")
                return@setOnClickListener
            }
            BitmapHolder.getInstance().setBitmap(picked)
            setResult(RESULT_CODE)
            finish()
        }
    }

    override fun initData() {
        val path = intent.getStringExtra("VideoFilePath")
        val duration = try {
            // A bad or missing path makes setDataSource throw a RuntimeException, which is caught
            // below.
            retriever.setDataSource(path)
            // The duration comes as text in milliseconds. If it is absent the duration is 0, and
            // the bar has no range.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        } catch (e: RuntimeException) {
            e.printStackTrace()
            ToastUtil.showToast(this, "无法读取视频")
            // Returning here leaves the bar without a listener and frame null, so confirming only
            // shows a toast.
            return
        }
        val bar = findViewById<SeekBar>(R.id.sb_time)
        // A 15000 ms video gives a bar from 0 to 15000, one step per millisecond.
        bar.max = duration.toInt()
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                showFrame(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Shows the first frame at once, so confirming works without moving the bar.
        showFrame(0)
    }

    private fun showFrame(timeMs: Long) {
        tv_time.text = DateUtils.formatDurationTime(timeMs)
        // getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000. OPTION_CLOSEST_SYNC
        // takes the nearest sync frame, which can sit a little off the time shown in the label.
        frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        iv_cover.setImageBitmap(frame)
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "选择封面"
        findViewById<View>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
        // Frees the retriever. After this, showFrame must not be called again.
        retriever.release()
    }

    companion object {
        /** The result code both upload screens wait for. */
        const val RESULT_CODE = 1
    }
}
