/*
 * Binds Gift items into rows of a multitype RecyclerView list, showing the gift image, price, name
 * with reputation, and a dashed outline when the gift is selected. onCreateViewHolder stores the
 * parent's context in mContext, which setData later reads for strings and drawables, so a holder
 * must be created before any binding. A tap on a row is passed to listener along with that row's
 * background frame. The binder never changes isSelected itself, so the outline changes only when
 * the item is bound again.
 */
package privilin.com.peipei.ui.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.gift.Gift

class GiftAdapter : ItemViewBinder<Gift, GiftAdapter.ViewHolder>() {
    /**
     * Assigned only in onCreateViewHolder; reading it before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: Gift) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_gift, parent, false)
        return ViewHolder(view)
    }

    /**
     * Must be assigned before a row is tapped, because the click handler reads it and an
     * unassigned lateinit throws on that read.
     */
    lateinit var listener: onSelected

    interface onSelected {
        fun afterSelected(item: Gift, layout: FrameLayout)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Gift) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_gift).setImageURI(item.img)
            itemView.findViewById<TextView>(R.id.tv_count).text = String.format(mContext.getString(R.string.gift_price, item.price_float))
            itemView.findViewById<TextView>(R.id.tv_reputation).text =
                    String.format(mContext.getString(R.string.gift_reputation, item.name, item.reputation))
            // Both branches set the background because holders are recycled; without the null
            // branch, a reused row would keep the outline of a previously selected gift.
            if (item.isSelected) {
                itemView.findViewById<FrameLayout>(R.id.fl_bg).background =
                        mContext.resources.getDrawable(R.drawable.shape_dashgap_black_rectangle)
            } else {
                itemView.findViewById<FrameLayout>(R.id.fl_bg).background = null
            }

            // Each bind sets a new click listener, replacing the previous item's, so a tap reports
            // the gift the row now shows.
            itemView.setOnClickListener {
                if (listener != null) {
                    listener.afterSelected(item, itemView.findViewById<FrameLayout>(R.id.fl_bg))
                }
            }
        }
    }
}
