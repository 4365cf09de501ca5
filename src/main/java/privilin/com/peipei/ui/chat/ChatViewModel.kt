/*
 * Declares a ViewModel for the chat screen that holds no state and has no methods.
 */
package privilin.com.peipei.ui.chat

import androidx.lifecycle.ViewModel

class ChatViewModel : ViewModel()
