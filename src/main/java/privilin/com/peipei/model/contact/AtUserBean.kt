package privilin.com.peipei.model.contact

/**
 * A user mentioned with "@nickname " in a text box, and where that mention sits in the text
 * (end exclusive).
 */
data class AtUserBean(val nickname: String, val userId: String, val range: Range) {
    data class Range(val start: Int, val end: Int) {
        val length: Int get() = end - start
    }
}
