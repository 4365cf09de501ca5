/*
 * Binds each Meta reward to a row that shows its threshold, the points it adds, and a radio button
 * marking whether it has been redeemed. onCreateViewHolder stores the parent's context in
 * mContext, and setData uses it for drawables and strings, so rows must be created by this binder
 * before they are bound. Only redeemable rows accept a tap. A tap calls the listener given to
 * setListener and switches the threshold badge to the checked shape, so setListener must be called
 * before a redeemable row can be tapped.
 */
package privilin.com.peipei.ui.popularity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.rewards.Meta

class GetPopularityAdapter : ItemViewBinder<Meta, GetPopularityAdapter.ViewHolder>() {

    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: Meta) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        // attachToRoot is false because RecyclerView attaches the row itself.
        val root = inflater.inflate(R.layout.item_get_popularity, parent, false)
        return ViewHolder(root)
    }

    /**
     * Shared by every row; onClick gives no row or item, so the receiver is not told which reward
     * was tapped.
     */
    lateinit var mListener: onCheckedListener

    fun setListener(mCheckListener: onCheckedListener){
        mListener=mCheckListener
    }

    interface onCheckedListener {
        fun onClick()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(reward: Meta) {
            // An earlier row's handler goes first, so showing this row's state calls none.
            itemView.findViewById<RadioButton>(R.id.rb_get).setOnCheckedChangeListener(null)
            // The button is checked once the reward is redeemed.
            itemView.findViewById<RadioButton>(R.id.rb_get).isChecked = reward.is_redeemed
            // The badge is set on every bind in both states, so a recycled row never keeps the
            // previous reward's background.
            itemView.findViewById<TextView>(R.id.tv_show_popularity).background = mContext.resources.getDrawable(
                    if (reward.is_redeemed) R.drawable.shape_rewards_checked else R.drawable.shape_stroke_circle)

            itemView.findViewById<TextView>(R.id.tv_show_popularity).text = reward.threshold
            // add_population is a format pattern, and reward.points fills its placeholder.
            itemView.findViewById<TextView>(R.id.tv_add_popularity).text = String.format(mContext.resources.getString(R.string.add_population),reward.points)
            // Clickability is set in both branches for the same recycling reason. A non-redeemable
            // row keeps the null listener set above, so even a programmatic check does nothing.
            if (reward.is_redeemable) {
                itemView.findViewById<RadioButton>(R.id.rb_get).isClickable = true
                itemView.findViewById<RadioButton>(R.id.rb_get).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        mListener?.onClick()
                        itemView.findViewById<TextView>(R.id.tv_show_popularity)
                                .background = mContext.resources.getDrawable(R.drawable.shape_rewards_checked)
                    }

                }
            } else {
                itemView.findViewById<RadioButton>(R.id.rb_get).isClickable = false
            }

        }

    }
}
