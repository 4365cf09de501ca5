/*
 * Callback without arguments for a contact long press; ContactAdapter holds one in mCallBack.
 */
package privilin.com.peipei.ui.contact

interface OnContactLongclickLIstener {
    fun onLongClick()
}
