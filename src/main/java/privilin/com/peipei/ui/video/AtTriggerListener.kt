/*
 * Answers ImpeccableAtTextWatcher's at-trigger callback with an empty body, so nothing happens.
 */
package privilin.com.peipei.ui.video

import privilin.com.peipei.utils.ImpeccableAtTextWatcher

class AtTriggerListener : ImpeccableAtTextWatcher.AtListener {
    override fun triggerAt() {

    }
}
