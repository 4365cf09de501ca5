/*
 * Singleton snapshot listener; the bitmap and its size are received and discarded.
 */
package privilin.com.peipei.ui.video

import android.graphics.Bitmap
import com.aliyun.player.IPlayer

object SnapShotListener : IPlayer.OnSnapShotListener {
    override fun onSnapShot(bm: Bitmap?, width: Int, height: Int) {

    }
}
