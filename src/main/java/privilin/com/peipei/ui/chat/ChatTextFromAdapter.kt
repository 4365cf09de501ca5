/*
 * Binds Message items to rows inflated from item_chat_from_text, putting each message's body text
 * into the row's tv_message view.
 */
package privilin.com.peipei.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.message.Message

class ChatTextFromAdapter: ItemViewBinder<Message, ChatTextFromAdapter.ViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_chat_from_text, parent,false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: Message) {
            // The TextView is looked up on every bind rather than cached in the holder, so
            // item_chat_from_text must contain a TextView with id tv_message.
            holder.itemView.findViewById<TextView>(R.id.tv_message).text = item.msg_body.text
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    }
}
