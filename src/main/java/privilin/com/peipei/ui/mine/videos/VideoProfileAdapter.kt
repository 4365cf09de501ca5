/*
 * Binds each VideoProfileBean to a list row that shows its cover image and play count, through
 * MultiType's ItemViewBinder. onCreateViewHolder inflates the row and stores the parent's context,
 * and ViewHolder.setData later uses that context to start the video player when the row is tapped.
 * A long press is passed, with the holder's position, to the OnLongClickListener given to the
 * constructor, so the owner of the list decides what a long press does.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity

class VideoProfileAdapter(var onLongClickListener: OnLongClickListener) :
    ItemViewBinder<VideoProfileBean, VideoProfileAdapter.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, so it can only be read once at least one row has been
     * created; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view: View = inflater.inflate(R.layout.item_video_profile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: VideoProfileBean
    ) {
        holder.setData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(item: VideoProfileBean) {
            val cover = itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover)
            val playCount = itemView.findViewById<TextView>(R.id.tv_play_count)
            cover.setImageURI(item.cover_url)
            playCount.text = item.play_count.toString()



            // A tap sends both the item's vod_id under "VOD_ID" and its id, converted to a string,
            // under "VID_ID".
            itemView.setOnClickListener {
                val intent = Intent(mContext, NewAliVideoPlaerActivity::class.java)
                intent.putExtra("VOD_ID",item.vod_id)
                intent.putExtra("VID_ID", item.id.toString())
                mContext.startActivity(intent)
            }
            // Returning true marks the long press as consumed, so releasing the finger does not
            // also fire the click listener and open the player.
            itemView.setOnLongClickListener {
                onLongClickListener.onLongClick(position)
                true
            }

        }
    }

    interface OnLongClickListener{
        fun onLongClick(position: Int)
    }

}
