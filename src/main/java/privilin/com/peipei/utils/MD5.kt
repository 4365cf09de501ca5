package privilin.com.peipei.utils

import java.security.MessageDigest

object MD5 {

    /** Lower-case hex MD5 of the key, used as a stable file name for a URL. */
    @JvmStatic
    fun encodeKey(key: String): String =
        MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
