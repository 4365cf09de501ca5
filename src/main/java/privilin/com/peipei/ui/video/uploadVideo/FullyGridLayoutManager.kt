package privilin.com.peipei.ui.video.uploadVideo

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid that lays out all its cells at full height and leaves scrolling to the page around it.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
        GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
