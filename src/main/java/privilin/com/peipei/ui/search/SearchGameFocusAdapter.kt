/*
 * Binds each GameFocus item to an inflated row in a MultiType list and captures the parent's
 * Context when a view holder is created. Binding passes the item to its ViewHolder, which looks up
 * five image views in the row and attaches a click listener to each.
 */
package privilin.com.peipei.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.search.GameFocus

class SearchGameFocusAdapter : ItemViewBinder<GameFocus, SearchGameFocusAdapter.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, so it can only be read after the first holder has been
     * created; reading it earlier throws.
     */
    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: GameFocus) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_search_game_foucs, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: GameFocus) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game1).setOnClickListener {

            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game2).setOnClickListener {

            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game3).setOnClickListener {

            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game4).setOnClickListener {

            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game5).setOnClickListener {

            }
        }

    }
}
