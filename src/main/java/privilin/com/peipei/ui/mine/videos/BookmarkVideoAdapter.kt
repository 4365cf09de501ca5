/*
 * Binds BookmarkVideo items to cover tiles that show the play count. A tap opens
 * NewAliVideoPlaerActivity for that video. The context needed to build and start the intent is
 * taken from the parent in onCreateViewHolder. A view is always created before it can be bound and
 * clicked, so that context is set by the time any click happens.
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
import privilin.com.peipei.model.video.BookmarkVideo
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity

class BookmarkVideoAdapter : ItemViewBinder<BookmarkVideo, BookmarkVideoAdapter.ViewHolder>() {

    /**
     * Overwritten on every view creation with the RecyclerView's context, and used to build and
     * start the player intent.
     */
    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: BookmarkVideo) {

        holder.setData(item)

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_video_profile, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The with(itemView) block makes findViewById and setOnClickListener act on the tile's
         * root view.
         */
        fun setData(item: BookmarkVideo) = with(itemView) {
            findViewById<SimpleDraweeView>(R.id.sdv_cover).setImageURI(item.cover_url)

            // The count is shown unformatted, so 1500 appears as "1500".
            findViewById<TextView>(R.id.tv_play_count).setText(item.play_count.toString())

            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, NewAliVideoPlaerActivity::class.java).apply {
                        // The activity receives the vod id under "VOD_ID" and the record id as a
                        // string under "VID_ID".
                        putExtra("VOD_ID", item.vod_id)
                        putExtra("VID_ID", item.id.toString())
                    }
                    // The activity is started from the list's context, not from a fragment.
                    mContext.startActivity(intent)

                }

            })


        }

    }
}
