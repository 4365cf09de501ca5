/*
 * Binds game card Data items into list rows for a MultiType list. Each row shows the cover image,
 * nickname, game name, server and account. The delete icon reports the row position and card id to
 * the delete listener, and tapping the row hands the card to the choose listener. The edit icon
 * either opens a share sheet or starts PostMatchActivity for the card, depending on showPost. Both
 * listeners are lateinit, so their setters must run before any click reaches them.
 */
package privilin.com.peipei.ui.mine.match

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.game.Data
import privilin.com.peipei.ui.matching.PostMatchActivity
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog

class GameCardAdapter(val showPost : Boolean,val fragmentManager: FragmentManager) : ItemViewBinder<Data,GameCardAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item,fragmentManager)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Stored here because setData needs a context for the share drawable and startActivity. A
        // holder is always created before it is bound, so this is set before setData reads it.
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_game_card,parent,false))
    }

    interface onDeleteGameCardListener{
        fun onDelete(position :Int, id : String)
    }

    interface onChooseListener{
        fun onChoosed(data: Data)
    }

    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(data: Data,fragmentManager: FragmentManager){
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover).setImageURI(data.background_url)
            itemView.findViewById<TextView>(R.id.tv_nickname_statement).setText(data.game_nickname)
            itemView.findViewById<TextView>(R.id.tv_game_name).setText(data.game.name)
            itemView.findViewById<TextView>(R.id.tv_servcer).setText(data.server)
            itemView.findViewById<TextView>(R.id.tv_gameId).setText(data.game_account)
            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                // adapterPosition is read at click time, so it reflects moves or removals since
                // binding. RecyclerView reports NO_POSITION (-1) if the item has already been
                // removed.
                if(deleteListener!=null) deleteListener.onDelete(this.adapterPosition,data.id.toString())
            }
            // showPost is fixed for the adapter, so every row gets the same icon and the same edit
            // action.
            if(showPost){
                itemView.findViewById<ImageView>(R.id.iv_edit).setBackground(mContext.resources.getDrawable(R.drawable.icon_share))
            }
            itemView.setOnClickListener {
                if(listener!=null) listener.onChoosed(data)
            }
            itemView.findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
                if(showPost){
                    // The share sheet gets the whole card serialized with Gson plus its id, cover,
                    // game name and server, tagged "GAME_CARD". "missile" is only the fragment
                    // transaction tag.
                    HomeBottomSheethomeShareDialog.newInstance(Gson().toJson(data),"GAME_CARD",data.id.toString(),data.background_url,data.game.name,data.server).show(fragmentManager,"missile")
                }else{

                    val intent = Intent(mContext, PostMatchActivity::class.java)
                    // The card id is passed as a String extra under "gamecardId".
                    intent.putExtra("gamecardId",data.id.toString())
                    mContext.startActivity(intent)
                }
            }
        }
    }

    /**
     * Reading this before setDeleteListener has run throws, because it is lateinit and the null
     * check does not help.
     */
    private lateinit var deleteListener : onDeleteGameCardListener
    lateinit var mContext : Context
    private lateinit var listener : onChooseListener
    fun setDeleteListener(l: onDeleteGameCardListener) { deleteListener = l }
    fun setListener(l: onChooseListener) { listener = l }
}
