/*
 * Reads the system status bar height in pixels by reflecting on the internal dimension resource
 * class, and returns 0 if any step fails.
 */
package privilin.com.peipei.utils

import android.content.Context

fun getStatusBarHeight(context: Context): Int {

    var height = 0

    try {

        // 不用导入包
        val dimenClass = Class.forName("com.android.internal.R\$dimen")
        val dimens = dimenClass.newInstance()
        val field = dimenClass.getField("status_bar_height")
        val resourceId = Integer.parseInt(field[dimens].toString())
        // 状态栏高度
        height = context.resources.getDimensionPixelSize(resourceId)

    } catch (e: Exception) {
        e.printStackTrace()

    }

    return height
}
