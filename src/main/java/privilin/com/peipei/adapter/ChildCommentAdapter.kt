/*
 * Binds child (reply) comments into list rows, showing avatar, nickname, text, time and a like
 * checkbox with its count, and routes clicks and long-presses to host-supplied listeners.
 * `onCreateViewHolder` loads the signed-in user's id, and `setData` compares it against each
 * comment's likers once per item. The like state is kept on the `DataX` item (`check_state`,
 * `currentCheck`, `currentCount`, `calculated`), so a recycled row shows the user's local toggles.
 * Each checkbox change updates the displayed count locally and then calls `toggleLike`.
 */
package privilin.com.peipei.adapter

import android.content.Context
import android.content.Intent
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.comment.DataX
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.utils.DateTimeUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

class ChildCommentAdapter : ItemViewBinder<DataX, ChildCommentAdapter.ViewHolder>() {
    /**
     * Both listeners are lateinit, so they must be assigned before any row is clicked or
     * long-pressed; reading them unassigned throws.
     */
    lateinit var listener: onClickListener
    lateinit var longClickListener: onLongClickListener
    lateinit var mContext: Context


    interface onClickListener {
        fun onClick(commentId: String, userId: String, userName: String, position: Int)

    }

    interface onLongClickListener {
        fun onLongClick(commentId: String, userId: String, userName: String, isAuthor: Int, comment: String, position: Int)
    }


    /**
     * Id of the signed-in user, refreshed from stored preferences in `onCreateViewHolder` and
     * compared against each item's likers.
     */
    var userId: String = ""


    override fun onBindViewHolder(holder: ViewHolder, item: DataX) {
        holder.setData(item, userId, holder.adapterPosition)
    }

    /**
     * RecyclerView creates a holder before binding it, so `mContext` and `userId` are set before
     * `setData` reads them.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val userBean: Profile = SharedPreferenceUtils.getUser("PREF_USER", mContext)
        userId = userBean.user_id.toString()
        return ViewHolder(inflater.inflate(R.layout.item_comment_child, parent, false))
    }


    /**
     * Posts to the comment-star endpoint on the IO scheduler for both liking and unliking; the
     * response and any error are discarded, so the count shown is never reconciled with the
     * server.
     */
    fun toggleLike(id: String) {
        Network.getPeipeiAuthApi()
                .postStarComment(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer { _, _ -> })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: DataX, userId: String, position: Int) {
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(data.comment_author_profile.avatar_url)
            itemView.findViewById<TextView>(R.id.tv_username).setText(data.comment_author_profile.nickname)
            // With a reply target, the text becomes styled HTML: a reply prefix, the target's
            // nickname, then the content; otherwise the plain content is shown.
            if (data.reply_user_profile != null) {
                itemView.findViewById<TextView>(R.id.tv_comment).setText(Html.fromHtml("<font color=\'#000000\'>回复 </font>" + "<font color=\'#7E7E7E\'>" + data.reply_user_profile.nickname + "</font>" + "<font color=\'#000000\'>:" + data.content + "</font>"))
            } else {
                itemView.findViewById<TextView>(R.id.tv_comment).setText( data.content)
            }
            // The timestamp is scaled by 1000 before it is handed to the formatter.
            itemView.findViewById<TextView>(R.id.tv_time).setText(DateTimeUtil.DiscoveryTimeFormat(data.created_at_timestamp * 1000))
            // Runs only on the first bind of an item; after that, the locally toggled
            // `currentCheck`/`currentCount` survive rebinding instead of being recomputed from
            // server data.
            if (!data.calculated) {
                if (data.likers != null && data.likers.size > 0) {
                    for (index in 0 until data.likers.size) {
                        val likersBean = data.likers[index]
                        Log.e("EEEEE", "---ChildCommentAdapter--" + likersBean.id + "-----" + userId)
                        if (likersBean.id == userId) {
                            data.check_state = true
                            data.currentCheck = true
                         }
                    }
                }
                // `check_state` records whether the server listed this user as a liker; it becomes
                // the baseline that later toggles are measured against.
                data.currentCheck = data.check_state
                data.currentCount = data.likers_count
                data.calculated = true
            }
            itemView.findViewById<TextView>(R.id.tv_star_count).setText(data.currentCount.toString() + "")
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (listener != null) {
                        // Passes the parent comment's id, not this reply's id, together with the
                        // author's id and nickname; `adapterPosition` is read at click time, so it
                        // reflects any later moves.
                        listener.onClick(data.parent_comment_id, data.comment_author_profile.user_id.toString(), data.comment_author_profile.nickname, adapterPosition)
                    }
                }
            })
            // The old listener is removed before setting `isChecked`, because otherwise the
            // programmatic change would fire the previous item's listener, altering its counts and
            // sending a like request.
            itemView.findViewById<CheckBox>(R.id.iv_star).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.iv_star).isChecked= data.currentCheck

            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    if (longClickListener != null) {
                        // A long-press sends this reply's own id and `data.user_id` and consumes
                        // the event by returning true.
                        longClickListener.onLongClick(data.id, data.user_id.toString(), data.comment_author_profile.nickname, data.is_author, data.content, adapterPosition)
                    }
                    return true
                }

            })
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent(mContext, OtherUserProfileActivity::class.java)
                    intent.putExtra("USERID", data.user_id.toString())
                    mContext.startActivity(intent)
                }
            })
             itemView.findViewById<CheckBox>(R.id.iv_star).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    // The count is always derived from the server `likers_count` and the baseline:
                    // with a count of 5 and no prior like, checking shows 6 and unchecking shows
                    // 5; with a prior like, unchecking shows 4.
                    if (isChecked) {
                        if (data.check_state) {
                            data.currentCount = data.likers_count
                        } else {
                            data.currentCount = data.likers_count + 1
                        }
                        itemView.findViewById<TextView>(R.id.tv_star_count).setText(data.currentCount.toString() + "")
                        data.currentCheck = true
                    } else {
                        if (data.check_state) {
                            data.currentCount = data.likers_count - 1
                        } else {
                            data.currentCount = data.likers_count
                        }
                        itemView.findViewById<TextView>(R.id.tv_star_count).setText(data.currentCount.toString() + "")
                        data.currentCheck = false
                    }
                    // Sent on every change in either direction.
                    toggleLike(data.id)
                }

            })
        }
    }
}
