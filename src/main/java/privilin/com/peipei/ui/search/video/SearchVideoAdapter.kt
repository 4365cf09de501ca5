/*
 * Shows a SearchShowVideoBean as a row of up to five cover slots, each a Fresco image paired with
 * a play-count label, and opens NewAliVideoPlaerActivity for the tapped cover. onCreateViewHolder
 * only inflates item_search_video and refreshes the shared context, rounding settings and
 * hierarchy builder. The per-image hierarchies are built later, at bind time. setData loads the
 * bound row's views into the adapter-wide lists in slot order. It then walks data.data by index,
 * so entry i lands in slot i.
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
import privilin.com.peipei.model.search.SearchShowVideoBean
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity

class SearchVideoAdapter : ItemViewBinder<SearchShowVideoBean, SearchVideoAdapter.ViewHolder>() {

    lateinit var mContext: Context
    lateinit var builder: GenericDraweeHierarchyBuilder
    lateinit var hierarchy: GenericDraweeHierarchy
    lateinit var roundingParams: RoundingParams
    /**
     * These lists belong to the whole adapter, not to one holder, so each bind fills them again
     * with the views of the row it binds.
     */
    var textViews = ArrayList<TextView>()
    var frescoImgs = ArrayList<SimpleDraweeView>()


    override fun onBindViewHolder(holder: SearchVideoAdapter.ViewHolder, item: SearchShowVideoBean) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchVideoAdapter.ViewHolder {
        // setData uses the builder and rounding settings made here, which is why a holder must be
        // created before any bind, as RecyclerView does.
        mContext = parent.context
        roundingParams = RoundingParams().setCornersRadius(6F)
        builder = GenericDraweeHierarchyBuilder(mContext.resources)
        val inflate = inflater.inflate(R.layout.item_search_video, parent, false)
        return ViewHolder(inflate)
    }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

            fun setData(data: SearchShowVideoBean) {

                // The views of this row are collected and filled on every bind
                textViews.clear()
                frescoImgs.clear()
                if (textViews.size == 0 && frescoImgs.size == 0){
                    // The order matters: index 0 to 4 in each list maps to crown1 to crown5 and
                    // sdv1 to sdv5, and the loop uses one index for both lists and for data.data.
                    textViews.add(itemView.findViewById(R.id.tv_crown1))
                    textViews.add(itemView.findViewById(R.id.tv_crown2))
                    textViews.add(itemView.findViewById(R.id.tv_crown3))
                    textViews.add(itemView.findViewById(R.id.tv_crown4))
                    textViews.add(itemView.findViewById(R.id.tv_crown5))

                    frescoImgs.add(itemView.findViewById(R.id.sdv1))
                    frescoImgs.add(itemView.findViewById(R.id.sdv2))
                    frescoImgs.add(itemView.findViewById(R.id.sdv3))
                    frescoImgs.add(itemView.findViewById(R.id.sdv4))
                    frescoImgs.add(itemView.findViewById(R.id.sdv5))

                    val size = data.data.size
                    // For example, with three entries size is 3, the range is 0..2 and slots one
                    // to three are filled. With an empty list the range 0..-1 is empty and nothing
                    // is set.
                    for (i in 0..size-1) {
                        textViews[i].setText(data.data[i].play_count.toString())
                        textViews[i].visibility = View.VISIBLE

                        // Each filled slot gets a newly built hierarchy on every bind, replacing
                        // the one set before. Only the builder and the rounding settings are
                        // shared between slots.
                        hierarchy = builder.build()
                        hierarchy.setRoundingParams(roundingParams)
                        frescoImgs[i].hierarchy = hierarchy
                        frescoImgs[i].setImageURI(data.data[i].cover_url)

                        // The listener captures data and i from this bind, so a tap on slot i
                        // opens entry i of the bean bound last. It sends vod_id and the id
                        // converted to a string.
                        frescoImgs[i].setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(mContext, NewAliVideoPlaerActivity::class.java)
                                intent.putExtra("VOD_ID",data.data[i].vod_id)
                                intent.putExtra("VID_ID",data.data[i].id.toString())
                                mContext.startActivity(intent)
                            }
                        })
                    }
                }

            }
        }
    }
