/*
 * An empty ViewModel with no state, which UserVideoFragment obtains through ViewModelProviders.
 */
package privilin.com.peipei.ui.mine.videos

import androidx.lifecycle.ViewModel

class UserVideoViewModel : ViewModel()
