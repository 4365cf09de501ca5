package privilin.com.peipei.model.contact

import privilin.com.peipei.model.blacklist.BlacklisteeProfile

/**
 * A friend. choosed is the local selection flag of the contact list; it is not sent by the server.
 */
data class Data(
    val friend_user_profile: BlacklisteeProfile,
    var choosed: Boolean
)
