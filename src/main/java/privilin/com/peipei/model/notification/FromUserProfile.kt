/*
 * User identity embedded in Data as sender and in DataX as proposer.
 */
package privilin.com.peipei.model.notification

data class FromUserProfile(
    val alias: String,
    val avatar_url: String,
    val nickname: String,
    val signature: String,
    val user_id: Int
)
