package privilin.com.peipei.model.video

/**
 * One video's detail, in the feed's snake_case fields, as VideoInfoConsumer reads it for the player
 * screen. liked is the viewer's own like.
 */
data class VideoInfo(
    val id: Int,
    val title: String,
    val vod_id: String,
    val play_url: String,
    val cover_url: String,
    val comment_count: Int,
    val like_count: Int,
    val forward_count: Int,
    val reputation: Int,
    val liked: Boolean,
    val user_profile_simple: UserProfileSimple,
    val bullet_screen_comments: List<BulletScreenComment>?
)
