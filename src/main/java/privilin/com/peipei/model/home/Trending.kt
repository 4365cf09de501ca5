/*
 * Pairs a list of Reputation users with a list of VideoX entries.
 */
package privilin.com.peipei.model.home

data class Trending(
    val reputation: List<Reputation>,
    val videos: List<VideoX>
)
