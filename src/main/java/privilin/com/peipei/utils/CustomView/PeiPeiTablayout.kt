/*
 * Makes a tab layout that gives the selected tab a white custom text view and clears it on
 * deselection, so only the current tab shows this styling.
 */
package privilin.com.peipei.utils.CustomView

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import privilin.com.peipei.R

class PeiPeiTablayout(context: Context) : TabLayout(context),TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: Tab?) {

    }

    override fun onTabUnselected(tab: Tab?) {
        tab?.customView = null
    }

    override fun onTabSelected(tab: Tab?) {
        val textView = TextView(context)
        // Converting 20 px to px returns 20 unchanged, so the text size ends up as 20sp.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20f, resources.displayMetrics)
        )
        textView.setTextColor(context.resources.getColor(R.color.white))
        textView.text = tab?.text
        tab?.customView = textView

    }
}
