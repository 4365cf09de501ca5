/*
 * Turns each Deposit into one row of the item_bill layout for a multitype RecyclerView adapter.
 * onCreateViewHolder inflates the row without attaching it, and onBindViewHolder hands the item to
 * the holder, which fills three text views.
 */
package privilin.com.peipei.model.wallet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.utils.DateTimeUtil

class BillAdapter : ItemViewBinder<Deposit, BillAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: Deposit) {
        holder.setData(item)

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_bill, parent, false)
        return ViewHolder(itemView = root)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Deposit) {
            itemView.findViewById<TextView>(R.id.tv_name).text = item.amount.toString() + "积分"
            // created_at is parsed as whole seconds and multiplied by 1000 to get milliseconds, so
            // 1600000000 becomes 1600000000000. A non-numeric string makes toLong throw.
            itemView.findViewById<TextView>(R.id.tv_time).text = DateTimeUtil.calculateChatTime(item.created_at.toLong() * 1000)
            itemView.findViewById<TextView>(R.id.tv_amount).text = "充值"
        }

    }
}
