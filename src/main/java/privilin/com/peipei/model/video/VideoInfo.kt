package privilin.com.peipei.model.video

/**
 * One video's detail. The server sends it in two shapes at once: the feed's snake_case fields
 * (read by VideoInfoConsumer) and videoMeta/author/starCount/isStar (read by the player screen).
 * liked and isStar are the viewer's own like.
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
    val bullet_screen_comments: List<BulletScreenComment>?,
    val videoMeta: Meta,
    val author: Author,
    val favorCount: Int,
    val starCount: Int,
    val isStar: Boolean
) {
    data class Meta(val playURL: String, val coverURL: String, val title: String)

    data class Author(val portrait: String, val nickname: String, val userId: String)
}
