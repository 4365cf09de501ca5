/*
 * Click listener that ignores every click; SignUpActivity sets it on the other-method text.
 */
package privilin.com.peipei.ui.signUp

import android.view.View

object SignUpNoOpClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
    }
}
