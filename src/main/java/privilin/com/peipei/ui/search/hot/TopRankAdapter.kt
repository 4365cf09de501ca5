/*
 * Turns a ReputatiobBean into a ranking card that shows the avatar and nickname of its first data
 * entry and has three tappable sections, each of which opens TopRankActivity. onCreateViewHolder
 * stores the parent's context in mContext before any holder exists, and every click handler later
 * starts activities from that shared context.
 */
package privilin.com.peipei.ui.search.hot

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.search.ReputatiobBean
import privilin.com.peipei.ui.search.rank.TopRankActivity

class TopRankAdapter : ItemViewBinder<ReputatiobBean, TopRankAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: ReputatiobBean) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // This runs again for every new holder, so all holders share the context of the parent
        // that was inflated most recently.
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_strong_layout, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: ReputatiobBean) {
            // Only element 0 of data is read, so data must hold at least one entry, or indexing
            // throws.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_user).setImageURI(item.data[0].avatar_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = item.data[0].nickname
            // The three launches are the same except for the TITLE string extra, which is all that
            // tells TopRankActivity which board was tapped.
            itemView.findViewById<ConstraintLayout>(R.id.csl_gift).setOnClickListener {
                val intent = Intent(mContext, TopRankActivity::class.java)
                intent.putExtra("TITLE","最强礼物榜")
                mContext.startActivity(intent)
            }
            itemView.findViewById<ConstraintLayout>(R.id.csl_match).setOnClickListener {
                val intent = Intent(mContext, TopRankActivity::class.java)
                intent.putExtra("TITLE","最强匹配榜")
                mContext.startActivity(intent)
            }
            itemView.findViewById<ConstraintLayout>(R.id.csl_popularity).setOnClickListener {
                val intent = Intent(mContext, TopRankActivity::class.java)
                intent.putExtra("TITLE","最强人气榜")
                mContext.startActivity(intent)

            }
        }

    }

    /**
     * This is lateinit, so reading it before any onCreateViewHolder call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
}
