/*
 * Declares a ViewModel with no fields or methods of its own.
 */
package privilin.com.peipei.ui.video

import androidx.lifecycle.ViewModel

class VideoViewModel:ViewModel() {

}
