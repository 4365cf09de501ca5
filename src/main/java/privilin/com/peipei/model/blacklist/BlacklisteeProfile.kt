package privilin.com.peipei.model.blacklist

/**
 * Filename: BlacklisteeProfile
 */
data class BlacklisteeProfile(val alias: String,
                              val avatar_url: String,
                              val nickname: String,
                              val signature: String,
                              val user_id: Int)
