/*
 * Details of a reputation ledger entry: the gift, its quantity and its sender.
 */
package privilin.com.peipei.model.reputation

data class Meta(
    val detail: String,
    val gift_img_url: String,
    val gift_name: String,
    val quantity: Int,
    val sender_avatar_url: String,
    val sender_nickname: String
)
