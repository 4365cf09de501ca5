/*
 * Binds each Games item to a grid cell that shows its name and an icon built from a fixed asset
 * host plus the item's icon path. A tapped cell reports its game through the onGameChoosed
 * callback. The owner must call setListener before any cell is clicked, because mListener is
 * lateinit.
 */
package privilin.com.peipei.ui.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.game.Games

class GameAdapter : ItemViewBinder<Games, GameAdapter.ViewHolder>() {

    lateinit var mContext: Context
    lateinit var mListener: onGameChoosed

    fun setListener(onGameChoosed: onGameChoosed) {
        mListener = onGameChoosed
    }

    override fun onBindViewHolder(holder: GameAdapter.ViewHolder, item: Games) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): GameAdapter.ViewHolder {
        // mContext is overwritten with the parent's context each time a holder is created.
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_game_icon, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun setData(game: Games) {
            itemView.findViewById<TextView>(R.id.tv_game_name).setText(game.name)
            // The icon path is concatenated directly after the trailing slash of the base URL,
            // with nothing inserted between them.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_icon)
                .setImageURI("https://peipei-assets.oss-cn-shanghai.aliyuncs.com/" + game.icon)
            // The click listener is replaced on every bind, so a recycled cell reports the game it
            // currently shows.
            itemView.setOnClickListener {
                mListener.onChoosed(game)
            }
        }
    }

    interface onGameChoosed {
        fun onChoosed(game: Games)
    }
}
