/*
 * Binds draft video entries to list rows, each showing a cover image and a play count.
 * onCreateViewHolder inflates the row and stores the parent's context in mContext. The holder's
 * click handler later uses that context to open UpLoadVideoActivity, passing the item's play_url
 * under the "VideoFilePath" extra.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_video_profile.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity

class DraftVideoAdapter : ItemViewBinder<VideoProfileBean, DraftVideoAdapter.ViewHolder>() {
    /**
     * Set in onCreateViewHolder, so it must not be read before the first row has been created.
     */
    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: VideoProfileBean) {
        holder.run {
            setData(item)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_video_profile, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: VideoProfileBean) {
            itemView.sdv_cover.setImageURI(item.cover_url)
            itemView.tv_play_count.text = item.play_count.toString()
            // A new listener is attached on each bind, so a recycled row opens the item currently
            // bound to it rather than an earlier one.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(mContext, UpLoadVideoActivity::class.java)
                    intent.putExtra("VideoFilePath", item.play_url)
                    mContext.startActivity(intent)
                }
            })

        }
    }
}
