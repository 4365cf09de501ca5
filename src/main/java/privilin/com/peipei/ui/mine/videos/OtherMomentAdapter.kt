/*
 * Binds each OtherMomentBean into an item_other_moment row of a MultiType list, showing the
 * author, text, photo grid, counters and a horizontal strip of liker avatars that is fed by its
 * own nested MultiTypeAdapter with TouxiangAdapter. The ViewHolder writes each user action into
 * the bound bean first, so a later rebind of the same bean redraws the changed state. It then
 * sends a request through Network on an io thread and observes the result on the main thread.
 * Deletion, gifts, comments and video taps are passed to the host through OhterAdapterListener.
 * The shared Context is captured in onCreateViewHolder, so binding relies on RecyclerView creating
 * a holder before it binds one.
 */
package privilin.com.peipei.ui.mine.videos

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_other_moment.view.*

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.model.wallet.Liker_profiles
import privilin.com.peipei.model.wallet.OtherMomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog
import privilin.com.peipei.utils.RecyclerViewSpacesItemDecoration
import privilin.com.peipei.utils.SharedPreferenceUtils

/**
 * delegate handles taps inside the nine-photo grid, otherListener receives actions that concern
 * the list owned by the host, and fragmentManager hosts the gift bottom sheet.
 */
class OtherMomentAdapter(var delegate: BGANinePhotoLayout.Delegate,var otherListener:OhterAdapterListener,var fragmentManager: FragmentManager):
        ItemViewBinder<OtherMomentBean,OtherMomentAdapter.ViewHolder>(){

    /**
     * Reassigned from the parent on every onCreateViewHolder call and read by the click handlers
     * for dialogs, activity starts and colours.
     */
    lateinit var mContext: Context
    var originLikeState=false
    var currentLikeCount:Int=-1
    var currentPosition=0
    override fun onBindViewHolder(holder: ViewHolder,item:OtherMomentBean) {
        holder.setData(item)
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext=parent.context
        val view=inflater.inflate(R.layout.item_other_moment,parent,false)
        return ViewHolder(view)
    }

    /**
     * Callbacks to the screen that owns the list data; the positions passed in are adapter
     * positions read from the holder at the moment of the tap.
     */
    interface OhterAdapterListener{
        fun onGuanZhuClick(position:Int)
        fun onDeleteClick(position: Int)
        fun onSuppoprtClick(position:Int, data: SendGiftBean, authername: String)
        fun onCommentClick(id:Int)
        fun onVideoShow(position: Int,url:String, title:String)
    }
    inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

        /**
         * Rebuilds the whole row from item on every bind and replaces each listener, so a recycled
         * holder acts on the bean it was last bound to.
         */
        fun setData(item:OtherMomentBean){

            // Seeds the display counter from the server like count only while isCalculated is
            // false.
            if (!item.isCalculated){
                item.currentCount=item.like_count
                item.isCurrentCheck=item.liked
                item.isCurrentCheck=true
            }
            // 创建默认的线性 LayoutManager
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            itemView.touxiang.layoutManager = linearLayoutManager
            // A fresh nested adapter is made on every bind, so the avatar strip starts from
            // item.liker_profiles as it is now, including edits made earlier by the like button.
            val adapter = TouxiangAdapter()
            var items: List<Liker_profiles> = item.liker_profiles
            var mMultiTypeAdapter = MultiTypeAdapter(items)
            mMultiTypeAdapter.register(Liker_profiles::class.java, adapter)
            itemView.touxiang.adapter=mMultiTypeAdapter
            // This row always hides the video area and shows the photo grid; the cast throws if
            // the bean holds a List that is not an ArrayList.
            itemView.rl_vidio.setVisibility(View.GONE)
            itemView.npl_item_moment_photos.setVisibility(View.VISIBLE)
            itemView.npl_item_moment_photos.setDelegate(delegate)
            itemView.npl_item_moment_photos.setData(item.images as ArrayList<String>)
            itemView.icon_touxiang.setImageURI(item.avatar_url)
            itemView.icon_touxiang.setOnClickListener{//进入用户页面
                val intent=Intent(mContext, OtherUserProfileActivity::class.java)
                // The profile screen receives the author's id as a string under the USERID extra.
                intent.putExtra("USERID",item.user_id.toString())
                mContext.startActivity(intent)
            }
            itemView.name.setText(item.nickname)
            itemView.user_level.setText("LV"+item.reputation_level)
            itemView.location.setText(item.location)
            itemView.time.setText(item.created_at)
            itemView.user_time.setText(item.created_at)
            // The old listener is detached before setChecked so that restoring the saved follow
            // state does not send follow or unfollow requests for a recycled row.
            itemView.cb_follow.setOnCheckedChangeListener(null)
            // is_followed equal to 1 shows the followed label; any other value shows the
            // unfollowed one.
            if(item.is_followed==1){
                itemView.cb_follow.setChecked(true)
                itemView.cb_follow.setText("互关")
                itemView.cb_follow.setTextColor(mContext.getResources().getColor(R.color.white))
            }else{
                itemView.cb_follow.setChecked(false)
                itemView.cb_follow.setText("关注")
            }

            itemView.intro.setText(item.content)
            itemView.comment.setText(item.comment_count.toString())
            itemView.support.setText(item.currentCount.toString())
            itemView.liwu.setText(item.moment_reputation.toString())
            itemView.time.setText(item.created_at)

            //点赞
            itemView.iv_star.setOnClickListener {
                // The current user is read from preferences again on each click.
                val user = SharedPreferenceUtils.getUser("PREF_USER",mContext)
                // The bean's liked flag decides the direction. When it is true, like_count drops
                // and the first liker whose user_id matches the current user is removed. Otherwise
                // the count rises and a Liker_profiles built from the stored user is appended.
                // Example: like_count 5 with liked false becomes 6, with one more avatar at the
                // end.
                if (item.liked){
                    item.like_count--
                    if (item.liker_profiles != null&&item.liker_profiles.size!=0) {
                        val size=item.liker_profiles.size
                        for (i in 0 until size) {
                            val liker=item.liker_profiles.get(i)
                            if (liker.user_id == user.user_id) {
                                item.liker_profiles.removeAt(i)
                                break
                            }
                        }
                    }
                }else{
                    item.like_count++
                    if(item.liker_profiles != null) {
                        item.liker_profiles.add(Liker_profiles(user.user_id, user.nickname,user.avatar_url))
                    }
                }
                // The lambda captured mMultiTypeAdapter, so the avatar strip refreshes in place
                // without rebinding the row.
                items=item.liker_profiles
                mMultiTypeAdapter.setItems(items)
                mMultiTypeAdapter.notifyDataSetChanged()
                itemView.support.setText(item.like_count.toString())
                // The flag flips after the screen is updated and before the request is sent, and
                // nothing in toggleLike restores it.
                item.liked=!item.liked
                toggleLike(item.id.toString())

            }
            // The author check compares the string forms of the stored user's id and the moment's
            // user_id. It hides the follow button here and chooses delete over report in the more
            // menu.
            val user=SharedPreferenceUtils.getUser("PREF_USER",mContext)
            if(TextUtils.equals(user.user_id.toString(),item.user_id.toString())){
                itemView.cb_follow.setVisibility(View.INVISIBLE)
            }else{
                itemView.cb_follow.setVisibility(View.VISIBLE)
            }
            //关注
            itemView.cb_follow.setOnCheckedChangeListener ({ buttonView, isChecked ->
                if (isChecked) {
                    itemView.cb_follow.setTextColor(mContext.getResources().getColor(R.color.white))
                    itemView.cb_follow.setText("互关")
                    follow(item.user_id.toString())
                    item.is_followed=1//把是否关注的的状态赋值给item 记录每个位置的状态
                } else {
                    itemView.cb_follow.setTextColor(mContext.getResources().getColor(R.color.theme_text_color))
                    itemView.cb_follow.setText("关注")
                    unFollow(item.user_id.toString())
                    item.is_followed=0
                }
            })

            itemView.more.setOnClickListener{//判断是否是作者自己
                // Each menu offers a single entry: report for other users' moments, delete for the
                // author's own.
                val reportChoices = arrayOf<CharSequence>("举报")
                val deleteChoices = arrayOf<CharSequence>("删除")
                var builder:AlertDialog.Builder
                if(TextUtils.equals(user.user_id.toString(),item.user_id.toString())){
                    builder= AlertDialog.Builder(mContext).setItems(deleteChoices) { dialog, which ->
                        val position = adapterPosition
                        Network.getPeipeiAuthApi().deleteMoments(item.id)//删除个人主页动态
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(BiConsumer { response: PeiPeiResourceApiResponse<Any>?, throwable: Throwable? ->
                                    if(response!=null){
                                        // Removal is reported only when a response arrives; a
                                        // failed request leaves the item in place. The position is
                                        // read at click time: a reload before the answer leaves
                                        // the holder without one.
                                        otherListener.onDeleteClick(position)
                                    }
                                })
                    }

                }else{
                    // For non-authors, the report entry opens AbuseTypeActivity with the kind
                    // "moment" and the moment id as a string.
                    builder = AlertDialog.Builder(mContext).setItems(reportChoices) { dialog, which ->
                        val intent=Intent(mContext, AbuseTypeActivity::class.java)
                        intent.putExtra("ABUSE_FOR_WHAT","moment")
                        intent.putExtra("ABUSE_FOR_WHAT_ID",item.id.toString())
                        mContext.startActivity(intent)
                    }

                }
                // The dialog is built fresh on every tap of the more button.
                val choicesDialog = builder.create()
                choicesDialog.show()
            }
            itemView.comment.setOnClickListener({  otherListener.onCommentClick(item.id)  })
            itemView.iv_comment.setOnClickListener({  otherListener.onCommentClick(item.id)  })
            Glide.with(mContext).load(item.play_url).into(itemView.fiv2)
            // Reports the holder's current position and play_url with the fixed title "title".
            itemView.rl_vidio.setOnClickListener{
                otherListener.onVideoShow(adapterPosition,item.play_url,"title")
            }
            itemView.iv_gift.setOnClickListener{

                // The sheet is created on every tap, with the target type "moment" and the moment
                // id.
                var giftChoicesDialog= GiftBottomSheetDialog.newInstance("moment",item.id.toString())//新建礼物的实例，参数是要为谁赠送礼物
                giftChoicesDialog.setListenr(object :GiftBottomSheetDialog.onSuccess{
                    override fun afterSuccessSend(data: SendGiftBean) {
                        //传值给个人主页，动态界面
                        otherListener.onSuppoprtClick(adapterPosition,data,item.nickname)
                        giftChoicesDialog.dismiss()
                        item.moment_reputation += data.reputation.toInt()
                        itemView.liwu.setText(item.moment_reputation.toString())

                    }

                })
                // "missile" is only the fragment tag the sheet is shown under.
                giftChoicesDialog.show(fragmentManager,"missile")
            }

            itemView.icon_user_level.setLevel(item.reputation_level)//设置等级

            //间隔
            val map: MutableMap<String, Int> = HashMap()
            map["left_decoration"] = 10

            // A recycled holder keeps the decoration it got on its first bind.
            if (itemView.touxiang.itemDecorationCount == 0) {
                itemView.touxiang.addItemDecoration(RecyclerViewSpacesItemDecoration(map))
            }
        }

    }

    /**
     * An empty id sends nothing. A failure only prints the stack trace, so the follow state
     * already shown and stored in the bean stays as it is.
     */
    fun follow(id:String){//点击后关注别人
        if(!TextUtils.isEmpty(id)){
            Network
                    .getPeipeiAuthApi()
                    .followUsers(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer { response: PeiPeiResourceApiResponse<Any>?, throwable: Throwable? ->
                        if(throwable!=null){
                            throwable.printStackTrace()
                        }
                    })
        }
    }

    /**
     * Mirrors follow: an empty id is skipped, and errors are only printed, without undoing the
     * unfollowed state already shown.
     */
    fun unFollow(id:String){//点击后取消关注他人接口
        if(!TextUtils.isEmpty(id)){
            Network
                    .getPeipeiAuthApi()
                    .cancelFollow(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BiConsumer {response: PeiPeiResourceApiResponse<Any>?, throwable: Throwable? ->
                        if(throwable!=null){
                            throwable.printStackTrace()
                        }
                    })
        }
    }


    /**
     * The same postStarMoments call is sent for both directions of the like click, and the
     * response and any error are discarded.
     */
    fun toggleLike(id:String){
        Network.getPeipeiAuthApi()
                .postStarMoments(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer {response: PeiPeiResourceApiResponse<Any>?, throwable: Throwable? ->
                })
    }

}
