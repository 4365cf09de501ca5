/*
 * Checks the first data the main tabs load by calling the API directly, not through screens. Each
 * test signs in new users through signIn, which logs in by SMS code, stores the token and
 * optionally edits the profile, so the authenticated calls that follow act as the latest user. A
 * test typically creates content as one user, then signs in as another to see what the server
 * shows a viewer, including per-viewer flags such as liked.
 */
package privilin.com.peipei.network

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privilin.com.peipei.R
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.SharedPreferenceUtils
import java.util.concurrent.atomic.AtomicInteger

/** The first calls of the tabs: the home deck, my game cards, the video feed, my page. */
@RunWith(RobolectricTestRunner::class)
class FeedApiTest {

    private lateinit var context: Context
    /**
     * Read fresh on each use, so it serves whichever token was stored last.
     */
    private val auth get() = Network.getPeipeiAuthApi()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Unique phones and vod ids let each test pick out its own items among anything else on
        // the server.
        PeipeiServer.start(context.getString(R.string.server_url))
    }

    /** Signs a new user in (the token stored where the app keeps it) and returns the user id. */
    private fun signIn(profile: Map<String, String> = emptyMap()): Int {
        // The prefix 136 plus the counter padded to eight digits: a count of 4242 gives
        // "13600004242".
        val phone = "136" + String.format("%08d", phones.incrementAndGet())
        val open = Network.getPeipeiNonAuthApi()
        val code = open.getSmsCode(phone).blockingGet().data.code
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH",
                open.login(mapOf("phone" to phone, "code" to code)).blockingGet().data.access_token, context)
        // Profile fields are written before the id is read, so a test can set the gender or
        // location that the home filter later matches on.
        if (profile.isNotEmpty()) auth.changeProfile(profile).blockingGet()
        return auth.getMyProfile().blockingGet().data.user_id
    }

    /**
     * Posts on platform "1" with a fixed account and nickname; the background path is built from
     * the game id.
     */
    private fun postCard(game: Int, server: String) =
            auth.postGameCard("1", "$game", server, "acc", "nick", "game_cards/$game.png").blockingGet()

    @Test
    fun theHomeDeckShowsOtherUsersCardsByTheFilter() {
        val owner = signIn(mapOf("gender" to "0", "location" to "北京"))
        // The game id is looked up by name in platform 1's list rather than fixed.
        val game = auth.getGamesList("1").blockingGet().data.first { it.name == "王者荣耀" }.id
        postCard(game, "一区")
        postCard(game, "二区")
        // Two cards for the same game leave only the later one in my list, so a second post
        // replaces the first.
        assertEquals(listOf("二区"), auth.getMyGameCards().blockingGet().data.map { it.server })
        // The same game posted under platform "2" is refused, since it is listed under platform 1.
        assertEquals("该游戏不属于所选平台", HttpExceptionMessageBodyUtil.getErrorMessage(
                auth.postGameCard("2", "$game", "s", "a", "n", "b").test().errors().single()))

        // A second user views the deck, which shows other users' cards.
        signIn()
        // Filters go as strings, lists written in brackets, so game id 12 is sent as "[12]".
        val deck = auth.getHomeGameCards(mapOf("page" to "1", "gender" to "0", "game_ids" to "[$game]", "locations" to "[北京]"))
                .blockingGet().data.data
        assertEquals(owner, deck.first().user_id)
        assertEquals("game_cards/$game.png", deck.first().background_url.substring(50))
        // With a location the owner did not set, none of the owner's cards appear.
        assertTrue(auth.getHomeGameCards(mapOf("page" to "1", "locations" to "[上海]")).blockingGet().data.data
                .none { it.user_id == owner })
    }

    @Test
    fun theFeedShowsPublicVideosWithTheViewersLikes() {
        val author = signIn()
        val vod = "vod" + phones.incrementAndGet()
        // viewer_group "3" makes this video public and "1" makes the next one private, as the
        // asserts below show.
        auth.postVideoWithAt(mapOf("title" to "公开", "status" to "0", "vod_id" to vod, "cover_image_id" to "c",
                "cover_url" to "covers/1.png", "viewer_group" to "3"), arrayListOf()).blockingGet()
        auth.postVideoWithAt(mapOf("title" to "私密", "status" to "0", "vod_id" to vod + "p", "cover_image_id" to "c",
                "cover_url" to "covers/2.png", "viewer_group" to "1"), arrayListOf()).blockingGet()
        // Only the private video is listed under "private" for its author.
        assertEquals(listOf("私密"), auth.getMyVideo("private", 1).blockingGet().data.data.map { it.title })

        // A different viewer, so the liked flag and counts come from someone other than the
        // author.
        signIn()
        val feed = auth.getVideoListData(1).blockingGet().data
        assertFalse(feed.any { it.title == "私密" })
        val video = feed.first { it.vod_id == vod }
        assertEquals(author, video.user_id)
        // The feed is fetched again because the earlier list holds the state from before the like.
        auth.postStarVideo("${video.id}").blockingGet()
        val liked = auth.getVideoListData(1).blockingGet().data.first { it.vod_id == vod }
        assertTrue(liked.liked)
        assertEquals(1, liked.like_count)
    }

    @Test
    fun myPageListsMyAlbumMomentsAndLatestDraft() {
        signIn()
        // The added entry's id is kept so exactly that entry is deleted below.
        val added = auth.postImages("avatars/me.png").blockingGet().data
        // URLs are compared after their first 50 characters, which leaves the path that was sent.
        assertEquals(listOf("avatars/me.png"), auth.getMyAlbums().blockingGet().data.map { it.url.substring(50) })
        auth.deleteAlbum("${added.id}").blockingGet()
        assertTrue(auth.getMyAlbums().blockingGet().data.isEmpty())

        // A new user has no draft yet, so the data is null.
        assertNull(auth.latest_draft_moment(1).blockingGet().data)
        // status "-1" saves a draft and "0" publishes, which the two reads below tell apart.
        auth.postMomentWithAt(mapOf("content" to "草稿", "status" to "-1", "viewer_group" to "3"), arrayListOf()).blockingGet()
        // imgs is a comma-separated list that comes back as separate image URLs, checked by index.
        auth.postMomentWithAt(mapOf("content" to "你好", "status" to "0", "viewer_group" to "3",
                "imgs" to "moments/1.png,moments/2.png"), arrayListOf()).blockingGet()
        val published = auth.getMyMoments(1).blockingGet().data.data
        assertEquals(listOf("你好"), published.map { it.content })
        assertEquals("moments/2.png", published[0].images[1].substring(50))
        assertEquals("草稿", auth.latest_draft_moment(1).blockingGet().data.content)
    }

    companion object {
        /**
         * Seeded from the clock and shared by this class's tests; it also makes each video's vod
         * id unique.
         */
        private val phones = AtomicInteger((System.nanoTime() % 1000000).toInt())
    }
}
