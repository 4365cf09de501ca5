/*
 * Binds follower rows in a MultiType list. Each row shows the first follower profile's signature
 * and avatar, plus the alias or, when that is empty, the nickname. Each row also has a checkbox
 * that follows or unfollows that user. onCreateViewHolder stores the parent's context in mContext,
 * which holders use for colors and for opening the profile screen. A checkbox change writes
 * is_following back into the item, relabels the box and sends a request; userId gates that
 * request, so state restored during binding sends nothing.
 */
package privilin.com.peipei.ui.star

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_followers.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.followers.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity

class FollowersAdapter : ItemViewBinder<Data, FollowersAdapter.ViewHolder>() {
    /**
     * Reassigned on every holder creation and shared by all holders, so it holds the context of
     * the most recent parent.
     */
    lateinit var mContext: Context
    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_followers, parent, false)
        return ViewHolder(view)
    }

    /**
     * Declared inner so it can read the adapter's mContext.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the bound user's id as a string; while it is empty, checkbox changes only restyle
         * the box.
         */
        var userId: String = ""
        fun setData(data: Data) {
            // Empty while the checkbox takes this row's state below, so binding sends no request.
            userId = ""
            itemView.tv_signature.text = data.follower_user_profile[0].signature
            if (TextUtils.isEmpty(data.alias)) {
                itemView.tv_name.text = data.follower_user_profile[0].nickname
            } else {
                itemView.tv_name.text = data.alias
            }

            itemView.sdv_avatar.setImageURI(
                data.follower_user_profile[0].avatar_url
            )

            // A bind that changes the state only updates the label: userId is still empty.
            itemView.cb_follow.setOnCheckedChangeListener { _, isChecked ->
                data.is_following = if (isChecked) 1 else 0
                changeText(isChecked)
            }

            // Any value other than 1 shows the box unchecked, including codes other than 0.
            if (data.is_following == 1) {
                itemView.cb_follow.isChecked = true
            } else {
                itemView.cb_follow.isChecked = false
            }
            // Only the first profile entry is used, and an empty list throws here.
            userId = data.follower_user_profile[0].user_id.toString()

            // The click opens that user's profile, passing under USERID the same id string that
            // userId holds.
            itemView.setOnClickListener {
                val intent = Intent(mContext, OtherUserProfileActivity::class.java)
                intent.putExtra(
                    "USERID",
                    data.follower_user_profile[0].user_id.toString()
                )
                mContext.startActivity(intent)
            }
        }

        /**
         * Example: checking the box sets white text and the label 已关注 and then calls follow.
         * Unchecking sets the theme color and the label 关注 and then calls unFollow.
         */
        fun changeText(isChecked: Boolean) {
            if (isChecked) {
                itemView.cb_follow.setTextColor(mContext.resources.getColor(R.color.white))
                itemView.cb_follow.text = "已关注"
                follow()
            } else {
                itemView.cb_follow.setTextColor(mContext.resources.getColor(R.color.theme_text_color))
                itemView.cb_follow.text = "关注"
                unFollow()
            }
        }

        fun follow() {
            if (!TextUtils.isEmpty(userId)) {
                // The success value is discarded and errors are only printed. The callback touches
                // no views, so it runs without moving to the main thread.
                Network.getPeipeiAuthApi()
                    .followUsers(userId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer { _, t ->
                        t?.let {
                            it.printStackTrace()
                        }
                    })
            }
        }

        fun unFollow() {
            if (!TextUtils.isEmpty(userId)) {
                // Mirrors follow with the cancel call, except that its callback is delivered on
                // the main thread.
                Network.getPeipeiAuthApi()
                    .cancelFollow(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer { _, t ->
                        t?.let {
                            it.printStackTrace()
                        }
                    })
            }
        }
    }
}
