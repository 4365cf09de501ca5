// Stand-in for Anko's anko-sdk27-coroutines listener extension onCheckedChange (Anko is not served by
// any registry): registers the handler as the button's OnCheckedChangeListener; the handler runs on
// the thread that changes the state (the main thread).
package org.jetbrains.anko.sdk27.coroutines

import android.widget.CompoundButton

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
