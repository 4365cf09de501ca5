/*
 * onCreateViewHolder stores the parent it is given and then asks the subclass for a holder, so the
 * subclass's onCreateHolder can call getViewByRes to inflate a row with the parent's layout
 * params. Binding passes each subclass the item at the position. setNewData swaps in a whole new
 * list and redraws everything.
 */
package privilin.com.peipei.ui.video.test

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose subclasses only make holders and bind one item; getViewByRes inflates a row
 * against the list being filled.
 */
abstract class BaseRecAdapter<T, VH : RecyclerView.ViewHolder>(private var list: List<T>) : RecyclerView.Adapter<VH>() {
    /**
     * Set by the first onCreateViewHolder and null before that.
     */
    private var parent: ViewGroup? = null

    abstract fun onHolder(holder: VH, data: T, position: Int)

    abstract fun onCreateHolder(): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        this.parent = parent
        return onCreateHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        onHolder(holder, list[position], position)
    }

    override fun getItemCount(): Int = list.size

    fun getViewByRes(@LayoutRes res: Int): View {
        // Fails if called before any onCreateViewHolder, so getViewByRes belongs inside
        // onCreateHolder.
        val parent = parent!!
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from(parent.context).inflate(res, parent, false)
    }

    fun setNewData(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }
}
