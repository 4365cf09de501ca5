/*
 * Video record used by Latest; VideoX has identical fields, yet the two types never compare equal.
 */
package privilin.com.peipei.model.home

data class Video(
    val cover_image_id: String,
    val cover_url: String,
    val created_at: String,
    val id: Int,
    val play_count: Int,
    val reputation: Int,
    val title: String,
    val updated_at: String,
    val user_id: Int,
    val vod_id: String
)
