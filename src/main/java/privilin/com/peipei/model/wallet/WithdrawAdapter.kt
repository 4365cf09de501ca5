/*
 * Binds each Withdraw record into an item_bill row of the multi-type list. onCreateViewHolder
 * inflates the row and keeps the parent's context in mContext. onBindViewHolder passes the item to
 * ViewHolder.setData, which fills in the amount, the time and a status label.
 */
package privilin.com.peipei.model.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.utils.DateTimeUtil

class WithdrawAdapter : ItemViewBinder<Withdraw, WithdrawAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: Withdraw) {

        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_bill, parent, false)
        return ViewHolder(view)
    }
    /**
     * Set only in onCreateViewHolder, so reading it before any row is created throws.
     */
    lateinit var mContext: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun setData(item: Withdraw) {
            // The integer amount is shown as-is after the yuan sign, so 100 shows "￥100".
            itemView.findViewById<TextView>(R.id.tv_name).text = "￥" + item.amount_float
            // The timestamp is in seconds. toLong comes before the multiply so the milliseconds do
            // not overflow Int: 1600000000 becomes 1600000000000.
            itemView.findViewById<TextView>(R.id.tv_time).text = DateTimeUtil.calculateChatTime(item.created_at_timestamp.toLong() * 1000)
            // "approved", "rejected" and "pending" each get their own label, and any other status
            // falls to the final branch.
            if (TextUtils.equals("approved",item.status))
            {
                itemView.findViewById<TextView>(R.id.tv_amount).text = "已通过"
            }
            else if ( TextUtils.equals("rejected",item.status))
                itemView.findViewById<TextView>(R.id.tv_amount).text = "已拒绝"
            else if (TextUtils.equals("pending",item.status)){

                itemView.findViewById<TextView>(R.id.tv_amount).text = "正在审核"

            }
            else  itemView.findViewById<TextView>(R.id.tv_amount).text = "已放款"

        }
    }
}
