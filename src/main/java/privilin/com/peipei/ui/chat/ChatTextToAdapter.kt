/*
 * Inflates item_chat_to_text for EmptyBean items in the chat list. onBindViewHolder does nothing
 * and never calls the holder's empty setData, so every row keeps the layout's default content.
 */
package privilin.com.peipei.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean

class ChatTextToAdapter: ItemViewBinder<EmptyBean, ChatTextToAdapter.ViewHolder>(){
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view  = inflater.inflate(R.layout.item_chat_to_text,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) {

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(){

        }
    }
}
