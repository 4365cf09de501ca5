/*
 * Wraps a single withdrawal account Info object, held in the info field.
 */
package privilin.com.peipei.model.withdraw

data class SaveWithdrawData(
    val info: Info
)
