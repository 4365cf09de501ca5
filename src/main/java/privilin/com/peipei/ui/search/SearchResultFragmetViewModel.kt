/*
 * Declares a ViewModel subclass that has no state or methods of its own.
 */
package privilin.com.peipei.ui.search

import androidx.lifecycle.ViewModel

class SearchResultFragmetViewModel : ViewModel()
