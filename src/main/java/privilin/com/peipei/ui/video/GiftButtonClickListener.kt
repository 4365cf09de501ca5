/*
 * Opens the gift bottom sheet for the activity's current video on click, with a GiftSendListener
 * built from this listener handling sends.
 */
package privilin.com.peipei.ui.video

import android.view.View

import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog

class GiftButtonClickListener(val activity: NewAliVideoPlaerActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        GiftBottomSheetDialog.newInstance("video",activity.mVidId).apply {
            setListenr(GiftSendListener(this@GiftButtonClickListener))
            show(this@GiftButtonClickListener.activity.supportFragmentManager, "missile")
        }
    }

}
