/*
 * Binds one followed user per row: alias or nickname, signature, avatar and a follow checkbox.
 * Toggling the checkbox stores the new state in the row's Data and sends a follow or unfollow
 * request for that user. Tapping the row opens that user's profile. All holders share mContext,
 * which is captured when a holder is created.
 */
package privilin.com.peipei.ui.star

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_followers.view.*
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.followingData.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity

class FollowingAdapter : ItemViewBinder<Data, FollowingAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Reassigned on each holder creation, so every holder uses the context of the most recent
        // parent.
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_followers, parent, false)
        return ViewHolder(view)
    }

    lateinit var mContext: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userId = ""
        fun setData(data: Data) {
            // Only the first entry of following_user_profile is read. The list must hold at least
            // one entry.
            // Empty while the checkbox takes this row's state below, so binding sends no request.
            userId = ""
            itemView.tv_signature.text = data.following_user_profile[0].signature
            if (TextUtils.isEmpty(data.alias)) {
                itemView.tv_name.text = data.following_user_profile[0].nickname
            } else {
                itemView.tv_name.text = data.alias
            }
            itemView.sdv_avatar.setImageURI(data.following_user_profile[0].avatar_url)

            // Replaced on every bind, so a recycled holder writes to the Data it now shows, not to
            // one bound earlier.
            itemView.cb_follow.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Writing back into the model lets a later rebind of this item restore the
                    // user's choice.
                    data.is_following = if (isChecked) 1 else 0
                    changeText(isChecked)

                }

            })
            if (data.is_following == 1) {
                itemView.cb_follow.isChecked = true
            } else {
                itemView.cb_follow.isChecked = false
            }
            // From here on, checkbox changes made by the user send requests for this row's user.
            userId = data.following_user_profile[0].user_id.toString()
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mContext, OtherUserProfileActivity::class.java)
                    // Reads the id from data again rather than from the holder's userId field.
                    intent.putExtra("USERID", data.following_user_profile[0].user_id.toString())
                    mContext.startActivity(intent)
                }

            })
        }

        /**
         * Checked means following: it shows white text with the followed label and sends a follow
         * request. Unchecked restores the theme colour and label and sends an unfollow request.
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

        /**
         * The response is not used. On error only the stack trace is printed, and the checkbox and
         * data.is_following keep the new state.
         */
        fun follow() {
            if (!TextUtils.isEmpty(userId))
                Network.getPeipeiAuthApi().followUsers(userId).subscribeOn(Schedulers.io())
                        .unsubscribeOn(AndroidSchedulers.mainThread()).subscribe(
                        { response, error ->
                            error?.printStackTrace()
                        }
                )
        }

        /**
         * Same as follow, but cancels the follow. This one observes on the main thread, though the
         * callback only prints errors.
         */
        fun unFollow() {
            if (!TextUtils.isEmpty(userId))
                Network.getPeipeiAuthApi().cancelFollow(userId).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { response, error ->
                            error?.printStackTrace()
                        }
                )
        }
    }
}
