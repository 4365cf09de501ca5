/*
 * Binds search-result video entries of type DataX to a card in a multitype RecyclerView list. The
 * card shows the author, the title, a rounded cover, the counts, a like toggle for the video and
 * an optional preview comment that has its own like toggle. onCreateViewHolder captures the
 * context, a shared rounding setup, a hierarchy builder and the current user's id, and every
 * ViewHolder reads these when it binds. Like state is kept on the data objects themselves, so a
 * recycled row shows what the user last toggled rather than the values first loaded. Each toggle
 * updates the count on screen at once and then posts to the server on the io scheduler with an
 * empty callback.
 */
package privilin.com.peipei.ui.search.video

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.search.DataX
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.video.NewAliVideoPlaerActivity
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog
import privilin.com.peipei.utils.DateTimeUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

/**
 * The fragmentManager is used only to show the share dialog from each row.
 */
class SearchResultVideoAdapter(val fragmentManager: FragmentManager): ItemViewBinder<DataX, SearchResultVideoAdapter.ViewHolder>() {
    /**
     * These lateinit fields are assigned in onCreateViewHolder and shared by all holders, so
     * binding must never run before a holder has been created.
     */
    lateinit var mContext: Context
    lateinit var hierarchy: GenericDraweeHierarchy
    lateinit var builder: GenericDraweeHierarchyBuilder
    lateinit var roundingParams: RoundingParams
    /**
     * This is filled in onCreateViewHolder and compared against the ids of the preview comment's
     * likers.
     */
    var userId:String = ""
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        roundingParams = RoundingParams()
        // Fresco's RoundingParams takes the corner radius in pixels, and this one object is reused
        // for every cover.
        roundingParams.setCornersRadius(6f)
        builder = GenericDraweeHierarchyBuilder(mContext.resources)
        // The !! throws if no user is stored under PREF_USER, and that happens on every holder
        // creation.
        userId = SharedPreferenceUtils.getUser("PREF_USER", mContext)!!.user_id.toString()
        val view = inflater.inflate(R.layout.item_searchresult_video, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DataX) {
        holder.setData(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(data: DataX){
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(data.avatar_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = data.nickname
            itemView.findViewById<TextView>(R.id.tv_title).text = data.title
            // A fresh hierarchy is built on each bind because a drawee hierarchy belongs to a
            // single view, while the builder and the rounding params are shared.
            hierarchy = builder.build()
            hierarchy.roundingParams = roundingParams
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_video).hierarchy = hierarchy
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_video).setImageURI(data.cover_url)
            itemView.findViewById<TextView>(R.id.tv_comment_count).text = data.comment_count.toString()
            itemView.findViewById<TextView>(R.id.tv_share_count).text = data.forward_count.toString()

            // Initialise the like state only the first time the item is bound
            if (!data.calculated){
                // check_state is the baseline "liked" flag, and a true liked value forces it on.
                // currentCheck and currentCount then start from that baseline, and calculated
                // keeps later binds from resetting what the user has toggled.
                if (data.liked){
                    data.check_state = true
                    data.currentCheck = true
                }
                data.currentCheck = data.check_state
                data.currentCount = data.like_count
                data.calculated = true
            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener {
                val intent = Intent(mContext, OtherUserProfileActivity::class.java )
                intent.putExtra("USERID", data.user_id.toString())
                mContext.startActivity(intent)
            }
            itemView.findViewById<TextView>(R.id.tv_star_count).text = data.currentCount.toString()
            // The old listener is removed first so that setting isChecked for this item cannot
            // fire a listener left from an earlier item and send an extra like request.
            itemView.findViewById<CheckBox>(R.id.iv_star).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.iv_star).isChecked = data.currentCheck
            itemView.findViewById<CheckBox>(R.id.iv_star).isChecked = data.currentCheck
            // The shown count is always worked out from like_count and the baseline, never stepped
            // up or down. For example, with like_count 10 and not liked at first, checking shows
            // 11 and unchecking shows 10. If it was liked at first, unchecking shows 9 and
            // checking again shows 10, so repeated taps cannot drift.
            itemView.findViewById<CheckBox>(R.id.iv_star).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked){
                    if (data.check_state){
                        data.currentCount = data.like_count
                    }else{
                        data.currentCount = data.like_count + 1
                    }
                    itemView.findViewById<TextView>(R.id.tv_star_count).text = data.currentCount.toString()
                    data.currentCheck = true
                }else{
                    if (data.check_state){
                        data.currentCount = data.like_count - 1
                    }else{
                        data.currentCount = data.like_count
                    }
                    itemView.findViewById<TextView>(R.id.tv_star_count).text = data.currentCount.toString()
                    data.currentCheck = false
                }
                // The same request carrying only the video id is sent for both check and uncheck,
                // and the local state is not tied to its outcome.
                Network.peipeiAuthApi.postStarVideo(data.id.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(BiConsumer { _, _ -> })
            }

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_comment_avatar).setOnClickListener {
                val intent = Intent(mContext, OtherUserProfileActivity::class.java )
                intent.putExtra("USERID", data.preview_comment.user_id.toString())
                mContext.startActivity(intent)
            }

            // With no preview comment the whole comment block is hidden. Otherwise it is shown
            // again, since a recycled row may have hidden it.
            if (data.preview_comment == null){
                itemView.findViewById<ConstraintLayout>(R.id.csl_preview_comment).visibility = View.GONE
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.csl_preview_comment).visibility = View.VISIBLE
                itemView.findViewById<SimpleDraweeView>(R.id.sdv_comment_avatar).setImageURI(data.preview_comment.user_profile_simple.avatar_url)
                itemView.findViewById<TextView>(R.id.tv_comment_name).text = data.preview_comment.user_profile_simple.nickname
                itemView.findViewById<TextView>(R.id.tv_comment).text = data.preview_comment.content
                // The stored creation timestamp is multiplied by 1000 before DiscoveryTimeFormat
                // receives it.
                itemView.findViewById<TextView>(R.id.tv_comment_date).text = DateTimeUtil.DiscoveryTimeFormat(data.preview_comment.created_at_timestamp * 1000)
                if (!data.preview_comment.calculated){
                    // The comment counts as liked if the current user is among its likers
                    if (data.preview_comment.likers != null && data.preview_comment.likers.size > 0){
                        // Each liker id is compared with the userId read in onCreateViewHolder,
                        // and any match sets the comment's baseline to liked. A null or empty
                        // likers list leaves the baseline as it is.
                        for (liker in data.preview_comment.likers){
                            if(liker.id == userId){
                                data.preview_comment.check_state = true
                                data.preview_comment.currentCheck = true
                            }
                        }
                    }
                    data.preview_comment.currentCheck = data.preview_comment.check_state
                    data.preview_comment.currentCount = data.preview_comment.like_count
                    data.preview_comment.calculated = true
                }

                itemView.findViewById<TextView>(R.id.tv_comment_star_count).text = data.preview_comment.currentCount.toString()
                itemView.findViewById<CheckBox>(R.id.iv_comment_star).setOnCheckedChangeListener(null)
                itemView.findViewById<CheckBox>(R.id.iv_comment_star).isChecked = data.preview_comment.currentCheck
                // This follows the same rule as the video toggle. If the comment had like_count 3
                // and the current user was among its likers, unchecking shows 2 and checking shows
                // 3.
                itemView.findViewById<CheckBox>(R.id.iv_comment_star).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked){
                        if (data.preview_comment.check_state){
                            data.preview_comment.currentCount = data.preview_comment.like_count
                        }else{
                            data.preview_comment.currentCount = data.preview_comment.like_count + 1
                        }
                        itemView.findViewById<TextView>(R.id.tv_comment_star_count).text = data.preview_comment.currentCount.toString()
                        data.preview_comment.currentCheck = true
                    }else{
                        if (data.preview_comment.check_state){
                            data.preview_comment.currentCount = data.preview_comment.like_count - 1

                        }else{
                            data.preview_comment.currentCount = data.preview_comment.like_count
                        }
                        itemView.findViewById<TextView>(R.id.tv_comment_star_count).text = data.preview_comment.currentCount.toString()
                        data.preview_comment.currentCheck = false
                    }
                    toggleLike(data.preview_comment.id.toString())
                }


            }

            // Tapping the cover opens the player with the video id under VID_ID and vod_id under
            // VOD_ID.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_video).setOnClickListener {
                val intent = Intent(mContext, NewAliVideoPlaerActivity::class.java )
                intent.putExtra("VID_ID",data.id.toString())
                intent.putExtra("VOD_ID",data.vod_id)
                mContext.startActivity(intent)
            }

            itemView.findViewById<ImageView>(R.id.iv_share).setOnClickListener {
                // The share dialog gets the video id, play URL, cover and title, and it is shown
                // through the adapter's fragmentManager under the tag "missile".
                HomeBottomSheethomeShareDialog.newInstance(true,"VIDEO",data.id.toString(),data.play_url,data.cover_url,data.title).show(fragmentManager,"missile")
            }

        }

        /**
         * This posts a like toggle for a comment id. The request runs on the io scheduler and its
         * result comes back on the main thread to an empty callback, so the local count stays as
         * the listener set it.
         */
        fun toggleLike(id: String){
            Network.peipeiAuthApi.postStarComment(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer { _, _ -> })

        }
    }
}
