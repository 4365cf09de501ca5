/*
 * Immutable chat user profile: avatar, nickname, username, with ctime and mtime kept as Strings.
 */
package privilin.com.peipei.model.chat

data class ChatUserProfile (

        val avatar: String,
        val ctime: String,
        val mtime: String,
        val nickname: String,
        val username: String
)
