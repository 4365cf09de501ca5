/*
 * Holds one video entry: counts, author fields, bullet screen comments, and four mutable vars at
 * the end.
 */
package privilin.com.peipei.model.video

/**
 * Generated equals and hashCode cover those vars, so mutating them alters equality.
 */
data class Data(
    val avatar: String,
    val avatar_url: String,
    val bullet_screen_comments: List<BulletScreenCommentXXX>,
    val comment_count: Int,
    val cover_url: String,
    val forward_count: Int,
    val id: Int,
    val like_count: Int,
    val liked: Boolean,
    val nickname: String,
    val play_count: Int,
    val reputation: Int,
    val title: String,
    val user_id: Int,
    val vod_id: String ,//视频id
    val  play_url : String,
    var  check_state  : Boolean ,
     var  calculated : Boolean,
     var currentCount : Int ,
    var currentCheck : Boolean
)
