/*
 * Carries the display data for one bookmarked video: uploader details, cover, counters, the
 * viewer's liked flag, its bullet screen comments and a single preview comment.
 */
package privilin.com.peipei.model.video

data class BookmarkVideo(
    val avatar: String,
    val avatar_url: String,
    val bullet_screen_comments: List<BulletScreenCommentX>,
    val comment_count: Int,
    val cover_url: String,
    val forward_count: Int,
    val id: Int,
    val like_count: Int,
    val liked: Boolean,
    val nickname: String,
    val play_count: Int,
    val preview_comment: PreviewCommentX,
    val reputation: Int,
    val title: String,
    val user_id: Int,
    val vod_id: String
)
