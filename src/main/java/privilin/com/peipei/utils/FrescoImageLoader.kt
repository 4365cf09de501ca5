package privilin.com.peipei.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.youth.banner.loader.ImageLoader

/**
 * The Banner's image loader: each page is a Fresco SimpleDraweeView showing the url it is given.
 */
class FrescoImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        (imageView as? SimpleDraweeView)?.setImageURI(Uri.parse(path?.toString() ?: ""))
    }

    override fun createImageView(context: Context?): ImageView = SimpleDraweeView(context)
}
