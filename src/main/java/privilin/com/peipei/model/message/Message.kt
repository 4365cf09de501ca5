/*
 * Immutable record of one message: sender and target ids and types, a MsgBody payload, times,
 * level and version.
 */
package privilin.com.peipei.model.message

import privilin.com.peipei.model.MsgBody

/**
 * msgid and msg_ctime are Long, while create_time and sui_mtime are Int and must fit 32 bits.
 */
data class Message (
    val create_time: Int,
    val from_appkey: String,
    val from_id: String,
    val from_platform: String,
    val from_type: String,
    val msg_body: MsgBody,
    val msg_ctime: Long,
    val msg_level: Int,
    val msg_type: String,
    val msgid: Long,
    val sui_mtime: Int,
    val target_id: String,
    val target_type: String,
    val version: Int
)
