/*
 * Binds moment entries to feed rows that show either a video area or a nine-photo grid, never
 * both. A non-empty play_url selects the video branch; otherwise the image list decides whether
 * the grid is shown. Content text and creation time are then filled in for both branches. Clicks
 * on the video area and the more button are forwarded to listeners supplied at construction,
 * together with the row's position.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_dynamic2.view.*

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.wallet.MomentBean

/**
 * 用来显示动态（朋友圈动态）的adapter
 *
 */
class DynamicAdapter2(
    var delegate: BGANinePhotoLayout.Delegate,
    var supportListener: SupportListener,
    var commentListener: CommentListener,
    var videoListener: VideoListener,
    var onDelete: DeleteListener,
    var moreListener: MoreListener

) : ItemViewBinder<MomentBean, DynamicAdapter2.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder and later used by Glide in setData, so rows must be created
     * before any bind.
     */
    lateinit var mContext: Context


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        val view = inflater.inflate(R.layout.item_dynamic2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: MomentBean) {
        holder.run {
            setData(item)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: MomentBean) {
            // TextUtils.isEmpty treats both null and "" as empty, so either value falls through to
            // the photo branch.
            if(TextUtils.isEmpty(item.play_url)) {
                itemView.rl_vidio.visibility = View.GONE
                // A null or zero-length image list hides the grid, so an entry with neither video
                // nor images shows only its text and time.
                if(item.images!=null&&item.images.size>0) {
                    itemView.npl_item_moment_photos.visibility = View.VISIBLE
                    itemView.npl_item_moment_photos.setDelegate(delegate)

                    // The list must be an ArrayList at runtime, or this cast throws
                    // ClassCastException.
                    itemView.npl_item_moment_photos.data = item.images as ArrayList<String>?
                } else {
                    itemView.npl_item_moment_photos.visibility = View.GONE
                }
            }else{
                itemView.npl_item_moment_photos.visibility=View.GONE
                itemView.rl_vidio.visibility = View.VISIBLE
                Log.e("MSH",item.play_url)
                // Glide loads whatever play_url points to into fiv2, using the context captured
                // when the holder was created.
                Glide.with(mContext).load(item.play_url).into(itemView.fiv2)
                // Rebound on every bind. The URL is checked again at click time, and the handler
                // passes adapterPosition with the fixed string "title".
                itemView.rl_vidio.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if(!TextUtils.isEmpty(item.play_url))
                            videoListener.onVideoShow(adapterPosition, item.play_url, "title")
                    }
                })
            }

            // Set in both branches, so a recycled row never keeps the previous item's text or
            // time.
            itemView.intro.text = item.content
            itemView.time.text = item.created_at

            itemView.more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // This handler uses the holder's position, whereas the video handler uses
                    // adapterPosition.
                    moreListener.onMoreClick(position)
                }
            })

        }
    }

    interface SupportListener {
        fun onSuppoprtClick(position: Int)
    }

    interface CommentListener {
        fun onCommentClick(position: Int)
    }

    interface DeleteListener {
        fun onDeleteClick(position: Int)
    }

    /**
     * Through the guard in the video click handler, url is non-empty when the adapter calls this.
     */
    interface VideoListener {
        fun onVideoShow(position: Int, url: String, title: String)
    }

    interface MoreListener {
        fun onMoreClick(position: Int)
    }

}
