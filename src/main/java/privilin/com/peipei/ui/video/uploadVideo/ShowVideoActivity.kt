/*
 * Plays one video handed over through intent extras and offers to download it. start packs url,
 * title and screenModel into the intent, and initView reads them back to set up the player.
 * Confirming the dialog passes the url to down, which queues a single download task on the shared
 * controller and copies the finished file into the album. onDestroy releases all players and calls
 * controller.stop() when the screen closes.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.app.Activity
import android.content.Intent
import android.view.View

import cn.jzvd.Jzvd

import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.listener.createDownloadContextListener
import com.belbezo.utils.img_download.VideoDownLoadController

import androidx.appcompat.app.AlertDialog

import kotlinx.android.synthetic.main.activity_show_video.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.utils.FileUtils
import privilin.com.peipei.utils.ImageUtils
import privilin.com.peipei.utils.showToast

class ShowVideoActivity : BaseActivity() {

    /**
     * This one controller per screen is shared by down, which starts tasks on it, and onDestroy,
     * which stops it.
     */
    val controller = VideoDownLoadController()

    companion object {
        fun start(activity: Activity, url: String, title: String, screenModel: Int) {

            val intent: Intent = Intent(activity, ShowVideoActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("screenModel", screenModel)
            activity.startActivity(intent)
        }


    }

    override fun initLayout(): Int {
        return R.layout.activity_show_video
    }

    override fun initView() {


        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // The mode defaults to 0 when the activity is opened without going through start.
        val screenModel = intent.getIntExtra("screenModel", 0)
        tik_tok_video_view.setUp(url, title, screenModel)
        tik_tok_video_view?.startVideoAfterPreloading()

        iv_back.setOnClickListener {
            finish()
        }


        download.setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage("是否下载视频")
                    .setPositiveButton("下载") { dialogInterface, i ->
                        down(url)
                    }
                    .setNegativeButton("取消") { dialogInterface, i ->
                        showToast(this, "取消")

                    }
                    .create().show()
        }
    }

    fun down(url: String) {
        var downlist = ArrayList<String>()
        downlist.add(url)

        // once the download finishes, copy the file into the album
        var completed = false
        // The first lambda runs as each task ends and records whether it completed, and the second
        // runs once the whole context ends. With a single url, completed holds the outcome of that
        // one task.
        val listener = createDownloadContextListener({ _, _, cause, _, _ -> completed = cause == EndCause.COMPLETED }) {
            // The queue ends on a failure too: only a completed download is saved and told.
            if (!completed) return@createDownloadContextListener

            // The path is rebuilt from the same "PeiPei" directory name given to initTasks plus a
            // file name derived from the url, so it only finds the file if the controller saved it
            // under that name.
            val path = FileUtils.getVideoDir(this, "PeiPei").getAbsolutePath() + "/" + FileUtils.getVideoFileName(url)
            ImageUtils.saveFileToAlbum(this, path)
            showToast(this, "下载完成")


        }
        controller.initTasks(this, downlist, "PeiPei", listener)
        controller.start(false)

    }


    override fun initData() {

    }

    override fun initToolBar() {
    }


    override fun widgetClick(v: View) {
    }

    override fun releaseResource() {
    }

    /**
     * super.onDestroy runs first, and players and downloads are then released so none keep running
     * after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
        controller.stop()
    }


}
