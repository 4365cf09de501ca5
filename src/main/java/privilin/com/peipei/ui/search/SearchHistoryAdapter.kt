/*
 * Binds plain strings as rows with a text field and a clear button in a MultiType list. Each bind
 * sets the text and attaches two click handlers that pass the row position to listeners the caller
 * supplies: the clear button goes to mCloseListener and the whole row goes to listener.
 */
package privilin.com.peipei.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.utils.interfaceUtil.onAdapterItemClicklistener

class SearchHistoryAdapter : ItemViewBinder<String, SearchHistoryAdapter.ViewHolder>() {
    interface onCloseClick {
        fun onClose(position: Int)
    }

    /**
     * Both listeners are lateinit, so the host must assign them before any row is clicked.
     */
    lateinit var mCloseListener:onCloseClick
    lateinit var listener: onAdapterItemClicklistener
    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // The position is read once here and captured by the click handlers, so a click reports
        // the position the row had when it was bound.
        holder.setData(item,holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_search_history, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(content: String,position:Int) {
            itemView.findViewById<TextView>(R.id.tv_content).setText(content)
            itemView.findViewById<FrameLayout>(R.id.fl_clear).setOnClickListener {
                if(mCloseListener != null){
                    mCloseListener.onClose(position)
                }
            }
            itemView.setOnClickListener {
                if(listener != null){
                    listener.onItemClick(position)
                }
            }
        }
    }
}
