/*
 * Closes the custom picker when its finish text is clicked, after making it return the selected
 * data.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.view.View

class CustomLayoutClickListener(val listener: CustomLayoutListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.activity.pvCustomOptions.returnData()
        listener.activity.pvCustomOptions.dismiss()
    }

}
