/*
 * One video entry in search results, with uploader details, engagement counts, a cover and a
 * preview comment.
 */
package privilin.com.peipei.model.search

import privilin.com.peipei.model.video.PreviewCommentXXX

/**
 * The var fields, from liked onward, can be reassigned after the object is built.
 */
data class DataX(
    val avatar: String,
    val avatar_url: String,
    val comment_count: Int,
    val cover_url: String,
    val forward_count: Int,
    val id: Int,
    val like_count: Int,
    val nickname: String,
    val play_count: Int,
    val reputation: Int,
    val title: String,
    val user_id: Int,
    val vod_id: String,
    var liked: Boolean,
    var play_url: String,
    var preview_comment: PreviewCommentXXX,
    var check_state:Boolean,
    var calculated:Boolean,
    var currentCount :Int,
    var currentCheck:Boolean
)
