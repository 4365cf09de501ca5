/*
 * Holds one video's profile: cover and play URLs, counts, status, owner id and timestamp strings,
 * with property names kept in snake_case; implementing Serializable lets whole instances go
 * through Java object serialization.
 */
package privilin.com.peipei.model.video

import java.io.Serializable

data class VideoProfileBean(
    val cover_image_id: String,
    val cover_url: String,
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val play_count: Int,
    val reputation: Int,
    val status: Int,
    val title: String,
    val updated_at: String,
    val user_id: Int,
    val viewer_group: Int,
    val vod_id: String,
    val weight: Int,
    val play_url:String
):Serializable
