/*
 * Renders each DepositListData as a recharge option inside a MultiType list, showing its pp_dollar
 * points and cny price. Selected items are drawn in black with a black outline, and all others in
 * fifty-percent black. Clicking a row marks that item selected and passes its adapter position to
 * the listener registered through setOnPositionClick. The binder never clears selection on other
 * items, so the listener has to unselect them and refresh the list. The context used for strings
 * and colours is captured in onCreateViewHolder, so binding depends on a holder having been
 * created first.
 */
package privilin.com.peipei.ui.recharge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_recharge.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.wallet.DepositListData

class ReChargerAdapter : ItemViewBinder<DepositListData, ReChargerAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: DepositListData) {
        // The click handler is replaced on every bind, so a recycled holder always acts on the
        // item currently bound to it.
        holder.itemView.setOnClickListener {
            if (this@ReChargerAdapter.onPositionClick != null) {
                // The flag changes here, but the row's look only updates on the next bind, which
                // the listener must trigger.
                item.isSelected = true
                onPositionClick.onClick(holder.adapterPosition)
            }
        }
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // A single context field is shared by every holder this binder creates, taken from the
        // most recent parent.
        context = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_recharge, parent, false))
    }

    lateinit var context: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(recharge: DepositListData) {
            this@ViewHolder.itemView.tv_integrate.text = String.format(context.getString(R.string.integrate), recharge.pp_dollar)
            // recharge_integrate receives pp_dollar and then cny, so with 100 and 10 its first
            // placeholder gets 100 and its second gets 10.
            this@ViewHolder.itemView.tv_statement.text = String.format(context.getString(R.string.recharge_integrate), recharge.pp_dollar, recharge.cny)
            // Both branches set all three properties, so a recycled holder never keeps the
            // previous item's style.
            if (recharge.isSelected) {
                this@ViewHolder.itemView.tv_integrate.setTextColor(context.resources.getColor(R.color.black))
                this@ViewHolder.itemView.tv_statement.setTextColor(context.resources.getColor(R.color.black))
                this@ViewHolder.itemView.csl_bg.background = context.resources.getDrawable(R.drawable.shape_edittext_black)
            } else {
                this@ViewHolder.itemView.tv_integrate.setTextColor(context.resources.getColor(R.color.fifty_percent_black))
                this@ViewHolder.itemView.tv_statement.setTextColor(context.resources.getColor(R.color.fifty_percent_black))
                this@ViewHolder.itemView.csl_bg.background = context.resources.getDrawable(R.drawable.shape_edittext_fiftypercentblack)
            }


        }
    }

    private lateinit var onPositionClick: onPositionClickListener
    fun setOnPositionClick(listener: onPositionClickListener) { onPositionClick = listener }

    /**
     * Receives the clicked row's adapter position, which the caller can use to update the other
     * items' selection.
     */
    interface onPositionClickListener {
        fun onClick(position: Int)
    }
}
