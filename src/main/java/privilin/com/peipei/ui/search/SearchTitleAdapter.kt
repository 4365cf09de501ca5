/*
 * Binds TitleBean section headers in a MultiType list. Each row shows the title, shows or hides a
 * "more" label, and picks an icon by matching the title against four fixed strings. Clicking a row
 * opens another screen for two of those titles. The Context captured in onCreateViewHolder is
 * reused to load drawables and to navigate, so binding depends on a holder having been created
 * first.
 */
package privilin.com.peipei.ui.search

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.title.TitleBean
import privilin.com.peipei.ui.game.ChooseGameActivity
import privilin.com.peipei.ui.search.hot.HotSearchActivity

class SearchTitleAdapter : ItemViewBinder<TitleBean, SearchTitleAdapter.ViewHolder>() {

    lateinit var mContext: Context

    override fun onBindViewHolder(holder: ViewHolder, item: TitleBean) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_search_title, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: TitleBean) {
            if (data.isShowMore) {
                itemView.findViewById<TextView>(R.id.tv_more).setVisibility(View.VISIBLE)
            } else {
                // INVISIBLE, unlike GONE, keeps the label's space, so the row layout takes the
                // same room either way.
                itemView.findViewById<TextView>(R.id.tv_more).setVisibility(View.INVISIBLE)
            }
            itemView.findViewById<TextView>(R.id.tv_title).setText(data.title)
            // TextUtils.equals returns false when the title is null. A title that matches none of
            // the four strings leaves the icon background unchanged, which on a recycled view is
            // the icon of the previous row.
            if (TextUtils.equals("游戏焦点", data.title)) {
                itemView.findViewById<ImageView>(R.id.iv_icon).background = mContext.resources.getDrawable(R.drawable.icon_game_focus)
            } else if (TextUtils.equals("热搜榜", data.title)) {
                itemView.findViewById<ImageView>(R.id.iv_icon).background = mContext.resources.getDrawable(R.drawable.icon_hot_search)
            } else if (TextUtils.equals("最强榜", data.title)) {
                itemView.findViewById<ImageView>(R.id.iv_icon).background = mContext.resources.getDrawable(R.drawable.icon_top_rank)
            } else if (TextUtils.equals("发现精彩", data.title)) {
                itemView.findViewById<ImageView>(R.id.iv_icon).background = mContext.resources.getDrawable(R.drawable.icon_discover)
            }

            itemView.setOnClickListener {
                if (TextUtils.equals("热搜榜", data.title)) {
                    mContext.startActivity(Intent(mContext,HotSearchActivity::class.java))
                }else if (TextUtils.equals("游戏焦点", data.title)){
                    // The Context must be a SearchActivity or the cast throws ClassCastException;
                    // the result for request code 100 is delivered to that activity's
                    // onActivityResult.
                    val intent = Intent(mContext,ChooseGameActivity::class.java)
                    (mContext as SearchActivity).startActivityForResult(intent,100)
                }
            }
        }

    }
}
