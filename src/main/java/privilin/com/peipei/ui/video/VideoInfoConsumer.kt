/*
 * Handles a video-info response or error, acting on whichever argument is non-null. On success it
 * copies the video's counts, author, title, URLs, vod id and like state into the hosting activity
 * and its views, then calls getVodAuth. On error it toasts the message and closes the activity.
 * The autherName set here is later read by GiftSendListener for the gift banner.
 */
package privilin.com.peipei.ui.video

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.common.utils.ToastUtil
import io.reactivex.functions.BiConsumer
import privilin.com.peipei.R
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.VideoInfo
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

class VideoInfoConsumer(private val activity: NewAliVideoPlaerActivity) : BiConsumer<PeiPeiResourceApiResponse<VideoInfo>?, Throwable?> {
    override fun accept(t1: PeiPeiResourceApiResponse<VideoInfo>?, t2: Throwable?) {
        if (t1 != null) {
            activity.sdv_avatar.setImageURI(t1.data.user_profile_simple.avatar_url)
            activity.tv_message.setText(t1.data.comment_count.toString())
            activity.tv_star.setText(t1.data.like_count.toString())
            activity.tv_share.setText(t1.data.forward_count.toString())
            activity.tv_gift.setText(t1.data.reputation.toString())//礼物按钮显示礼物人气值
            activity.userId = t1.data.user_profile_simple.user_id.toString()
            activity.autherName = t1.data.user_profile_simple.nickname
            activity.tv_title.setText(t1.data.title)
            activity.tv_user.setText(t1.data.user_profile_simple.nickname)
            // Only the first bullet-screen comment is shown, as @nickname:content. When there are
            // none, tv_at_content keeps its current visibility.
            if (t1.data.bullet_screen_comments != null && t1.data.bullet_screen_comments.size > 0) {
                activity.findViewById<TextView>(R.id.tv_at_content).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_at_content).text = "@" + t1.data.bullet_screen_comments[0].comment_author_profile.nickname + ":" + t1.data.bullet_screen_comments[0].content
            }
            activity.play_url = t1.data.play_url
            activity.title = t1.data.title
            activity.cover = t1.data.cover_url
            // Both like states start from the server value. originLikeState keeps that value while
            // currentLikeState may change later.
            activity.originLikeState = t1.data.liked
            activity.currentLikeState = t1.data.liked
            // The star background follows the like state: the selected drawable when liked, the
            // white star otherwise.
            if (activity.currentLikeState) {
                activity.findViewById<ImageView>(R.id.iv_star).background = (activity.resources.getDrawable(R.drawable.tiktok_star_selected))
            } else {
                activity.findViewById<ImageView>(R.id.iv_star).background = (activity.resources.getDrawable(R.drawable.icon_white_star))
            }
            // mVodId is assigned first because getVodAuth is called with it on the next step.
            activity.mVodId = t1.data.vod_id
            activity.currentLikeCount = t1.data.like_count


            activity.getVodAuth(activity.mVodId)
        }
        if (t2 != null) {
            // The parsed error message is toasted, and the activity finishes 1000 ms later.
            ToastUtil.showToast(activity, HttpExceptionMessageBodyUtil.getErrorMessage(t2))
            Handler().postDelayed({
                activity.finish()
            }, 1000)
        }
    }

}
