/*
 * After GiftBottomSheetDialog reports a sent gift, fills the activity's csl_send_gift banner with
 * the sender avatar, author name, gift image and counts. It then slides the banner in, and a
 * delayed task slides it back out.
 */
package privilin.com.peipei.ui.video

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog
import privilin.com.peipei.utils.SharedPreferenceUtils

class GiftSendListener(private val listener: GiftButtonClickListener) : GiftBottomSheetDialog.onSuccess {
    override fun afterSuccessSend(data: SendGiftBean) {
        listener.activity.csl_send_gift.visibility = View.VISIBLE
        // Only the second component of the stored user is used, as the sender's avatar URI.
        val (_, sender) = SharedPreferenceUtils.getUser("PREF_USER", listener.activity)
        listener.activity.name.text = "@" + listener.activity.autherName
        listener.activity.sdv_sender.setImageURI(sender)
        listener.activity.sdv_gift.setImageURI(data.img)
        listener.activity.reputation.text = "人气+" + data.reputation
        listener.activity.point.text = "扣分+" + data.points
        listener.activity.count.text = "x" + data.count
        // Slides the banner in from 1000 px left of its resting place over one second.
        val animator = ObjectAnimator.ofFloat(listener.activity.csl_send_gift, "translationX", (-1000f), 0f)
        animator.duration = 1000
        animator.start()

        // After 2500 ms, which is 1.5 s after the slide-in ends, the banner slides back to -1000
        // over one second and stays VISIBLE.
        Handler().postDelayed({
            val animator = ObjectAnimator.ofFloat(listener.activity.csl_send_gift, "translationX", 0f, (-1000f))
            animator.duration = 1000
            animator.start()
        }, 2500)
    }
}
