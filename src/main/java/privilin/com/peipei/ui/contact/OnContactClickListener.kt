/*
 * Callback for a contact row tap, receiving the row's position and its Data.
 */
package privilin.com.peipei.ui.contact

import privilin.com.peipei.model.contact.Data

interface OnContactClickListener {
    fun onClick(position: Int,bean:Data)
}
