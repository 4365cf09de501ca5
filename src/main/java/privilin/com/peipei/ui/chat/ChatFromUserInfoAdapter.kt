/*
 * Supplies a MultiType binder for a chat row inflated from item_chat_from_userinfo. Rows are keyed
 * by EmptyBean, so no item data reaches the view. Binding calls the holder's setData, which is
 * empty, so the inflated layout is shown as it is.
 */
package privilin.com.peipei.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean

class ChatFromUserInfoAdapter : ItemViewBinder<EmptyBean, ChatFromUserInfoAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) = holder.setData()
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_chat_from_userinfo, parent,false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(){

        }
    }
}
