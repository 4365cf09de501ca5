/*
 * Binds the "add picture" tile for an EmptyBean item and hands its clicks to a listener supplied
 * from outside. The tile also shows a count out of 4 taken from its own adapter position.
 */
package privilin.com.peipei.ui.report

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean

class ReportAddPicAdapter :ItemViewBinder<EmptyBean,ReportAddPicAdapter.ViewHolder>() {
    lateinit var mContext: Context
    /**
     * setListener must be called before the first bind, or reading this lateinit field throws.
     */
    lateinit var onClickListener: View.OnClickListener
    fun setListener(onClickListener: View.OnClickListener){
        this.onClickListener=onClickListener
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext=parent.context
        return ViewHolder(inflater.inflate(R.layout.item_report_add_pic,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) {
        holder.setData(holder.adapterPosition)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun setData(position: Int) {
            itemView.findViewById<ConstraintLayout>(R.id.csl_itemview).setOnClickListener(onClickListener)
            // With two pictures ahead of the tile, it sits at position 2 and shows "2/4".
            itemView.findViewById<TextView>(R.id.tv_count).text ="$position/4"
        }
    }

}
