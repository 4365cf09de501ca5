/*
 * Registers a chat row type for EmptyBean items that inflates item_chat_form_voice.
 * onBindViewHolder forwards to the holder's setData, which has an empty body, so each row shows
 * its layout exactly as inflated.
 */
package privilin.com.peipei.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean

class ChatFromVoiceAdapter : ItemViewBinder<EmptyBean, ChatFromVoiceAdapter.ViewHoler>() {
    override fun onBindViewHolder(holder: ViewHoler, item: EmptyBean) = holder.setData()
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHoler {
        val view = inflater.inflate(R.layout.item_chat_form_voice, parent,false)
        return ViewHoler(view)
    }

    inner class ViewHoler(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(){

        }
    }
}
