/*
 * Shows Video items as list rows with a rounded cover image and a title, and opens
 * NewAliVideoPlaerActivity for the tapped row. onCreateViewHolder inflates item_search_discover
 * and gives the cover its rounded Fresco hierarchy once, before the holder exists.
 * onBindViewHolder hands each item to the holder's setData, which fills the views and sets the
 * click handler.
 */
package privilin.com.peipei.ui.search.video

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.home.Video
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity

class SearchDiscoveryVideoAdapter : ItemViewBinder<Video, SearchDiscoveryVideoAdapter.ViewHolder>() {

    /**
     * Every holder's click listener reads this to build and start the player intent, so it holds
     * the parent context from the latest holder creation.
     */
    lateinit var mContext: Context
    lateinit var builder: GenericDraweeHierarchyBuilder
    lateinit var hierarchy: GenericDraweeHierarchy
    lateinit var roundingParams: RoundingParams

    override fun onBindViewHolder(holder: SearchDiscoveryVideoAdapter.ViewHolder, item: Video) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchDiscoveryVideoAdapter.ViewHolder {
        // These fields are reassigned every time a holder is created; the hierarchy built here
        // goes to this holder's cover alone, since a hierarchy can show in one view only.
        mContext = parent.context
        // RoundingParams takes the radius in pixels, so 6 does not scale with screen density.
        roundingParams = RoundingParams().setCornersRadius(6F)
        builder = GenericDraweeHierarchyBuilder(mContext.resources)
        hierarchy = builder.build()
        hierarchy.setRoundingParams(roundingParams)
        val inflate = inflater.inflate(R.layout.item_search_discover, parent, false)
        inflate.findViewById<SimpleDraweeView>(R.id.sdv_cover).hierarchy = hierarchy
        return ViewHolder(inflate)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(item: Video) {
            // Binding sets only the URI and the title, and the rounding set at creation stays with
            // the view across recycling.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover).setImageURI(item.cover_url)
            itemView.findViewById<TextView>(R.id.tv_title).setText(item.title)

            // Each bind replaces the previous listener, so a recycled row opens the video it shows
            // now, not one bound earlier.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, NewAliVideoPlaerActivity::class.java)
                    intent.putExtra("VOD_ID",item.vod_id)
                    intent.putExtra("VID_ID",item.id.toString())
                    mContext.startActivity(intent)
                }
            })
        }
    }
}
