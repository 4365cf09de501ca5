package privilin.com.peipei.model.abuse

import android.net.Uri

/**
 * A picture picked for a report, shown as a cell before it is uploaded.
 */
data class Pic(val uri: Uri?)
