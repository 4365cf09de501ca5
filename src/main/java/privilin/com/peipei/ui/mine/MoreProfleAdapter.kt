/*
 * Binds one list row, keyed by EmptyBean, that holds a ViewPager with three fragment pages and a
 * TabLayout linked to it. The titles and fragments arrays are read by the same index, by both the
 * tab labels and the pager adapter. The selected tab shows a shared white, centered TextView in
 * place of its default label. onCreateViewHolder saves the parent's context in mContext, and
 * setData reads it, so a holder must be created before it is bound.
 */
package privilin.com.peipei.ui.mine

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.item_moreprofile.view.*
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.EmptyBean
import privilin.com.peipei.ui.mine.data.UserProfileFragment
import privilin.com.peipei.ui.mine.match.UserMatchingFragment
import privilin.com.peipei.ui.mine.videos.UserVideoFragment

open class MoreProfleAdapter(val childFragmentManager: FragmentManager) : ItemViewBinder<EmptyBean,MoreProfleAdapter.ViewHolder>(){

    /**
     * Set in onCreateViewHolder. Reading it in setData before any holder is created throws,
     * because the property is lateinit.
     */
    lateinit var mContext: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun setData(){

            // Each bind gives the pager a new adapter that uses the childFragmentManager passed to
            // this binder.
            itemView.vp_mine.adapter = MyFragmentPageAdapter(childFragmentManager)

            // With three pages, a limit of 3 keeps every page attached after it is first built, so
            // switching tabs does not recreate fragments.
            itemView.vp_mine.offscreenPageLimit = 3

            // This makes one tab per pager page, so there are three tabs, indexed 0 to 2.
            itemView.tbl_mine.setupWithViewPager(itemView.vp_mine)

            // Tabs are labelled by index from titles; getPageTitle also indexes titles, so
            // fragments holds the three pages those titles name.
            titles.forEachIndexed { index, s ->
                itemView.tbl_mine.getTabAt(index)?.text=titles[index]
            }


            //手动设置TabLayout选中状态下的字体大小
            var textView : TextView = TextView(mContext)

            // With COMPLEX_UNIT_PX, applyDimension returns its input as it is, so sp is 20f and
            // the next line sets a text size of 20sp.
            var sp =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,20f,mContext.resources.displayMetrics)

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp)
            textView.setTextColor(mContext.resources.getColor(R.color.white))
            textView.gravity = Gravity.CENTER

            // The listener is added after the tabs already exist, so no select event fires for the
            // first tab. Its custom view has to be set here.
            val firstTab = itemView.tbl_mine.getTabAt(0)
            textView.setText(firstTab?.text)
            firstTab?.setCustomView(textView) //默认选中的


            // One TextView is shared. On a switch, the old tab first drops it in onTabUnselected,
            // then onTabSelected relabels it and attaches it to the new tab.
            itemView.tbl_mine.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.setCustomView(null)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    textView.setText(tab?.text)
                    tab?.setCustomView(textView)
                }
            })

        }
    }


    private val titles = arrayOf("资料","配对","视圈")

    /**
     * These instances are made once per binder, and every pager adapter this binder creates
     * returns these same objects.
     */
    private val fragments = arrayListOf<Fragment>(UserProfileFragment.newInstance(null), UserMatchingFragment.newInstance(null), UserVideoFragment.newInstance(null))

    override fun onBindViewHolder(holder: ViewHolder, item: EmptyBean) {
        holder?.setData()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_moreprofile,parent,false))
    }

    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager){


        override fun getItem(position: Int): Fragment {
            // position runs from 0 to 2, within both fragments and titles.
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

}
