/*
 * Grid layout manager whose vertical scrolling stays off until setCanScroll(true) is called, while
 * horizontal scrolling behaves as in GridLayoutManager.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager

class NoScrollGridLayoutManager : GridLayoutManager {
    /**
     * Starts false, so a new instance never scrolls vertically.
     */
    private var canScroll:Boolean = false
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context, spanCount: Int) : super(context, spanCount)

    constructor(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(context, spanCount, orientation, reverseLayout)

    override fun canScrollVertically(): Boolean {
        // Both must hold, so a horizontal grid still refuses vertical scrolling even with
        // canScroll true.
        return canScroll && super.canScrollVertically()
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally()
    }

    fun setCanScroll(canScroll:Boolean){
        this.canScroll = canScroll
    }
}
