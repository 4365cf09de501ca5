/*
 * Mutable data class for a load-more row keyed by commentId; every field can be reassigned.
 */
package privilin.com.peipei.model

data class LoadMoreBean(var data: String,
                        var commentId: String,
                        var loadFinish: Boolean,
                        var hasClicked: Boolean)
