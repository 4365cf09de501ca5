/*
 * Lays out each Simple item of the chat keyboard's function grid through the multitype
 * ItemViewBinder. Binding sizes the cell's container to the width and height given to the
 * constructor. It sizes the image view inside to 80 pixels less on each axis. The bound item's own
 * fields are never read.
 */
package privilin.com.peipei.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.Simple

/**
 * Description :聊天键盘 的功能adapter
 */
class KeyBoardFuncAdapter(var width:Int,var height: Int):ItemViewBinder<Simple,KeyBoardFuncAdapter.ViewHolder>(){
    lateinit var context:Context

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // The context is kept from the parent view and is only assigned once a holder has been
        // created.
        context = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_chat_func, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Simple) {
        val csl = holder.itemView.findViewById<ConstraintLayout>(R.id.csl_func)
        val lpParent = csl.layoutParams
        lpParent.height = height
        lpParent.width  = width
        csl.layoutParams = lpParent

        val iv = holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_func)
        val lpIv = iv.layoutParams
        // The image's size is derived from the cell's size, so a 200 by 160 cell gets a 120 by 80
        // image.
        lpIv.width = width-80
        lpIv.height = height-80
        iv.layoutParams = lpIv

        holder.itemView.setOnClickListener {
        }
    }


    inner class ViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){

    }
}
