/*
 * Wraps the list of latest videos; equality compares that whole list.
 */
package privilin.com.peipei.model.home

data class Latest(
    val videos: List<Video>
)
