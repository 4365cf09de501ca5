/*
 * Binds each contact Data into a vertical list row showing the friend's avatar, nickname and
 * signature, plus a circle that reflects the item's choosed flag. onCreateViewHolder stores the
 * parent's Context in mContext, and setCircle reads it for its drawables, so a row is always
 * created before any circle is drawn. Tapping a row flips the flag, redraws the circle, and hands
 * the bound position and item to the listener given through setClickListener. Because that
 * property is lateinit, setClickListener has to be called before a row can be tapped.
 */
package privilin.com.peipei.ui.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_contact.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.contact.Data

class ContactAdapter : ItemViewBinder<Data, ContactAdapter.ViewHolder>() {

    lateinit var mCallBack:OnContactLongclickLIstener
    lateinit var mClickListener:OnContactClickListener//点击传值

    lateinit var mContext:Context

    fun setCallBack(mListener:OnContactLongclickLIstener){
        this.mCallBack = mListener
    }
    fun setClickListener(mListener:OnContactClickListener){
        this.mClickListener = mListener
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        // The position is read once here and captured by the row's click handler, so a tap reports
        // the adapterPosition from bind time.
        holder.setDATA(item,holder.adapterPosition)
        holder.setCircle(item.choosed)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_contact,parent,false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        fun setDATA(contact: Data,position: Int) {
            itemView.sdv_avatar.setImageURI(contact.friend_user_profile.avatar_url)
            itemView.tv_name.text = contact.friend_user_profile.nickname
            itemView.tv_sologan.text = contact.friend_user_profile.signature

            //点击状态修改
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The flag is flipped on the shared Data object itself, so when the row is
                    // bound again onBindViewHolder redraws the same state through
                    // setCircle(item.choosed).
                    contact.choosed = !contact.choosed
                    setCircle(contact.choosed)
                    //点击传值
                    mClickListener?.onClick(position,contact)
                }
            })
        }

        /**
         * A selected item gets the solid circle and an unselected one gets the outlined circle;
         * the whole background drawable is replaced on every call.
         */
        fun setCircle(selected: Boolean) {
            if (selected) {
                itemView.iv_circle.background = mContext.resources.getDrawable(R.drawable.shape_solid_circle)
            }else{
                itemView.iv_circle.background = mContext.resources.getDrawable(R.drawable.shape_stroke_circle)
            }
        }

    }
}
