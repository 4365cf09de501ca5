/*
 * Draws one row per abuse Type showing its name, and a tap on the row starts ReportActivity. The
 * intent carries the type's name and id plus the target id and kind given to the constructor.
 * mContext is captured when a holder is created, and the click listener later uses it.
 */
package privilin.com.peipei.ui.report

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.abuse.Type

class AbuseTypeAdapter(mId: String, type: String) : ItemViewBinder<Type,AbuseTypeAdapter.ViewHolder>() {
    var id=mId
    var type=type
    override fun onBindViewHolder(holder: ViewHolder, item: Type) {
        holder.setData(item,id,type)
    }
    lateinit var mContext: Context
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        // The click handlers use this context to start ReportActivity, and RecyclerView creates a
        // holder before it binds or shows it.
        mContext=parent.context
        return ViewHolder(inflater.inflate(R.layout.item_abuse_type, parent, false))
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun setData(item: Type, id:String, type:String) {
            itemView.findViewById<TextView>(R.id.tv_content).text=item.name
            itemView.setOnClickListener {
                val intent=Intent(mContext,ReportActivity::class.java)
                intent.putExtra("ABUSE_TYPE_NAME",item.name)
                // The id is stored as text, so the receiver has to read it back as a String extra.
                intent.putExtra("ABUSE_TYPE_ID",item.id.toString())
                intent.putExtra("ABUSE_FOR_WHAT",type)
                intent.putExtra("ABUSE_FOR_WHAT_ID",id)
                mContext.startActivity(intent)
            }
        }

    }
}
