/*
 * Binds one ranked user per row: the first three positions show crown drawables, later positions
 * show their 1-based place, and every row shows reputation, avatar and nickname. Tapping a row
 * opens OtherUserProfileActivity with the user id passed as a string under "USERID".
 */
package privilin.com.peipei.ui.search.rank

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.ranks.ReputationRank
import privilin.com.peipei.ui.profile.OtherUserProfileActivity

class TopUserAdapter : ItemViewBinder<ReputationRank, TopUserAdapter.ViewHolder>() {
    /**
     * Assigned from the parent in onCreateViewHolder, so it is set before any bind uses it for
     * drawables or starting activities.
     */
    lateinit var mContext: Context
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_top_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ReputationRank) {
        holder.setData(holder, item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The place shown comes from adapterPosition, not from the item, so it follows the row's
         * position in the list rather than any rank field.
         */
        fun setData(holder: ViewHolder, item: ReputationRank) {

            // Positions 0 to 2 get crown drawables. Every later row drops the background and shows
            // its place, so position 5 displays "6".
            if (holder.adapterPosition <= 2) {
                // Clears a number left by a recycled lower row, since a crown is drawn only as the
                // background.
                itemView.findViewById<TextView>(R.id.tv_crown).text = ""
                when (holder.adapterPosition) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.tv_crown).background = mContext.resources.getDrawable(R.drawable.icon_crown1)
                    }
                    1 -> {
                        itemView.findViewById<TextView>(R.id.tv_crown).background = mContext.resources.getDrawable(R.drawable.icon_crown2)
                    }
                    2 -> {
                        itemView.findViewById<TextView>(R.id.tv_crown).background = mContext.resources.getDrawable(R.drawable.icon_crown3)
                    }
                }
            } else {
                // A recycled top-three row may still carry its crown, so the background must be
                // removed before the number is shown.
                itemView.findViewById<TextView>(R.id.tv_crown).background = null
                itemView.findViewById<TextView>(R.id.tv_crown).text = (holder.adapterPosition + 1).toString()
            }

            itemView.findViewById<TextView>(R.id.tv_value).text = item.reputation.toString()
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(item.avatar_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = item.nickname
            // Replaced on each bind, so a recycled row opens the profile of the item it currently
            // shows.
            itemView.setOnClickListener {
                val intent = Intent(mContext, OtherUserProfileActivity::class.java)
                intent.putExtra("USERID", item.user_id.toString())
                mContext.startActivity(intent)
            }
        }

    }
}
