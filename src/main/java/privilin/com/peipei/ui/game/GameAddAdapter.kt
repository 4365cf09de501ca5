/*
 * Binds AddBean items to a cell from item_game_add that shows no item data. Tapping the cell only
 * calls onClick on the listener given to setListener. The bound item itself is never read, so each
 * AddBean renders the same way.
 */
package privilin.com.peipei.ui.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.game.AddBean

class GameAddAdapter : ItemViewBinder<AddBean, GameAddAdapter.ViewHolder>() {
    lateinit var mContext: Context
    lateinit var mListener: onAddClick


    fun setListener(listener: onAddClick) {
        mListener = listener
    }

    override fun onBindViewHolder(holder: GameAddAdapter.ViewHolder, item: AddBean) {
        holder.setData()

    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): GameAddAdapter.ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_game_add, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun setData() {
            // mListener is lateinit, so setListener has to be called before the first tap; reading
            // it earlier throws instead of skipping the call.
            itemView.setOnClickListener {
                if (mListener != null) {
                    mListener.onClick()
                }
            }
        }
    }


    interface onAddClick {
        fun onClick()
    }
}
