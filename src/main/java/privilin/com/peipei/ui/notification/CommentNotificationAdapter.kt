/*
 * Shows comment notifications as rows with the sender's avatar and nickname, a cover image, the
 * comment text, a statement line and a formatted time. onCreateViewHolder inflates the shared
 * star/comment row layout and keeps the parent's context. ViewHolder.setData fills the views and
 * uses that context in a click handler, which opens the video player only when the notification
 * points at a video.
 */
package privilin.com.peipei.ui.notification

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.notification.Data
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.DateTimeUtil

class CommentNotificationAdapter : ItemViewBinder<Data, CommentNotificationAdapter.ViewHolder>() {

    /**
     * Reassigned on every onCreateViewHolder call and read later by each row's click handler to
     * start the player.
     */
    lateinit var mContext: Context

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {

        mContext = parent.context
        val view: View = inflater.inflate(R.layout.item_star_comment_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: Data
    ) {
        holder.setData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(item: Data) {
            var sdvAvatar = itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar)
            var sdvCover = itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover)
            var tvName = itemView.findViewById<TextView>(R.id.tv_name)
            var tvComment = itemView.findViewById<TextView>(R.id.tv_comment)
            var tvTime = itemView.findViewById<TextView>(R.id.tv_time)
            var tvStatement = itemView.findViewById<TextView>(R.id.tv_statement)

            sdvAvatar.setImageURI(item.from_user_profile.avatar_url)
            sdvCover.setImageURI(item.cover_url)
            tvName.text = item.from_user_profile.nickname
            tvComment.text = item.content
            // Only the exact string "reply" selects the reply wording; any other type, including
            // an empty one, shows the "@" mention wording.
            if (item.type == "reply") {
                tvStatement.text = "回复你的评论"
            } else {
                tvStatement.text = "@你的评论"
            }
            // timestamp is in seconds, formatter expects milliseconds
            tvTime.text =
                DateTimeUtil.DiscoveryTimeFormat(item.created_at_timestamp.toLong() * 1000)

            // TextUtils.equals returns false when remindable_type is null, so taps on rows whose
            // type is not "video", or is missing, do nothing. For video rows only remindable_id,
            // as a string under "VID_ID", is passed to the player, with no "VOD_ID" extra.
            itemView.setOnClickListener {
                if (TextUtils.equals("video", item.remindable_type)) {
                    val intent = Intent(mContext, NewAliVideoPlaerActivity::class.java)
                    Log.e("FFFFFFF", "-------" + item)
                    intent.putExtra("VID_ID", item.remindable_id.toString())
                    mContext.startActivity(intent)

                }
            }
        }
    }
}
