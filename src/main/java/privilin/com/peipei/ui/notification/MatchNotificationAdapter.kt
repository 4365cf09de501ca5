/*
 * Shows one match-request notification (a DataX item) as a RecyclerView row through the multitype
 * ItemViewBinder. onCreateViewHolder stores the parent's context in mContext, and the view holder
 * and changeGameStatus later use it for intents, toasts and the stored current user. setData fills
 * in the texts and avatar, wires the avatar, accept, reject and long-press handlers, then calls
 * chanegViewState. chanegViewState picks which views show from data.status and from whether the
 * current user made the request. Accept and reject send changeMatchStatus and change data.status
 * locally at once, without waiting for the reply; a successful accept then opens the chat screen.
 */
package privilin.com.peipei.ui.notification

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.common.utils.ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.notification.DataX
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.utils.SharedPreferenceUtils

class MatchNotificationAdapter : ItemViewBinder<DataX, MatchNotificationAdapter.ViewHodler>() {

    /**
     * Set by the list's owner before any row is long-pressed; being lateinit, reading it
     * unassigned throws.
     */
    lateinit var interfaceDelete:longclickDelete
    /**
     * Taken from the parent in onCreateViewHolder, so it is only usable once a first row has been
     * created.
     */
    lateinit var mContext: Context
    override fun onBindViewHolder(holder: ViewHodler, item: DataX) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup):ViewHodler {
        mContext = parent.context
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.item_match_notification, parent, false)
        return ViewHodler(view)
    }

    /**
     * Implemented by the list's owner to remove an entry, given the row's adapter position and the
     * match id as a string.
     */
    interface longclickDelete{
        fun delete(position: Int,id:String)
    }

    inner class ViewHodler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: DataX) {
            itemView.findViewById<TextView>(R.id.tv_date).text = data.created_at_diff
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(data.proposer_profile.avatar_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = data.proposer_profile.nickname
            Log.e("qqqqqq",Gson().toJson(data))
            // Tapping the avatar opens the requester's profile, passing their user id as a string
            // under "USERID".
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    var intent = Intent(mContext,OtherUserProfileActivity::class.java)
                    intent.putExtra("USERID",data.proposer_profile.user_id.toString())
                    mContext.startActivity(intent)
                }

            })
            itemView.findViewById<TextView>(R.id.tv_game_name).text = data.game.name
            itemView.findViewById<TextView>(R.id.tv_game_server).text = data.game_card.server


            // Reject sends the request, then marks the item rejected and redraws right away, so
            // the row shows the new state before the server answers.
            itemView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    changeGameStatus(data,data.game_card_matching_id.toString(),"reject", data.proposer_profile.user_id.toString())
                    data.status = "rejected"
                    chanegViewState(data)
                }
            })

            // Passes the row's current adapterPosition rather than a stored one, so the position
            // stays right after earlier rows move; returning true consumes the press so no click
            // follows.
            itemView.setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    if (interfaceDelete!=null){
                        interfaceDelete.delete(adapterPosition,data.game_card_matching_id.toString())
                    }
                    return true
                }
            })

            // Same as reject, but with "accept" and "accepted"; on a successful reply
            // changeGameStatus also opens the chat.
            itemView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    changeGameStatus(data,data.game_card_matching_id.toString(),"accept", data.proposer_profile.user_id.toString())
                    data.status = "accepted"
                    chanegViewState(data)
                }
            })

            // Listeners are set again on every bind, so a recycled row always acts on the item it
            // currently shows.
            chanegViewState(data)
        }


        /**
         * Each known status sets the visibility of all three state views, so a recycled row does
         * not keep the previous item's layout; a status other than the three listed leaves the
         * views as they were.
         */
        fun chanegViewState(data: DataX){
            var stateText = ""
            when(data.status){
                "pending" -> {
                    // Compares the requester's id with the user saved under "PREF_USER". If both
                    // are 7, the current user is the requester and sees a waiting message;
                    // otherwise the accept and reject buttons in csl_match_layout are shown.
                    if (data.proposer_profile.user_id == SharedPreferenceUtils.getUser("PREF_USER", mContext).user_id) {
                        itemView.findViewById<ConstraintLayout>(R.id.csl_match_layout).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_user_state).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                        stateText = "系统将自动取消匹配"
                        itemView.findViewById<TextView>(R.id.tv_state).text = stateText
                        itemView.findViewById<TextView>(R.id.tv_user_state).text = "正在申请匹配，如6小时无答复"
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.csl_match_layout).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_user_state).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(R.id.tv_state).visibility = View.INVISIBLE
                        stateText = ""
                    }
                }
                "accepted" ->{
                    itemView.findViewById<ConstraintLayout>(R.id.csl_match_layout).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.tv_user_state).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                    stateText = "系统匹配成功"
                    itemView.findViewById<TextView>(R.id.tv_state).text = stateText
                    // The requester is shown the other side's decision, and the receiver is shown
                    // their own.
                    if (data.proposer_profile.user_id == SharedPreferenceUtils.getUser("PREF_USER", mContext).user_id){
                        itemView.findViewById<TextView>(R.id.tv_user_state).text = "对方已接受"
                    }else{
                        itemView.findViewById<TextView>(R.id.tv_user_state).text = "已接受"
                    }
                    stateText = "已接受"
                }
                "rejected" ->{
                    itemView.findViewById<ConstraintLayout>(R.id.csl_match_layout).visibility = View.INVISIBLE
                    itemView.findViewById<TextView>(R.id.tv_user_state).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_state).visibility = View.VISIBLE
                    stateText = "系统已自动取消匹配"
                    itemView.findViewById<TextView>(R.id.tv_state).text = stateText
                    if (data.proposer_profile.user_id == SharedPreferenceUtils.getUser("PREF_USER", mContext).user_id){
                        itemView.findViewById<TextView>(R.id.tv_user_state).text = "对方已拒绝"
                    }else{
                        itemView.findViewById<TextView>(R.id.tv_user_state).text = "已拒绝"
                    }
                }
            }
        }
    }

    /**
     * Sends the new status for the match id on the IO scheduler and handles the reply on the main
     * thread; data and userId are only used to open the chat after a successful accept.
     */
    fun changeGameStatus(data: DataX,id: String,status:String,userId:String){
        Network.peipeiAuthApi.changeMatchStatus(id,status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable> {
                    // The BiConsumer gets either a response or an error, so each argument is
                    // checked for null on its own.
                    override fun accept(response: PeiPeiResourceApiResponse<Any>?, err: Throwable?) {
                        if (response!=null){
                            // A response with error set shows the server's message; otherwise a
                            // success toast is shown.
                            if (response.error){
                                ToastUtil.showToast(mContext, response.message)
                            }else{
                                ToastUtil.showToast(mContext, "成功")
                                // Only an accepted match opens the chat and sends the card.
                                if (status != "accept") return
                                // Opens the chat with the proposer's id and the whole item as JSON
                                // under "GameCard".
                                val intent = Intent(mContext, ChatTestLayoutActivity::class.java)
                                // The chat screen gets the requester's id and the whole item as
                                // JSON under "GameCard".
                                intent.putExtra("userId", userId)
                                intent.putExtra("GameCard", Gson().toJson(data))
                                mContext.startActivity(intent)
                            }
                        }
                        // Network and HTTP failures arrive here with a null response and are
                        // turned into a readable message.
                        if (err!=null){
                            ToastUtil.showToast(mContext, HttpExceptionMessageBodyUtil.getErrorMessage(err))
                        }
                    }
                })
    }

}
