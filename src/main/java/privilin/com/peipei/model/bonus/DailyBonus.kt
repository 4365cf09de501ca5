/*
 * Immutable daily-bonus model holding a title and its list of Day entries.
 */
package privilin.com.peipei.model.bonus

data class DailyBonus(
        val days: List<Day>,

        val title: String
)
