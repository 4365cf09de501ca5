/*
 * When the custom picker layout is built, gives its finish text a click listener that returns the
 * picker's data and then dismisses it.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener

import privilin.com.peipei.R

class CustomLayoutListener(val activity: UpLoadVideoActivity2) : CustomListener {
    override fun customLayout(v: View?) {
        val tvSubmit = v!!.findViewById<TextView>(R.id.tv_finish)
        tvSubmit.setOnClickListener(CustomLayoutClickListener(this))
    }

}
