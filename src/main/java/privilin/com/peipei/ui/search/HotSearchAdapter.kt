/*
 * Binds each HomeVideoBean to a row of a MultiType list: a cover image with rounded corners, the
 * title, the nickname, the play count and a rank crown on the first three rows. Tapping a row
 * opens NewAliVideoPlaerActivity with the video's ids. onCreateViewHolder fills in the shared
 * context, rounding parameters and hierarchy builder that setData reads, so a holder must be
 * created before any row is bound.
 */
package privilin.com.peipei.ui.search

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.video.HomeVideoBean
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity

class HotSearchAdapter : ItemViewBinder<HomeVideoBean, HotSearchAdapter.ViewHolder>() {
    /**
     * Taken from the parent view on every onCreateViewHolder and used for the crown drawables and
     * for starting the player.
     */
    lateinit var mContext: Context
    lateinit var roundingParams: RoundingParams
    /**
     * Holds the hierarchy built by the latest bind; each call to setData overwrites it.
     */
    lateinit var hierarchy: GenericDraweeHierarchy
    lateinit var builder: GenericDraweeHierarchyBuilder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * position is the holder's adapter position and is used only to pick the crown.
         */
        fun setData(item: HomeVideoBean,position:Int) {
            // Each bind builds a new hierarchy from the shared builder instead of reusing the
            // previous one, then applies the 6-pixel corner rounding.
            hierarchy = builder.build();
            hierarchy.roundingParams=roundingParams
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover).hierarchy=hierarchy
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover).setImageURI(item.cover_url)
            itemView.findViewById<TextView>(R.id.tv_title).setText(item.title)
            itemView.findViewById<TextView>(R.id.tv_content).setText(item.nickname)
            itemView.findViewById<TextView>(R.id.tv_count).setText(item.play_count)
            // Only the first three entries show a crown badge
            if (position > 2){
                // INVISIBLE rather than GONE, so the crown still takes up its space in the row.
                itemView.findViewById<ImageView>(R.id.iv_crown).visibility = View.INVISIBLE
            }else if (position == 0){
                // Rank mapping: position 0 gets icon_crown1, 1 gets icon_crown2, 2 gets
                // icon_crown3, each set as the background.
                itemView.findViewById<ImageView>(R.id.iv_crown).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_crown).background =mContext.resources.getDrawable(
                    R.drawable.icon_crown1)
            }else if (position == 1){
                itemView.findViewById<ImageView>(R.id.iv_crown).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_crown).background =mContext.resources.getDrawable(
                    R.drawable.icon_crown2)
            }else if (position == 2){
                itemView.findViewById<ImageView>(R.id.iv_crown).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_crown).background =mContext.resources.getDrawable(
                    R.drawable.icon_crown3)
            }
            // The listener is replaced on every bind, so a tap always uses the item from the
            // latest bind.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent = Intent(mContext,NewAliVideoPlaerActivity::class.java)
                    intent.putExtra("VOD_ID",item.vod_id);
                    // VOD_ID is passed as-is, while VID_ID is the id converted to a string.
                    intent.putExtra("VID_ID",item.id.toString());
                    mContext.startActivity(intent)
                }

            })

        }

    }
    override fun onBindViewHolder(holder: ViewHolder, item: HomeVideoBean) {
        // If the holder has no position yet (-1), none of the crown branches match and the crown
        // keeps whatever state it had.
        holder.setData(item,holder.adapterPosition)
    }

    /**
     * This runs for each new holder and also resets the shared context, rounding and builder that
     * setData reads.
     */
    override fun onCreateViewHolder( inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        roundingParams = RoundingParams();
        roundingParams.setCornersRadius(6f)
        builder = GenericDraweeHierarchyBuilder(mContext.resources)
        var itemView = inflater.inflate(R.layout.item_flexboxlayout,parent,false)
        return ViewHolder(itemView)
    }


}
