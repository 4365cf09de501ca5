/*
 * Binds a list row, keyed by a list of image address strings, to a banner and a follow checkbox.
 * The banner loads the images through FrescoImageLoader, shows a circle indicator on the right and
 * starts on each bind. Toggling the checkbox only swaps its label and text color through
 * changeText. mContext is taken from the parent in onCreateViewHolder before any bind reads it.
 */
package privilin.com.peipei.ui.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.BannerConfig
import kotlinx.android.synthetic.main.item_myinfo.view.*
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.utils.FrescoImageLoader

class MyInfoAdapter : ItemViewBinder<List<String>,MyInfoAdapter.ViewHolder>(){

    lateinit var mContext: Context

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun setData(data: List<String>){

            // Every bind sets this row's images and starts the banner, which builds its pages.
            itemView.banner_video.setImageLoader(FrescoImageLoader())

            // An empty list gives a banner with no images. The images and style must be set before
            // start, which builds the pages.
            itemView.banner_video.setImages(data)
            itemView.banner_video.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)

            itemView.banner_video.setIndicatorGravity(BannerConfig.RIGHT)

            itemView.banner_video.start()


            // Setting this on every bind replaces the listener from an earlier bind of the same
            // holder. Only the label changes, and no request is sent.
            itemView.cb_follow.setOnCheckedChangeListener { buttonView, isChecked ->  changeText(isChecked) }

            itemView.sdv_avatar.setOnClickListener {  }



        }

        /**
         * Checked shows a white followed label, and unchecked shows the theme color with the
         * follow label.
         */
        fun changeText(isChecked: Boolean){
            if(isChecked){
                itemView.cb_follow.setTextColor(mContext.resources.getColor(R.color.white))
                itemView.cb_follow.text = "已关注"
            }else {
                itemView.cb_follow.setTextColor(mContext.resources.getColor(R.color.theme_text_color))
                itemView.cb_follow.text = "关注"
            }
        }

    }


    override fun onBindViewHolder(holder: ViewHolder, item: List<String>) {
        holder?.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        // Saved for changeText's color lookups.
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_myinfo,parent,false))
    }

}
