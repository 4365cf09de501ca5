/*
 * Serves as the MultiType item binder for Albums entries. onCreateViewHolder inflates the photo
 * tile and records the parent's context. onBindViewHolder hands the item to the holder, which
 * loads the image and installs the tap handler. The tap handler calls the OnAlbumClickListener
 * supplied through setListener.
 */
package privilin.com.peipei.ui.mine.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.profile.Albums

/**
 * Shows each album photo from its url. A tap calls listener.onClick with the position,
 * the url and the id.
 */
class albumAdapter : ItemViewBinder<Albums, albumAdapter.ViewHolder>() {

    /**
     * Holds the context of the parent most recently passed to onCreateViewHolder. It stays
     * uninitialized until the first view is created.
     */
    lateinit var mContext: Context

    /**
     * Must be set through setListener before any tap, because it is lateinit.
     */
    private lateinit var listener: OnAlbumClickListener
    fun setListener(l: OnAlbumClickListener) { listener = l }

    override fun onBindViewHolder(holder: ViewHolder, item: Albums) {
        holder.setData(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_profile_album, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {


        fun setData(holder: ViewHolder, item: Albums) {

            // SimpleDraweeView loads the image from the url. When a recycled holder is bound
            // again, its old image is replaced by the new item's.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_album).setImageURI(item.url)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (listener != null)
                        // The position is read at tap time. The id is passed as text, so an id of
                        // 42 arrives as "42".
                        listener.onClick(holder.adapterPosition, item.url, item.id.toString())

                }
            })


        }


    }

    /**
     * The item is handed back as separate values rather than as the Albums object.
     */
    interface OnAlbumClickListener {
        fun onClick(position: Int, url: String, id: String)
    }
}
