/*
 * Immutable holder for a popularity record: amount, time, nickname and the hasAccpet flag.
 */
package privilin.com.peipei.model

class GetPopularity(
        val hasAccpet: Boolean,
        val amount: String,
        val mtime: String,
        val nickname: String
)
