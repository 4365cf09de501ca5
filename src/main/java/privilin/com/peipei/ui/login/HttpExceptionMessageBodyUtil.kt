package privilin.com.peipei.ui.login

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * The text to show for a failed request: the server's "message" from the error body of an HTTP
 * error, else the throwable's own message.
 */
object HttpExceptionMessageBodyUtil {

    fun getErrorMessage(t: Throwable?): String {
        if (t is HttpException) {
            try {
                val body = t.response()?.errorBody()?.string()
                val json = JsonParser.parseString(body).asJsonObject
                val message = json.get("message")
                if (message != null && !message.isJsonNull && message.asString.isNotEmpty()) return message.asString
            } catch (e: Exception) {
                // not the server's JSON: fall back to the exception's own text
            }
        }
        return t?.message ?: "网络错误"
    }
}
