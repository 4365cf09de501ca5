/*
 * Mutable data class holding a parent comment's text, which can be reassigned.
 */
package privilin.com.peipei.model

data class ParentComment(
        var comment: String
)
