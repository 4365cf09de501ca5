/*
 * Binds each contact Data into a horizontal-strip item that shows only the friend's avatar, loaded
 * from avatar_url. onCreateViewHolder inflates item_sdv_hor and records the parent Context.
 * onBindViewHolder passes the item to the holder's setData, which sets the image and keeps no
 * selection or click state.
 */
package privilin.com.peipei.ui.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_sdv_hor.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.contact.Data

class ContactHorAdapter : ItemViewBinder<Data, ContactHorAdapter.ViewHolder>() {

    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_sdv_hor,parent,false)
        return ViewHolder(view)
    }


    inner  class ViewHolder(itemview:View) : RecyclerView.ViewHolder(itemview) {
        fun setData(data: Data) {
            itemView.sdv_avatar.setImageURI(data.friend_user_profile.avatar_url)
        }

    }
}
