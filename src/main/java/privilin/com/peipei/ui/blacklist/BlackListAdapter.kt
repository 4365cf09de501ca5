/*
 * Binds blacklisted-user Data rows for a MultiTypeAdapter. Each row shows the blocked profile's
 * avatar, nickname and signature, and its remove button forwards the blocked user's id, as a
 * string, to the listener, which the owning activity sets before rows can be tapped.
 */
package privilin.com.peipei.ui.blacklist

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.blacklist.Data

class BlackListAdapter : ItemViewBinder<Data, BlackListAdapter.ViewHolder>() {
    lateinit var listener: onRemoveListener
    lateinit var mContext: Context

    interface onRemoveListener {
        fun remove(uId: String)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val mView = inflater.inflate(R.layout.item_blacklist, parent, false)
        return ViewHolder(mView)
    }

    /**
     * It is an inner class so each holder can reach the binder's listener field.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(item: Data) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(item.blacklistee_profile.avatar_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = item.blacklistee_profile.nickname
            itemView.findViewById<TextView>(R.id.tv_sologan).text = item.blacklistee_profile.signature
            // Holders are reused, so the click listener is set again on every bind to capture the
            // current item rather than an earlier one.
            itemView.findViewById<TextView>(R.id.tv_remove).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
               removeFromList(item.blacklistee_user_id.toString())
                }

            })
        }
        fun removeFromList(id:String){
            // Only a non-empty id is passed on to the listener.
            if (!TextUtils.isEmpty(id) && listener!=null){
                listener.remove(id)
            }
        }
    }
}
