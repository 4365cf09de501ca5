/*
 * Binds each Liker_profiles item to a row showing only its avatar, loaded from avatar_url into
 * sdv_avatar. MultiTypeAdapter calls onCreateViewHolder to inflate item_touxiang and then calls
 * onBindViewHolder for each item.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_touxiang.view.*
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.wallet.Liker_profiles

class TouxiangAdapter: ItemViewBinder<Liker_profiles, TouxiangAdapter.ViewHolder>(){


    inner class ViewHolder : RecyclerView.ViewHolder {
        constructor(view: View) : super(view)

        fun setData(data: Liker_profiles) {
            itemView.sdv_avatar.setImageURI(data.avatar_url)
        }
    }

    lateinit var  mContext:Context
    override fun onBindViewHolder(holder: ViewHolder, data: Liker_profiles) {
        holder.setData(data)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // mContext is set from the parent each time a holder is created, so it is uninitialised
        // until the first row exists.
        mContext = parent.context
        val convertView= inflater.inflate(R.layout.item_touxiang,null,false)
        return ViewHolder(convertView)
    }
}
