/*
 * Slide adapter that tracks a position over a fixed four-entry list and creates a new
 * MatchingFragment for each page. canSlideTo turns the slide direction into a target index and
 * allows the slide only inside the list. finishSlide then commits the same step into currentIndex
 * once the slide completes, so both must use the same direction-to-offset mapping.
 */
package privilin.com.peipei.ui.game

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yy.mobile.widget.SlideDirection
import com.yy.mobile.widget.SlideFragmentAdapter
import privilin.com.peipei.ui.matching.MatchingFragment

class GameCardAdapter(fm: FragmentManager) : SlideFragmentAdapter(fm) {
    override fun canSlideTo(direction: SlideDirection): Boolean {
        val aimIndex = when(direction) {
            SlideDirection.Origin -> currentIndex
            SlideDirection.Next -> currentIndex + 1
            SlideDirection.Prev -> currentIndex - 1
        }
        // Sliding is only allowed while the target index stays inside data
        return aimIndex in 0 until data.size
    }

    /**
     * Starts at 0, so a Prev slide from the first page targets -1 and canSlideTo refuses it; a
     * Next slide from index 3 targets 4 and is refused too.
     */
    private var currentIndex = 0
    private val data = listOf("a", "b", "c", "d")

    override fun onCreateFragment(context: Context): Fragment {
        return MatchingFragment()
    }

    override fun onBindFragment(fragment: Fragment, direction: SlideDirection) {
        val aimIndex = when(direction) {
            SlideDirection.Origin -> currentIndex
            SlideDirection.Next -> currentIndex + 1
            SlideDirection.Prev -> currentIndex - 1
        }
    }

    override fun finishSlide(direction: SlideDirection) {
        super.finishSlide(direction)

        currentIndex = when(direction) {
            SlideDirection.Origin -> currentIndex
            SlideDirection.Next -> currentIndex + 1
            SlideDirection.Prev -> currentIndex - 1
        }
    }

}
