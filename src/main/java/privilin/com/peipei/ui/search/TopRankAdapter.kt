/*
 * Holds only a bare row holder with no binding logic.
 */
package privilin.com.peipei.ui.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TopRankAdapter {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
