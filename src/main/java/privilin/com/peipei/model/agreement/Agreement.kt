package privilin.com.peipei.model.agreement

/**
 * Filename: Agreement
 */
data class Agreement(val content: String)
