/*
 * One bonus day: name, point kept as a String, plus is_checked and is_today flags.
 */
package privilin.com.peipei.model.bonus

data class Day(
        val is_checked: Boolean,

        val is_today: Boolean,

        val name: String,

        val point: String
)
