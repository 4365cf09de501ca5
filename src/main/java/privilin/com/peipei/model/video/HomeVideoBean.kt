package privilin.com.peipei.model.video

//视屏帖子
data class HomeVideoBean(
    val avatar: String,
    val avatar_url: String,
    val bullet_screen_comments: List<BulletScreenComment>,
    val comment_count: Int,
    val cover_url: String,
    val forward_count: Int,
    val id: Int,
    val like_count: Int,
    val liked: Boolean,
    val nickname: String,
    val play_count: String,
    val preview_comment: PreviewComment,
    val reputation: Int,
    val title: String,
    val user_id: Int,
    val vod_id: String
)
