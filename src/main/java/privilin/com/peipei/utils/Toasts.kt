package privilin.com.peipei.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/** A short toast; nothing when the fragment is no longer attached. */
fun showToast(fragment: Fragment, content: String) {
    fragment.context?.let { showToast(it, content) }
}

/** A short toast. */
fun showToast(context: Context, content: String) {
    Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
}
