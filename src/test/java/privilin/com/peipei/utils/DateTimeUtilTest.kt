/*
 * Pins down the app's relative and calendar time formats by passing the formatters timestamps
 * built from the current clock. ago() subtracts a span from now, and todayAt() gives a clock time
 * on today or an earlier day in the default time zone.
 */
package privilin.com.peipei.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilTest {

    private val minute = 60_000L
    private val hour = 60 * minute
    private val day = 24 * hour

    private fun ago(ms: Long) = System.currentTimeMillis() - ms

    /**
     * Moves the day first and then sets the clock fields, so daysBack = 1 with 23:59 gives the
     * last minute of yesterday.
     */
    private fun todayAt(hourOfDay: Int, minuteOfHour: Int, daysBack: Int = 0): Long =
        Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, -daysBack)
            set(Calendar.HOUR_OF_DAY, hourOfDay); set(Calendar.MINUTE, minuteOfHour)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    @Test
    fun feedTimeIsRelativeForAWeekThenADate() {
        assertEquals("刚刚", DateTimeUtil.DiscoveryTimeFormat(ago(20_000)))
        // The extra second, minute or hour keeps each span past its whole unit, so 5 minutes plus
        // 1 s still reads as 5 minutes.
        assertEquals("5分钟前", DateTimeUtil.DiscoveryTimeFormat(ago(5 * minute + 1_000)))
        assertEquals("3小时前", DateTimeUtil.DiscoveryTimeFormat(ago(3 * hour + minute)))
        assertEquals("6天前", DateTimeUtil.DiscoveryTimeFormat(ago(6 * day + hour)))
        // 400 days back is past the six-day relative range checked above, so the expected text is
        // the plain date in the same pattern.
        val old = ago(400 * day)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(old)), DateTimeUtil.DiscoveryTimeFormat(old))
    }

    @Test
    fun chatTimeNamesTodayAndYesterdayThenGivesTheDate() {
        assertEquals("00:01", getDateTimeForChatting(todayAt(0, 1)))
        assertEquals("昨天 23:59", getDateTimeForChatting(todayAt(23, 59, daysBack = 1)))
        val old = todayAt(8, 30, daysBack = 400)
        // Digits and ':' are not pattern letters, so SimpleDateFormat copies '08:30' through
        // unchanged and formats only the date part.
        assertEquals(SimpleDateFormat("yyyy-MM-dd 08:30", Locale.CHINA).format(Date(old)), getDateTimeForChatting(old))
    }

    @Test
    fun billTimeSaysTodayAndYesterday() {
        // Unlike getDateTimeForChatting, this formatter puts a word for today before the time.
        assertEquals("今天 00:01", DateTimeUtil.calculateChatTime(todayAt(0, 1)))
        assertEquals("昨天 07:05", DateTimeUtil.calculateChatTime(todayAt(7, 5, daysBack = 1)))
    }
}
