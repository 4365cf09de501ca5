/*
 * Binds a comment `Data` item to a RecyclerView row through MultiType's `ItemViewBinder`, showing
 * avatar, nickname, content, time and a like star with its count. `onCreateViewHolder` stores the
 * parent context and reads the signed-in user's id from shared preferences, and `setData` later
 * compares that id with the likers to set the first star state. Taps and long presses go to
 * `listener` and `longClickListener`, both lateinit, so each must be assigned before a row is
 * touched. Toggling the star changes the shown count locally and sends a like request without
 * waiting for the reply.
 */
package privilin.com.peipei.adapter

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_comment_parent.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.comment.Data
import privilin.com.peipei.model.comment.Likers
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.utils.DateTimeUtil
import privilin.com.peipei.utils.SharedPreferenceUtils

class ParentCommentAdapter : ItemViewBinder<Data, ParentCommentAdapter.ViewHolder>() {
    var userId = ""
    lateinit var mContext: Context
    lateinit var listener: onClickListener
    lateinit var longClickListener: onLongClickListener

    interface onLongClickListener {
        fun onLongClick(commentId: String, userId: String, userName: String, isAuthor: Int, comment: String, position: Int)
    }

    interface onClickListener {
        fun onClick(commentId: String, userId: String, userName: String, isAuthor: Int, position: Int)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        // Read again for every new holder; the string form is matched against each liker's `id` in
        // `setData`.
        userId = SharedPreferenceUtils.getUser("PREF_USER", mContext).user_id.toString()
        return ViewHolder(inflater.inflate(R.layout.item_comment_parent, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Data) {
        // The callbacks read the holder's position when tapped: rows inserted or removed above it
        // move it without a new bind.
        val position = holder.adapterPosition
        holder.setData(item, userId, position)
    }

    /**
     * Only the click listener has a setter; `longClickListener` is assigned directly as a
     * property.
     */
    fun setlistener(mlistener: onClickListener) {
        listener = mlistener
    }

    /**
     * Inner so the holder can reach `mContext` and both listeners of the binder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: Data, userId: String, position: Int) {
            itemView.sdv_avatar.setImageURI(data.comment_author_profile.avatar_url)
            itemView.tv_username.text = data.comment_author_profile.nickname

            // When the comment answers someone, the reply marker and the text are black and the
            // replied user's nickname is grey; otherwise the plain content is shown.
            if (data.reply_user_profile != null) itemView.tv_content.text = (Html.fromHtml(
                "<font color='#000000'>回复 </font><font color='#7E7E7E'>" +
                        data.reply_user_profile.nickname + "</font><font color='#000000'>:" + data.content + "</font>"))
            else itemView.tv_content.text = data.content
            // The timestamp is multiplied by 1000 before formatting, so 1500000000 becomes
            // 1500000000000.
            itemView.tv_time.text = DateTimeUtil.DiscoveryTimeFormat(data.created_at_timestamp * 1000)
            // Work out the initial like state only once per item
            if (!data.calculated) {
                // `check_state` records whether the current user was in the server's likers list,
                // while `currentCheck` and `currentCount` hold what the row shows; `calculated`
                // keeps these shown values when a recycled row binds the same item again.
                if (data.likers != null && data.likers.size > 0) {
                    for (likers: Likers in data.likers) {
                        if (likers.id == userId) {
                            data.check_state = true
                            data.currentCheck = true
                        }
                    }
                }
                data.currentCheck = data.check_state
                data.currentCount = data.likers_count
                data.calculated = true
            }
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (listener != null) {
                        // The click passes the author profile's user id, while the long press
                        // below passes `data.user_id`.
                        listener.onClick(data.id, data.comment_author_profile.user_id.toString(), data.comment_author_profile.nickname, data.is_author, adapterPosition)
                    }
                }
            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(data.id, data.user_id.toString(), data.comment_author_profile.nickname, data.is_author, data.content, adapterPosition)
                    }
                    // Returning true consumes the long press, so the plain click does not fire as
                    // well.
                    return true
                }
            })
            itemView.sdv_avatar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(mContext, OtherUserProfileActivity::class.java)
                    intent.putExtra("USERID", data.user_id.toString())
                    mContext.startActivity(intent)
                }
            })
            itemView.tv_star_count.text = data.currentCount.toString()
            // The old listener is removed first, so setting `isChecked` while restoring a recycled
            // row does not send a like request.
            itemView.iv_star.setOnCheckedChangeListener(null)
            itemView.iv_star.isChecked = data.currentCheck
            itemView.iv_star.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    // The count is always derived from the server baseline. With `likers_count` 5
                    // and not liked at first, checking shows 6 and unchecking shows 5 again. If
                    // the user had liked it at first, unchecking shows 4.
                    if (isChecked) {
                        if (data.check_state) {
                            data.currentCount = data.likers_count
                        } else {
                            data.currentCount = data.likers_count + 1
                        }
                        itemView.tv_star_count.text = data.currentCount.toString()
                        data.currentCheck = true
                    } else {
                        if (data.check_state) {
                            data.currentCount = data.likers_count - 1
                        } else {
                            data.currentCount = data.likers_count
                        }
                        itemView.tv_star_count.text = data.currentCount.toString()
                        data.currentCheck = false
                    }
                    // The same request is sent for both like and unlike.
                    toggleLike(data.id)
                }
            })
        }

        fun toggleLike(id: String) {
            // The work runs on the io scheduler and the result arrives on the main thread. The
            // empty callback ignores both the result and any error, so the shown count stays as
            // set locally.
            Network.getPeipeiAuthApi().postStarComment(id).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe { _, _ -> }
        }
    }
}
