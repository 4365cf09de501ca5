/*
 * Binds user search results with a follow checkbox per row: the checkbox mirrors the item's follow
 * state and label, and toggling it updates the item and sends a follow or unfollow request.
 * Tapping the row opens that user's profile. Both requests read the adapter-wide userId, so every
 * path that sends one writes this row's id into it first. Request results are not used beyond
 * printing errors.
 */
package privilin.com.peipei.ui.search.user

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.search.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity

class SearchResultUserAdapter : ItemViewBinder<Data, SearchResultUserAdapter.ViewHolder>() {
    /**
     * Assigned from the parent in onCreateViewHolder, before any bind reads it for colours or
     * starting activities.
     */
    lateinit var mContext: Context
    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_searchresult_user, parent, false)
        return ViewHolder(view)
    }

    /**
     * One field shared by every ViewHolder, because they are inner classes of the same binder
     * instance.
     */
    var userId: String = ""

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: Data) {
            itemView.findViewById<TextView>(R.id.tv_sign_word).text = item.profile_simple.signature
            itemView.findViewById<TextView>(R.id.tv_name).text = item.profile_simple.nickname
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(item.profile_simple.avatar_url)
            // Drop the recycled row's listener so restoring the state doesn't trigger a follow request
            itemView.findViewById<CheckBox>(R.id.cb_star).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.cb_star).isChecked = item.is_followed
            // Also written on bind, so after scrolling it holds the last bound row's id; the
            // listeners reassign it before use.
            userId = item.profile_simple.user_id.toString()

            // Text colour and label follow the checked state, and the listener below applies the
            // same pair when the user toggles.
            if (item.is_followed) {
                itemView.findViewById<CheckBox>(R.id.cb_star).setTextColor(mContext.resources.getColor(R.color.white))
                        itemView.findViewById<CheckBox>(R.id.cb_star).text = "已关注"
            } else {
                itemView.findViewById<CheckBox>(R.id.cb_star).setTextColor(mContext.resources.getColor(R.color.theme_text_color))
                        itemView.findViewById<CheckBox>(R.id.cb_star).text = "关注"
            }

            itemView.findViewById<CheckBox>(R.id.cb_star).setOnCheckedChangeListener { _, isChecked ->
                // userId is shared by all rows, so point it at this row's user first
                userId = item.profile_simple.user_id.toString()
                // Written back into the item so a later rebind of a recycled row restores the
                // toggled state instead of the search response's original value.
                item.is_followed = isChecked
                if (isChecked) {
                    itemView.findViewById<CheckBox>(R.id.cb_star).setTextColor(mContext.resources.getColor(R.color.white))
                    itemView.findViewById<CheckBox>(R.id.cb_star).text = "已关注"
                    follow()
                } else {
                    itemView.findViewById<CheckBox>(R.id.cb_star).setTextColor(mContext.resources.getColor(R.color.theme_text_color))
                    itemView.findViewById<CheckBox>(R.id.cb_star).text = "关注"
                    unFollow()
                }
            }

            // Reassigns the shared userId before building the intent so the profile opened belongs
            // to this row.
            itemView.setOnClickListener {
                userId = item.profile_simple.user_id.toString()
                val intent = Intent(mContext, OtherUserProfileActivity::class.java)
                intent.putExtra("USERID", userId)
                mContext.startActivity(intent)
            }
        }

        fun unFollow() {
            // Sends nothing while userId is empty. The checkbox stays toggled even if the request
            // fails; the error is only printed.
            if (!TextUtils.isEmpty(userId)) {
                Network.getPeipeiAuthApi()
                        .cancelFollow(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _, error ->
                            error?.printStackTrace()
                        }
            }
        }

        fun follow() {
            if (!TextUtils.isEmpty(userId)) {
                // Same empty-id guard as unFollow. The callback only prints an error and touches
                // no views.
                Network.getPeipeiAuthApi()
                        .followUsers(userId)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(AndroidSchedulers.mainThread())
                        .subscribe { _, error ->
                            error?.printStackTrace()
                        }
            }
        }


    }
}
