/*
 * Binds an EmptyBean placeholder to a fixed "add" tile in a MultiType list. The tile shows no item
 * data. onCreateViewHolder inflates the layout, and onBindViewHolder attaches a click handler that
 * reports the tile's current position to the listener given through setListsner.
 */
package privilin.com.peipei.ui.mine.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean
import privilin.com.peipei.utils.interfaceUtil.onAdapterItemClicklistener

class AlbumAddAdapter : ItemViewBinder<EmptyBean, AlbumAddAdapter.ViewHolder>() {

    /**
     * Must be assigned through setListsner before any tile is tapped, because it is lateinit.
     */
    private lateinit var listsner: onAdapterItemClicklistener
    fun setListsner(l: onAdapterItemClicklistener) { listsner = l }

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) {

        // The holder passes itself so that the click handler reads adapterPosition when the tap
        // happens rather than when the view is bound.
        holder.setData(holder)

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_profile_album_add, parent, false);
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(holder: ViewHolder) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (listsner != null)
                        // adapterPosition is read at tap time, so it reflects any moves since
                        // binding. While the holder is being removed it can be
                        // RecyclerView.NO_POSITION (-1).
                        listsner.onItemClick(holder.adapterPosition);
                }

            })
        }


    }
}
