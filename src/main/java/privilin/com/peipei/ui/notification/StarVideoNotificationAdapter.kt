/*
 * Binds each StarBean to a row of a like notification. The row shows the first liker's name and
 * avatar, a statement built from the liker count and the kind of thing liked, a cover with rounded
 * corners, and the time of the like. onCreateViewHolder inflates the row and prepares the rounding
 * and hierarchy builder, which are stored in binder fields and shared by every holder. Each
 * holder's setData then fills the row and sets a click that opens the video player for that item.
 */
package privilin.com.peipei.ui.notification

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
import privilin.com.peipei.model.star.StarBean
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.DateTimeUtil

class StarVideoNotificationAdapter : ItemViewBinder<StarBean,StarVideoNotificationAdapter.ViewHodler>(){

    /**
     * These are set in onCreateViewHolder, not per item, so every holder reads the values from the
     * most recent creation.
     */
    lateinit var mContext: Context
    lateinit var roundingParams: RoundingParams
    lateinit var hierarchy: GenericDraweeHierarchy
    lateinit var builder: GenericDraweeHierarchyBuilder

    override fun onBindViewHolder(holder: ViewHodler, item: StarBean) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHodler {
        mContext = parent.context
        roundingParams = RoundingParams()
        // A corner radius of 6 is applied to the cover in every row through the hierarchy built in
        // setData.
        roundingParams.setCornersRadius(6f)
        var scaleType = GenericDraweeHierarchyBuilder.DEFAULT_SCALE_TYPE
        builder = GenericDraweeHierarchyBuilder(mContext.resources)
        val view = inflater.inflate(R.layout.item_star_layout, parent,false)
        return ViewHodler(view)
    }
    inner class ViewHodler(itemView: View) : RecyclerView.ViewHolder(itemView){
        var frescoImgs = arrayListOf<SimpleDraweeView>()

        fun setData(item: StarBean) {

            // Maps the item type to the label placed in the statement, and any type other than
            // "video" or "comment" gives an empty label.
            val fabulous = when(item.type){
                "video"->"作品"
                "comment"->"评论"
                else->""
            }
            // Filled once per holder, from its own row, then reused for every later bind of it.
            if(frescoImgs.size==0){
                frescoImgs.add(itemView.findViewById(R.id.sdv_1))
                frescoImgs.add(itemView.findViewById(R.id.sdv_2))
                frescoImgs.add(itemView.findViewById(R.id.sdv_3))
                frescoImgs.add(itemView.findViewById(R.id.sdv_4))
                frescoImgs.add(itemView.findViewById(R.id.sdv_5))
            }
            // A single liker uses the singular string and hides all five extra avatars; otherwise
            // the count is substituted and the avatars show again.
            if (item.liker_profiles.size==1){
                // Both loops cover indices 0 to 4, which matches the five views added above, so
                // the list must hold exactly those five.
                for (i in  0..4){
                    frescoImgs[i].visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_statement).text = String.format(mContext.resources.getString(R.string.star_one_statement),fabulous)
            }else{
                for (i in  0..4){
                    frescoImgs[i].visibility = View.VISIBLE
                }
                // With three likers, for example, star_statement is formatted with 3 and the label
                // for the type.
                itemView.findViewById<TextView>(R.id.tv_statement).text = String.format(mContext.resources.getString(R.string.star_statement),item.liker_profiles.size,fabulous)
            }

            // The first liker is read here, so liker_profiles must hold at least one entry.
            itemView.findViewById<TextView>(R.id.tv_name).text = item.liker_profiles[0].nickname
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(item.liker_profiles[0].avatar_url)

            // A new hierarchy is built from the shared builder on each bind and given the rounded
            // corners before the cover image is set.
            hierarchy = builder.build()
            hierarchy.roundingParams = roundingParams
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover).hierarchy = hierarchy

            // The listener is replaced on every bind, so a recycled row opens the video of its
            // current item, whose id is passed as a string under "VID_ID".
            itemView.setOnClickListener {
                val intent = Intent(mContext,NewAliVideoPlaerActivity::class.java)
                intent.putExtra("VID_ID",item.id.toString())
                mContext.startActivity(intent)
            }
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_cover).setImageURI(item.cover_url)
            // The timestamp is multiplied by 1000 before formatting, so a value of 90 becomes
            // 90000.
            itemView.findViewById<TextView>(R.id.tv_date).text = DateTimeUtil.getDateTimeForChatting(item.created_at_timestamp.toLong() * 1000)

        }
    }
}
