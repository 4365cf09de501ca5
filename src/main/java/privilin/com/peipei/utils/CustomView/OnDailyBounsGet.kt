/*
 * Declares a callback that receives a points value as a string.
 */
package privilin.com.peipei.utils.CustomView

interface OnDailyBounsGet{

    fun onDailyBounsGet(point: String)
}
