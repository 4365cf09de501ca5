package privilin.com.peipei.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Times shown in lists; every argument is epoch milliseconds. */
object DateTimeUtil {

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /** Feed time: 刚刚, N分钟前, N小时前, N天前 (under a week), then the date. */
    @JvmStatic
    fun DiscoveryTimeFormat(time: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - time
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY -> "${diff / HOUR}小时前"
            diff < 7 * DAY -> "${diff / DAY}天前"
            sameYear(time, now) -> format("MM-dd", time)
            else -> format("yyyy-MM-dd", time)
        }
    }

    /** Bill time: 今天 HH:mm, 昨天 HH:mm, MM月dd日 HH:mm this year, else with the year. */
    @JvmStatic
    fun calculateChatTime(time: Long): String {
        val now = System.currentTimeMillis()
        return when (daysBefore(time, now)) {
            0 -> "今天 " + format("HH:mm", time)
            1 -> "昨天 " + format("HH:mm", time)
            else -> if (sameYear(time, now)) format("MM月dd日 HH:mm", time) else format("yyyy年MM月dd日 HH:mm", time)
        }
    }

    /** Chat time: HH:mm today, 昨天 HH:mm, MM-dd HH:mm this year, else yyyy-MM-dd HH:mm. */
    @JvmStatic
    fun getDateTimeForChatting(time: Long): String {
        val now = System.currentTimeMillis()
        return when (daysBefore(time, now)) {
            0 -> format("HH:mm", time)
            1 -> "昨天 " + format("HH:mm", time)
            else -> if (sameYear(time, now)) format("MM-dd HH:mm", time) else format("yyyy-MM-dd HH:mm", time)
        }
    }

    private fun format(pattern: String, time: Long) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))

    private fun calendar(time: Long) = Calendar.getInstance().apply { timeInMillis = time }

    private fun sameYear(a: Long, b: Long) = calendar(a).get(Calendar.YEAR) == calendar(b).get(Calendar.YEAR)

    /** Calendar days from [time]'s day to [now]'s day (0 = same day, 1 = the day before). */
    private fun daysBefore(time: Long, now: Long): Int {
        val day = calendar(time).apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        val today = calendar(now).apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        return Math.round((today.timeInMillis - day.timeInMillis) / DAY.toDouble()).toInt()
    }
}

fun getDateTimeForChatting(time: Long): String = DateTimeUtil.getDateTimeForChatting(time)
