package privilin.com.peipei.utils

import android.content.Context

/**
 * Reads the framework's internal status_bar_height dimen by reflection and returns 0 if any step
 * throws.
 */
fun getStatusBarHeight(context: Context): Int {

    var height = 0

    try {

        // 不用导入包
        val c = Class.forName("com.android.internal.R\$dimen")
        val obj = c.newInstance()
        val field = c.getField("status_bar_height")
        val x = Integer.parseInt(field[obj].toString())
        // 状态栏高度
        height = context.resources.getDimensionPixelSize(x)

    } catch (e1: Exception) {
        e1.printStackTrace()

    }

    return height
}
