/*
 * Binds each reputation record to an item_reputation row and picks the content from the record's
 * name. Gift records show the sender, the gift image, the gift name and the quantity. Check-in
 * records hide the gift views. Because holders are recycled, each branch sets the visibility of
 * the gift views itself.
 */
package privilin.com.peipei.ui.reputation

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_reputation.view.*
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.reputation.Data
import privilin.com.peipei.utils.getDateTimeForChatting

class ReputationAdapter : ItemViewBinder<Data, ReputationAdapter.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_reputation, parent, false)
        return ViewHolder(view)
    }

    lateinit var mContext: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Data) {
            // An exact match for gifts, but only a substring match for check-ins, so a name such
            // as "DailyCheckinBonus" also takes the second branch.
            if (TextUtils.equals(item.name, "GiftReceived")) {
                // A recycled holder may come from a check-in row that hid these views, so they are
                // shown again here.
                itemView.tv_gift_name.visibility = View.VISIBLE
                itemView.sdv_gift.visibility = View.VISIBLE
                itemView.tv_count.visibility = View.VISIBLE
                itemView.sdv_avatar.setImageURI(item.meta.sender_avatar_url)
                itemView.tv_name.text = item.meta.sender_nickname
                itemView.tv_signature.text = "赠送"
                itemView.sdv_gift.setImageURI(item.meta.gift_img_url)
                itemView.tv_gift_name.text = item.meta.gift_name
                // For example, a quantity of 3 is shown as "x3".
                itemView.tv_count.text = "x" + item.meta.quantity
                // The timestamp is in seconds. Converting to Long before multiplying avoids Int
                // overflow, since 1,600,000,000 × 1000 does not fit in an Int.
                itemView.tv_date.text = getDateTimeForChatting(item.created_at_timestamp.toLong() * 1000)
                itemView.tv_reputation.text = "+" + item.point + "人气"
            } else if (item.name.contains("DailyCheckin")) {
                itemView.tv_name.text = "签到"
                itemView.sdv_avatar.setImageURI(item.meta.sender_avatar_url)
                itemView.tv_signature.text = item.meta.detail
                itemView.tv_date.text = getDateTimeForChatting(item.created_at_timestamp.toLong() * 1000)
                // INVISIBLE keeps the space of these views in the layout, unlike GONE, so the row
                // shape matches gift rows.
                itemView.tv_gift_name.visibility = View.INVISIBLE
                itemView.sdv_gift.visibility = View.INVISIBLE
                itemView.tv_count.visibility = View.INVISIBLE
                itemView.tv_reputation.text = "+" + item.point + "人气"
            }
        }
    }
}
