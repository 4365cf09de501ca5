/*
 * Maps EmptyBean items to rows inflated from item_chat_to_voice. onBindViewHolder is empty and the
 * holder's setData is never called, so every row shows the inflated layout with no item-specific
 * content.
 */
package privilin.com.peipei.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean

class ChatToVoiceAdapter : ItemViewBinder<EmptyBean, ChatToVoiceAdapter.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_chat_to_voice, parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) {

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(){

        }
    }
}
