/*
 * Declares an empty dialog fragment with no view or behaviour of its own.
 */
package privilin.com.peipei.utils.CustomView

import androidx.fragment.app.DialogFragment

class ChoosePhotoDialog :DialogFragment()
