/*
 * Binds IM conversations to list rows through MultiType: onBindViewHolder hands each Conversation
 * to ViewHolder.setData. That method fills the row at once from the IM data, then replaces the
 * name with the backend nickname when the profile request returns. The long-press listener is
 * optional and set through setListener; without one, long presses are still consumed.
 */
package privilin.com.peipei.ui.chat

import android.content.Intent
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.chat.JChat.ChattingListAdapter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One row per conversation: the peer, the newest message, its time and the unread count. A tap opens
 * the chat with the peer's bare id; a long press hands the IM user name ("user_" + id) to the listener.
 */
class ChatContactAdapter : ItemViewBinder<Conversation, ChatContactAdapter.ViewHolder>() {
    interface longClick {
        fun onLongClick(position: Int, name: String)
    }

    private var listener: longClick? = null

    fun setListener(l: longClick) {
        listener = l
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_chat_contact, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Conversation) {
        holder.setData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Conversation) {
            // The conversation's target must be a single user; any other target type makes this
            // cast throw.
            val user = item.targetInfo as UserInfo
            val latest = item.latestMessage
            val name = itemView.findViewById<TextView>(R.id.tv_name)
            name.text = user.displayName
            // The IM account carries no nickname: the backend's profile names the peer.
            itemView.tag = user.userName
            // Rows are recycled, so the tag records which peer the row now shows; a late answer
            // for an earlier peer is dropped, and a failed request leaves the IM display name.
            Network.getPeipeiAuthApi().getUserProfile(user.userName.removePrefix("user_"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (itemView.tag == user.userName) name.text = it.data.nickname }, { })
            itemView.findViewById<TextView>(R.id.tv_message).text =
                if (latest == null) "" else ChattingListAdapter.describe(latest).replace('\n', ' ')
            // A message from today shows its hour and minute, an older one its month and day.
            itemView.findViewById<TextView>(R.id.tv_time).text = if (latest == null) "" else
                SimpleDateFormat(if (DateUtils.isToday(latest.createTime)) "HH:mm" else "MM-dd", Locale.getDefault())
                    .format(latest.createTime)
            val unread = itemView.findViewById<TextView>(R.id.tv_unread)
            unread.visibility = if (item.unReadMsgCnt > 0) View.VISIBLE else View.GONE
            // Counts above 99 collapse: 5 shows "5" and 150 shows "99+", while zero hides the
            // badge.
            unread.text = if (item.unReadMsgCnt > 99) "99+" else item.unReadMsgCnt.toString()
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, ChatTestLayoutActivity::class.java)
                // Strips the IM prefix, so "user_42" opens the chat with "42".
                intent.putExtra("userId", user.userName.removePrefix("user_"))
                itemView.context.startActivity(intent)
            }
            itemView.setOnLongClickListener {
                // Returning true consumes the press, so no click follows it.
                listener?.onLongClick(adapterPosition, user.userName)
                true
            }
        }
    }
}
