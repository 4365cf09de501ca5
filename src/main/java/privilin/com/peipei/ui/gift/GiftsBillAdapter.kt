/*
 * Binds each received-gift record into a bill row showing the sender's avatar and nickname, a
 * plus-prefixed reputation amount, the gift name and a formatted creation time. As in GiftAdapter,
 * onCreateViewHolder saves the parent context into mContext, so a holder must be created before
 * binding.
 */
package privilin.com.peipei.ui.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.gift.Data
import privilin.com.peipei.utils.DateTimeUtil

class GiftsBillAdapter : ItemViewBinder<Data, GiftsBillAdapter.ViewHolder>() {
    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_gift_bill_adapter, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Data) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(item.sender.avatar_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = item.sender.nickname
            // String concatenation gives, for example, "+5" for a reputation of 5.
            itemView.findViewById<TextView>(R.id.tv_amount).text = "+"+item.reputation
            itemView.findViewById<TextView>(R.id.tv_state).text = "赠送 "+item.name
            // The timestamp is scaled by 1000, so 1600000000 becomes 1600000000000. Converting to
            // Long before multiplying keeps the product from overflowing Int.
            itemView.findViewById<TextView>(R.id.tv_date).text = DateTimeUtil.DiscoveryTimeFormat(item.created_at_timestamp.toLong() * 1000)
        }
    }
}
