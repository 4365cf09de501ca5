/*
 * Shows each picked Pic through Fresco's SimpleDraweeView and adds a close button to each one. A
 * tap on the close button reports the item's position to the onCloseListener set via setListener,
 * and the caller removes the picture.
 */
package privilin.com.peipei.ui.report

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.abuse.Pic

class ReportShowPicAdapter :ItemViewBinder<Pic,ReportShowPicAdapter.ViewHolder>() {
    lateinit var mContext: Context
    /**
     * This field must be set before any close button is tapped, or reading it throws.
     */
    lateinit var onRemoveListener:onCloseListener
    interface onCloseListener{
        fun onClose(position: Int)
    }
    fun setListener(onRemoveListener: onCloseListener){
        this.onRemoveListener=onRemoveListener
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext=parent.context
        return ViewHolder(inflater.inflate(R.layout.item_report_pic_adapter,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Pic) {
        // The position is captured at bind time, so items that shift after a removal report
        // correct positions only once they are rebound.
        holder.setData(item,holder.adapterPosition)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun setData(item: Pic, position: Int) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_pic).setImageURI(item.uri)
            itemView.findViewById<FrameLayout>(R.id.ll_close).setOnClickListener {
                if(onRemoveListener!=null){
                    onRemoveListener.onClose(position)
                }
            }
        }
    }

}
