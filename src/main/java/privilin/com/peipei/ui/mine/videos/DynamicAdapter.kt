/*
 * Binds moment entries (MomentBean) into rows of a MultiType list, showing either a video preview
 * or a nine-photo grid, the author's details and counts, and a horizontal strip of liker avatars.
 * Most taps go to the listener interfaces passed to the constructor. The star and gift buttons
 * instead change the bean and the row directly. The star handler adjusts like_count,
 * liker_profiles and liked in memory, then calls toggleLike to post the change in the background;
 * the gift button opens a GiftBottomSheetDialog through the shared FragmentManager and adds the
 * gift's reputation on success.
 */
package privilin.com.peipei.ui.mine.videos

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_other_moment.view.*

import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.model.wallet.Liker_profiles
import privilin.com.peipei.model.wallet.MomentBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog
import privilin.com.peipei.utils.RecyclerViewSpacesItemDecoration
import privilin.com.peipei.utils.SharedPreferenceUtils

class DynamicAdapter(
    var delegate: BGANinePhotoLayout.Delegate, var supportListener: SupportListener,
    var commentListener: CommentListener, var videoListener: VideoListener,
    var fragmentManager: FragmentManager,
    var onDelete:DeleteListener,var moreListener: MoreListener,
    var onStart: StartListener
) :
    ItemViewBinder<MomentBean, DynamicAdapter.ViewHolder>() {


    /**
     * Assigned in onCreateViewHolder from the parent view, so it is set before any bind; setData
     * uses it for Glide, the layout manager and reading the stored user.
     */
    lateinit var mContext: Context
    override fun onBindViewHolder(holder: ViewHolder, item: MomentBean) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        mContext = parent.context
        val root: View = inflater.inflate(R.layout.item_other_moment, parent, false)
        return ViewHolder(root)
    }

    interface DeleteListener{
        fun onDeleteClick(position: Int)
    }
    interface MoreListener{
        fun onMoreClick(position: Int)
    }
    interface SupportListener {
        fun onSuppoprtClick(position: Int, data: SendGiftBean,autherName:String)
    }

    interface CommentListener {
        fun onCommentClick(position: Int)
    }

    interface VideoListener {
        fun onVideoShow(position: Int, url: String, title: String)
    }
    interface StartListener {
        fun onStartClick(position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n", "CheckResult")
        fun setData(item: MomentBean) {
            // A fresh avatar adapter and layout manager are built on every bind, so a recycled
            // holder never keeps the previous item's liker strip.
            val adapter = TouxiangAdapter()
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            itemView.touxiang.layoutManager = manager

            // The adapter wraps item.liker_profiles itself, so the star handler's edits to that
            // list show up once notifyDataSetChanged runs.
            val mMultiTypeAdapter = MultiTypeAdapter(item.liker_profiles)

            mMultiTypeAdapter.register(Liker_profiles::class.java, adapter)

            itemView.touxiang.adapter = mMultiTypeAdapter

            // A null or empty play_url selects the photo branch, which shows the grid only when
            // imgs is non-empty and otherwise hides both media views. A non-empty play_url hides
            // the grid and loads the URL into fiv2.
            if (TextUtils.isEmpty(item.play_url)) {
                itemView.rl_vidio.visibility = View.GONE
                if (item.imgs != null && item.imgs.length > 0) {
                    itemView.npl_item_moment_photos.visibility = View.VISIBLE
                    itemView.npl_item_moment_photos.setDelegate(delegate)
                    // The cast needs images to be an ArrayList at runtime; any other List type
                    // throws ClassCastException here.
                    itemView.npl_item_moment_photos.setData(item.images as ArrayList<String>)
                } else {
                    itemView.npl_item_moment_photos.visibility = View.GONE
                }

            } else {
                itemView.npl_item_moment_photos.visibility = View.GONE
                itemView.rl_vidio.visibility = View.VISIBLE
                Glide.with(mContext).load(item.play_url).into(itemView.fiv2)
                // adapterPosition is read when the tap happens, so it reflects the row's current
                // place; the title argument is always the fixed text "title".
                itemView.rl_vidio.setOnClickListener {
                    if (!TextUtils.isEmpty(item.play_url)) {
                        videoListener.onVideoShow(adapterPosition, item.play_url, "title")
                    }
                }


            }
            itemView.icon_touxiang.setImageURI(item.avatar_url)
            itemView.liwu.text = item.reputation.toString()
            itemView.intro.text = item.content
            itemView.comment.text = item.comment_count.toString()
            itemView.support.text = item.like_count.toString()
            Log.e("okhttp", item.toString())
            itemView.time.text = item.created_at
            // The position is read at tap time, not captured at bind.
            itemView.more.setOnClickListener {
                moreListener.onMoreClick(position)
            }


            itemView.support.setOnClickListener {

            }
            itemView.comment.setOnClickListener {

                // Passes the moment's id rather than the row position, even though the parameter
                // is named position; the comment icon below does the same.
                commentListener.onCommentClick(item.id)

            }






            itemView.iv_comment.setOnClickListener {
                commentListener.onCommentClick(item.id)

            }
            // Updates the local state before the network call. Example: liked true with like_count
            // 5 gives 4 and removes the first liker entry whose user_id matches the stored user.
            // Liked false gives 6 and appends the stored user's profile.
            itemView.iv_star.setOnClickListener {
                val user = SharedPreferenceUtils.getUser("PREF_USER", mContext)
                if (item.liked) {
                    //dislike
                    item.like_count -= 1
                    if (item.liker_profiles != null && item.liker_profiles.size != 0){
                        for (i in 0 until item.liker_profiles.size) {
                            if (item.liker_profiles[i].user_id == user.user_id) {
                                item.liker_profiles.removeAt(i)
                                break
                            }
                        }
                    }

                } else {
                    item.like_count += 1
                    if (item.liker_profiles != null) {
                        item.liker_profiles.add(
                            Liker_profiles(
                                user!!.user_id,
                                user.nickname,
                                user.avatar_url
                            )
                        )
                    }
                }
                // Re-registering the same list and refreshing makes the avatar strip match the
                // edited list.
                mMultiTypeAdapter.setItems(item.liker_profiles)
                mMultiTypeAdapter.notifyDataSetChanged()
                itemView.support.text = item.like_count.toString()
                //点赞或取消点赞
                item.liked = !item.liked
                // The same request is sent for both liking and unliking; the local changes stay in
                // place whatever the response is.
                toggleLike(item.id.toString())
            }



            itemView.name.text = item.nickname
            itemView.user_level.text = "LV" + item.reputation_level
            itemView.location.text = item.location
            itemView.time.text = item.created_at
            itemView.user_time.text = item.created_at

            itemView.cb_follow.visibility = View.GONE


            itemView.iv_gift.setOnClickListener {
                // The "moment" type and the id identify what the gift is sent to; the dialog is
                // created anew on each tap.
                val dialog = GiftBottomSheetDialog.newInstance("moment", item.id.toString())
                dialog.setListenr(object : GiftBottomSheetDialog.onSuccess {
                    override fun afterSuccessSend(data: SendGiftBean) {

                        supportListener.onSuppoprtClick(adapterPosition, data,item.nickname)
                        dialog.dismiss()
                        // Example: reputation 12 plus a gift reputation of 3 gives 15, which is
                        // shown immediately without a rebind.
                        item.reputation = item.reputation + data.reputation.toInt()

                        itemView.liwu.text = item.reputation.toString()

                    }
                })
                dialog.show(fragmentManager, "missile")


            }

            // Spacing values handed to the decoration for the avatar strip.
            val maps = HashMap<String, Int>()
            maps.put("left_decoration", 10)

            // A recycled holder keeps the decoration it got on its first bind.
            if (itemView.touxiang.itemDecorationCount == 0) {
                itemView.touxiang.addItemDecoration(RecyclerViewSpacesItemDecoration(maps))
            }
        }
    }

    /**
     * Posts the star toggle on the io scheduler and observes on the main thread; both the result
     * and any error are ignored, and the subscription is not stored, so it cannot be cancelled
     * when the row is recycled.
     */
    fun toggleLike(id: String) {
        Network.getPeipeiAuthApi().postStarMoments(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ _, _ -> })
    }

}
