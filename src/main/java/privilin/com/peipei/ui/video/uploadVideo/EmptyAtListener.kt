/*
 * At-mention listener that does nothing when a mention is triggered.
 */
package privilin.com.peipei.ui.video.uploadVideo

import privilin.com.peipei.utils.ImpeccableAtTextWatcher

class EmptyAtListener : ImpeccableAtTextWatcher.AtListener {
    override fun triggerAt() {

    }

}
