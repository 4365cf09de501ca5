/*
 * Shows a row of up to five games, each a name and an icon, in a multitype RecyclerView list, and
 * reports a tap on an icon to a callback with that game's name. onCreateViewHolder inflates the
 * row, and onBindViewHolder passes the row's whole list to the holder's initData. initData
 * collects the slot views into the binder's shared lists, fills them by position and attaches the
 * tap listeners. The callback is lateinit, so setListener must run before any icon is tapped.
 */
package privilin.com.peipei.ui.search.game

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import java.util.ArrayList

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.home.Game

/**
 * Each list item is a whole List<Game> shown as one row, not a single game.
 */
class GameFocusApter : ItemViewBinder<List<Game>, GameFocusApter.ViewHolder>() {

    /**
     * Overwritten with the parent's context each time a holder is created.
     */
    lateinit var mContext: Context
    /**
     * Shared by every holder this binder creates, not kept per holder, so each bind fills them
     * again with the views of the row it binds.
     */
    var textViews: ArrayList<TextView> = ArrayList<TextView>()
    /**
     * Index-aligned with textViews, so slot i's icon sits at the same index as its name.
     */
    var frescoImgs: ArrayList<SimpleDraweeView> = ArrayList<SimpleDraweeView>()

    /**
     * Tap listeners read this property when tapped, so a new callback also applies to rows already
     * bound.
     */
    fun setListener(onFocusListener: onFocusClick) {
        this.onFocusListener = onFocusListener
    }

    override fun onBindViewHolder(holder: ViewHolder, item: List<Game>) {
        holder.initData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_search_game_foucs, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun initData(games: List<Game>) {
            // The five game slots of this row are collected and filled on every bind
            textViews.clear()
            frescoImgs.clear()
            if (textViews.size == 0 && frescoImgs.size == 0) {
                textViews.add(itemView.findViewById<TextView>(R.id.tv_game1))
                textViews.add(itemView.findViewById<TextView>(R.id.tv_game2))
                textViews.add(itemView.findViewById<TextView>(R.id.tv_game3))
                textViews.add(itemView.findViewById<TextView>(R.id.tv_game4))
                textViews.add(itemView.findViewById<TextView>(R.id.tv_game5))
                frescoImgs.add(itemView.findViewById<SimpleDraweeView>(R.id.sdv_game1))
                frescoImgs.add(itemView.findViewById<SimpleDraweeView>(R.id.sdv_game2))
                frescoImgs.add(itemView.findViewById<SimpleDraweeView>(R.id.sdv_game3))
                frescoImgs.add(itemView.findViewById<SimpleDraweeView>(R.id.sdv_game4))
                frescoImgs.add(itemView.findViewById<SimpleDraweeView>(R.id.sdv_game5))

                // Game i fills slot i, so a list of three games sets slots 1 to 3 and leaves slots
                // 4 and 5 untouched.
                for (i in 0 until games.size) {
                    textViews[i].text = games[i].name
                    // The icon's address is given as a string, and the view loads the image from
                    // it.
                    frescoImgs[i].setImageURI(games[i].icon_url)
                }
            }

            // Listeners are set again on every bind, so they capture the latest games list. Each
            // tap reads a fixed index; a slot past the end of the list does nothing.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game1).setOnClickListener {
                if (onFocusListener != null) {
                    // Slot n maps to list index n minus 1, so this slot reads index 0.
                    games.getOrNull(0)?.let { onFocusListener.onFocusClicked(it.name) }
                }
            }
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game2).setOnClickListener {
                if (onFocusListener != null) {
                    games.getOrNull(1)?.let { onFocusListener.onFocusClicked(it.name) }
                }
            }
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game3).setOnClickListener {
                if (onFocusListener != null) {
                    games.getOrNull(2)?.let { onFocusListener.onFocusClicked(it.name) }
                }
            }
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game4).setOnClickListener {
                if (onFocusListener != null) {
                    games.getOrNull(3)?.let { onFocusListener.onFocusClicked(it.name) }
                }
            }
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_game5).setOnClickListener {
                if (onFocusListener != null) {
                    games.getOrNull(4)?.let { onFocusListener.onFocusClicked(it.name) }
                }
            }
        }
    }

    /**
     * Receives the name of the game whose icon was tapped.
     */
    interface onFocusClick {
        fun onFocusClicked(name: String)
    }

    lateinit var onFocusListener: onFocusClick
}
