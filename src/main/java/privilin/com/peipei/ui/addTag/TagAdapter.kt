/*
 * Binds tag items for a MultiType RecyclerView list: each item inflates item_tag_layout and shows
 * the tag's name in its text view.
 */
package privilin.com.peipei.ui.addTag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.profile.tag
import privilin.com.peipei.utils.interfaceUtil.onAdapterItemClicklistener

class TagAdapter : ItemViewBinder<tag, TagAdapter.ViewHolder>() {

    lateinit var listener: onAdapterItemClicklistener

    override fun onBindViewHolder(holder: ViewHolder, item: tag) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val root = inflater.inflate(R.layout.item_tag_layout, parent, false)
        return ViewHolder(root)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: tag) {
            // Only the name is shown; other fields of the tag are not bound.
            itemView.findViewById<TextView>(R.id.tv_tag).text = item.tag
        }
    }
}
