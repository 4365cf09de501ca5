/*
 * Empty view model that SearchContentFragment obtains scoped to itself.
 */
package privilin.com.peipei.ui.search

import androidx.lifecycle.ViewModel

class SearchContentViewModel : ViewModel() {

}
