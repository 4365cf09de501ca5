/*
 * Maps a month and day to a zodiac sign name, returning an error string instead of throwing when
 * the month or day is out of range.
 */
package privilin.com.peipei.utils

class Constellation {

    companion object {
        fun star( month: Int, day: Int) : String{
            // Thirteen entries, with the same sign first and last, so list[month] stays in range
            // for a December date on or after its cutoff.
            val list = arrayListOf<Map<String, String>>(
                mapOf("星座:" to "摩羯座"),
                mapOf("星座:" to "水瓶座"),
                mapOf("星座:" to "双鱼座"),
                mapOf("星座:" to "白羊座"),
                mapOf("星座:" to "金牛座"),
                mapOf("星座:" to "双子座"),
                mapOf("星座:" to "巨蟹座"),
                mapOf("星座:" to "狮子座"),
                mapOf("星座:" to "处女座"),
                mapOf("星座:" to "天秤座"),
                mapOf("星座:" to "天蝎座"),
                mapOf("星座:" to "射手座"),
                mapOf("星座:" to "摩羯座")
            )
            // First day of the next sign in each month
            val days = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
            val res: String
            if (month in 1..12) {
                if (1 > day || 31 < day) {
                    res = "天数格式错误！"
                } else {
                    // Days before the month's cutoff get that month's sign and the rest get the
                    // next: month 3, day 25 has cutoff 21, so it returns list[3].
                    res = if (day < days[month - 1]) {
                        list[month - 1]["星座:"].toString()
                    } else {
                        list[month]["星座:"].toString()
                    }
                }
            } else {
                res = "月份格式错误！"
            }
            return  res
        }
    }
}
