/*
 * One notification record: sender id with embedded FromUserProfile, recipient id, type, content,
 * timestamps and the linked Video.
 */
package privilin.com.peipei.model.notification

import privilin.com.peipei.model.home.Video

/**
 * remindable_id is the only var here, and a String unlike the Int ids.
 */
data class Data(
    val content: String,
    val created_at: String,
    val created_at_timestamp: Int,
    val deleted_at: Any,
    val from_user_id: Int,
    val from_user_profile: FromUserProfile,
    val id: Int,
    val to_user_id: Int,
    val type: String,
    val updated_at: String,
    val video: Video,
    val video_id: Int,
    val cover_url: String,
    val remindable_type: String,
    var remindable_id: String
)
