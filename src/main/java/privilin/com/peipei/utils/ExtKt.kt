/*
 * Top-level Android helpers for logging, toasts, today's date and null-or-empty text on TextViews,
 * exposed to Java under the ExtKt class name.
 */
@file:JvmName("ExtKt")

package privilin.com.peipei.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date

fun loge(content: String?) = loge("MSH", content)

fun loge(tag: String, content: String?) {
    // A null content logs the tag as the message.
    Log.e(tag, content ?: tag)
}

fun Fragment.showToast(content: String) = Toast.makeText(activity,content, Toast.LENGTH_SHORT).show()

fun Context.showToast(content: String) = Toast.makeText(this,content, Toast.LENGTH_SHORT).show()

fun Activity.showToast(content: String) = Toast.makeText(this,content, Toast.LENGTH_SHORT).show()


fun formatCurrentDate(): String {
    // The pattern gives year-month-day with a zero-padded month and day, in the device's default
    // time zone.
    val formatter = SimpleDateFormat("yyyy-MM-dd")
    val currentDate = Date()
    return formatter.format(currentDate)
}


fun Activity.setText(content: String?, view: TextView) {
    // Null and empty strings both hide the view instead of showing blank text.
    if (TextUtils.isEmpty(content)) {
        view.visibility = View.GONE
    } else {
        view.visibility = View.VISIBLE
        view.text = content
    }
}


fun Activity.getNullText(content: String?):String {
    if (TextUtils.isEmpty(content)) {
        return ""
    } else {
        // Reached only when content is non-null and non-empty, because isEmpty returns true for
        // null.
        return content!!
    }
}

fun Fragment.setText(content: String?, view: TextView) {
    if (TextUtils.isEmpty(content)) {
        view.visibility = View.GONE
    } else {
        view.visibility = View.VISIBLE
        view.text = content
    }
}

fun Fragment.setText(content: String?, view: TextView, show :Boolean) {
    if (TextUtils.isEmpty(content)) {
        // With show true, an empty value leaves the view's visibility and its old text unchanged.
        if(!show){
            view.visibility = View.GONE
        }
    } else {
        view.visibility = View.VISIBLE
        view.text = content
    }
}

fun Activity.showView(view: View) {
    view.visibility = View.VISIBLE
}

fun Activity.hideView(view: View) {
    view.visibility = View.GONE
}

fun Activity.getText(text : String?) : String{
    // Returns the text unchanged unless it is null or empty, and both of those give an empty
    // string.
    if(text== null){
        return ""
    }
    if(TextUtils.isEmpty(text)){
        return ""
    }else{
        return text
    }
}

fun Fragment.getText(text : String?) : String{
    if(text== null){
        return ""
    }
    if(TextUtils.isEmpty(text)){
        return ""
    }else{
        return text
    }
}
