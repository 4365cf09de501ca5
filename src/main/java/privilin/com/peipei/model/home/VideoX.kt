/*
 * Video record used by Trending, field for field like Video but a separate type, so neither list
 * accepts the other.
 */
package privilin.com.peipei.model.home

data class VideoX(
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
