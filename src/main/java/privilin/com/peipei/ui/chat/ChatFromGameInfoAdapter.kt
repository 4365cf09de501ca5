package privilin.com.peipei.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean

class ChatFromGameInfoAdapter :
    ItemViewBinder<EmptyBean,ChatFromGameInfoAdapter.ViewHolder>(){

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) {
        holder.setData()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_chat_from_gameinfo,parent,false)
        return ViewHolder(view)
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(){

        }
    }
}
