/*
 * Holds the can_message, is_limited and no_disturb flags together as one immutable value.
 */
package privilin.com.peipei.model.chat

data class CanMessage (

        val can_message: Boolean,

        val is_limited: Boolean,
        val no_disturb: Boolean
)
