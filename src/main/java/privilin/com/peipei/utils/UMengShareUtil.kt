/*
 * Three public entry points each pick a fixed description and pass a title, an optional link and
 * an optional thumbnail to one private share method. That method wraps them in a UMWeb card,
 * starts a ShareAction for the chosen platform and turns the listener's result, error and cancel
 * callbacks into toasts.
 */
package privilin.com.peipei.utils

import android.app.Activity
import android.widget.Toast

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/** Shares a link card to WeChat, Moments, QQ, Weibo or QZone through Umeng, and toasts the outcome. */
object UMengShareUtil {

    /** [platform]: 0 WeChat, 1 WeChat Moments, 2 QQ, 3 Weibo, 4 QZone. */
    @JvmStatic
    fun shareVideo(activity: Activity, url: String?, thumb: String?, title: String?, platform: Int) {
        // Any number outside 0..3 falls to QZone, not only 4; for example, -1 or 7 also shares to
        // QZone.
        val media = when (platform) {
            0 -> SHARE_MEDIA.WEIXIN
            1 -> SHARE_MEDIA.WEIXIN_CIRCLE
            2 -> SHARE_MEDIA.QQ
            3 -> SHARE_MEDIA.SINA
            else -> SHARE_MEDIA.QZONE
        }
        share(activity, media, url, title, "来陪陪看看这个视频", thumb)
    }

    @JvmStatic
    fun shareUser(activity: Activity, url: String?, title: String?, media: SHARE_MEDIA) {
        share(activity, media, url, title, "来陪陪和TA一起玩", null)
    }

    @JvmStatic
    fun shareGameCard(activity: Activity, game: String?, server: String?, thumb: String?, media: SHARE_MEDIA) {
        // Game cards carry no link. The title joins the two names and trims the gap, so game
        // "Chess" with a null server gives "Chess", and two nulls give "".
        share(activity, media, null, "${game.orEmpty()} ${server.orEmpty()}".trim(), "来陪陪一起开黑", thumb)
    }

    private fun share(activity: Activity, media: SHARE_MEDIA, url: String?, title: String?, description: String, thumb: String?) {
        // A null link or title becomes empty text, so UMWeb is never given null.
        val web = UMWeb(url ?: "")
        web.setTitle(title ?: "")
        web.setDescription(description)
        // The thumbnail is set only for non-empty text, so user cards, which pass null, go out
        // without one.
        if (!thumb.isNullOrEmpty()) web.setThumb(UMImage(activity, thumb))
        ShareAction(activity).setPlatform(media).withMedia(web).setCallback(object : UMShareListener {
            // Starting a share shows nothing; only the end states are toasted.
            override fun onStart(platform: SHARE_MEDIA) {}
            override fun onResult(platform: SHARE_MEDIA) = toast(activity, "分享成功")
            override fun onError(platform: SHARE_MEDIA, t: Throwable) = toast(activity, "分享失败")
            override fun onCancel(platform: SHARE_MEDIA) = toast(activity, "分享取消")
        }).share()
    }

    private fun toast(activity: Activity, text: String) {
        // The toast is posted to the UI thread, whichever thread the listener is called on.
        activity.runOnUiThread { Toast.makeText(activity, text, Toast.LENGTH_SHORT).show() }
    }
}
