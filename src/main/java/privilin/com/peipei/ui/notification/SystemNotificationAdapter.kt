/*
 * Binds SystemMessage items to rows built from item_system_notification for a MultiType list.
 * onCreateViewHolder inflates a row and stores the parent's context in mContext. onBindViewHolder
 * passes each item to the holder's setData, which fills the title and content and splits
 * created_at into separate date and time texts.
 */
package privilin.com.peipei.ui.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.message.SystemMessage

class SystemNotificationAdapter : ItemViewBinder<SystemMessage, SystemNotificationAdapter.ViewHolder>() {
    /**
     * This is overwritten with the parent's context every time a holder is created.
     */
    lateinit var mContext: Context
    override fun onBindViewHolder(holder: SystemNotificationAdapter.ViewHolder, item: SystemMessage) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SystemNotificationAdapter.ViewHolder {
        mContext = parent.context
        // Passing parent with false gives the row its layout params but leaves attaching it to the
        // RecyclerView.
        val root: View = inflater.inflate(R.layout.item_system_notification, parent, false)
        return ViewHolder(root)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: SystemMessage) {
            // The views are looked up again on every bind rather than kept in the holder.
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_content).text = item.content
            // created_at is split into the date (first 10 chars) and the time (from index 11)
            val date = item.created_at?.substring(0, 10)
            // This assumes created_at is non-null and at least 11 characters long. Otherwise the
            // slicing throws.
            val createdAt = item.created_at
            // For a 19-character stamp, subSequence(11, 19) gives the last 8 characters, and the
            // character at index 10, between date and time, is shown in neither field.
            val time = createdAt.subSequence(11, createdAt.length)
            itemView.findViewById<TextView>(R.id.tv_date).text = date
            itemView.findViewById<TextView>(R.id.tv_time).text = time
        }
    }
}
