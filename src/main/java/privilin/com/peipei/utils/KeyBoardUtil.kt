package privilin.com.peipei.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows the soft keyboard for the view that has the focus (or the window's content). */
fun openSoftInput(activity: Activity) {
    val view: View = activity.currentFocus ?: activity.window.decorView
    view.requestFocus()
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** Hides the soft keyboard of the activity's window. */
fun hideSoftInput(activity: Activity) {
    val view: View = activity.currentFocus ?: activity.window.decorView
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
