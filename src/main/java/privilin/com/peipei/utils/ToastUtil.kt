/*
 * Shows a short toast on the given context; Java calls it statically.
 */
package privilin.com.peipei.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    /** A short toast. */
    @JvmStatic
    fun show(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
