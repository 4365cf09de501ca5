/*
 * Drives the app's video and moment screens under Robolectric against a server reached through
 * Network.getPeipeiAuthApi(), then checks both what the screens show and what the server holds
 * afterwards. Each job signs users in with user(), which stores the access token and cached
 * profile in shared preferences for the screens to read. asUser swaps that stored token for the
 * length of a block. Screens are opened with start or open, and the results of child screens are
 * fed back by answer, mention and pick through Robolectric's activity shadow. The last group of
 * tests calls the API directly to pin the visibility, paging, comment and upload rules that the
 * screen jobs rest on.
 */
package privilin.com.peipei.moments

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.roomToDownload
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.model.blacklist.BlacklisteeProfile
import privilin.com.peipei.model.contact.Data
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.mine.videos.UserDynamicFragment
import privilin.com.peipei.ui.mine.videos.UserLastestDraftMomentFragment
import privilin.com.peipei.ui.mine.videos.UserMomentFragment
import privilin.com.peipei.ui.mine.videos.UserVideoFragment
import privilin.com.peipei.ui.moments.MomentsActivity
import privilin.com.peipei.ui.report.AbuseTypeActivity
import privilin.com.peipei.ui.video.uploadVideo.OtherMomentActivity
import privilin.com.peipei.ui.video.uploadVideo.ShowVideoActivity
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity2
import privilin.com.peipei.ui.videoRecord.record.RecorderActivity
import privilin.com.peipei.ui.videoRecord.videoPlayer.VideoPlayerActivity2
import privilin.com.peipei.utils.FileUtils
import privilin.com.peipei.utils.OssServiceUtil
import privilin.com.peipei.utils.SharedPreferenceUtils
import java.io.File

/** Issue 9: recording, uploading videos and moments, drafts, and the moments screens. */
@RunWith(RobolectricTestRunner::class)
class MomentJobsTest {
    /**
     * A getter, so each use calls Network.getPeipeiAuthApi() again instead of keeping one instance
     * from construction.
     */
    private val api get() = Network.getPeipeiAuthApi()
    /**
     * Reads the stored access token on every access. asUser saves the current value here before
     * overwriting it, and tests read it right after user() so they can act as that user later.
     */
    private val token get() = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)

    /** Signs a user in as the log-in screen does (token and cached profile), in a place of its own. */
    private fun user(name: String, place: String = "城$name"): Int {
        // signIn returns the new user's id. user() hands it back to callers that need it for
        // follows, notices or account lookups.
        val id = signIn(name)
        // Gives every user a place. The default derives a distinct place from the name, while
        // users given the same place argument are grouped together by the nearby feed.
        api.changeProfile(mapOf("location" to place)).blockingGet()
        // Caches the profile under PREF_USER, so screens that read the cached user find the one
        // just signed in.
        SharedPreferenceUtils.putUser("PREF_USER", api.getMyProfile().blockingGet().data, context)
        return id
    }

    /**
     * Runs block with the given token stored as the access token. The previous token is put back
     * in finally, so a failing assertion inside the block cannot leave the rest of the test signed
     * in as someone else.
     */
    private fun <T> asUser(token: String, block: () -> T): T {
        val mine = this.token
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", token, context)
        try {
            return block()
        } finally {
            SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", mine, context)
        }
    }

    /**
     * Posts a moment as the current user and returns its id. Status -1 makes a draft. In
     * viewerGroupsAndDraftsDecideWhoSeesAMoment, group 3 is seen by anyone, group 2 only once the
     * author follows back, and group 1 only by the author.
     */
    private fun moment(content: String, group: Int = 3, status: Int = 0, imgs: String = "moments/a.png"): Int {
        api.postMomentWithAt(mapOf("content" to content, "status" to "$status", "viewer_group" to "$group", "imgs" to imgs), arrayListOf()).blockingGet()
        // Looks the new moment up by its content on the first page of the user's moments. Drafts
        // are not listed there, so the lookup then falls back to the latest draft. Contents
        // therefore have to differ within one user's posts.
        return api.getMyMoments(1).blockingGet().data.data.firstOrNull { it.content == content }?.id
                ?: api.latest_draft_moment(1).blockingGet().data.id
    }

    /**
     * Writes a file of the given size whose bytes cycle 0..250 (byte 251 is 0 again). Uploads can
     * then be checked by size and downloads byte for byte.
     */
    private fun file(name: String, bytes: Int = 2048): File =
            File(context.filesDir, name).apply { writeBytes(ByteArray(bytes) { (it % 251).toByte() }) }

    /**
     * A blank 8x8 frame used as the default thumbnail. chooseCover's chosen frame is 16 wide, so
     * the two can be told apart by width.
     */
    private fun frame(): Bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        // Builds the activity class named by the intent's component and takes it through setup()
        // (create, start, resume, visible). idle() then drains the work it posted.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Opens the last activity that from started without asking for a result. The next started
     * intent is consumed, so each one can be opened only once.
     */
    private fun opened(from: Activity) = open(shadowOf(from).nextStartedActivity)

    /** Lets the screen that [from] started for a result act, then hands its result back. */
    private fun answer(from: Activity, act: (Activity) -> Unit) {
        // Takes the pending for-result request, opens it as a real activity and lets act drive it.
        // The code and data the child set are then delivered back to from, as the system would do
        // after the child finishes.
        val request = shadowOf(from).nextStartedActivityForResult
        val child = open(request.intent)
        act(child)
        idle()
        shadowOf(from).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    private fun click(activity: Activity, id: Int) {
        // Every click is followed by idle(), so the main-looper work the click posts has run
        // before the next step.
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun row(list: RecyclerView, position: Int): View {
        // A layout pass at 1080 wide and at most 5000 tall makes the list create holders for the
        // rows that fit. Without it findViewHolderForAdapterPosition returns null and the !! below
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun chooseCover(screen: Activity, path: String): Bitmap {
        // Registers a 3000 ms duration and two frames for path: the blank one at time 0 and this
        // 16x9 one at 2,000,000. MediaMetadataRetriever takes times in microseconds, so a seek
        // position of 2000 matches the second frame only when read as milliseconds: 2000 × 1000 =
        // 2,000,000.
        val chosen = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame())
        ShadowMediaMetadataRetriever.addFrame(path, 2_000_000, chosen)
        click(screen, R.id.sdv_cover)
        answer(screen) {
            // Moving the seek bar and confirming picks the frame. answer then returns the
            // chooser's result to the upload screen.
            it.findViewById<SeekBar>(R.id.sb_time).progress = 2000
            click(it, R.id.tv_confirm)
        }
        return chosen
    }

    private fun whoCanSee(screen: Activity, row: Int) {
        // Opens the audience chooser for a result and clicks the row with the given view id. The
        // caller then expects that row's label on tv_choose_friends.
        click(screen, R.id.tv_choose_friends)
        answer(screen) { click(it, row) }
    }

    /** The contact list's answer: the picked friend is mentioned in the title. */
    private fun mention(screen: Activity, userId: Int, name: String) {
        // No contact screen is created here. The pending request is answered directly with result
        // code 1010 and a DATA extra that holds the friend as Gson JSON, built from Data wrapping
        // a BlacklisteeProfile with the given name and user id.
        click(screen, R.id.tv_friends)
        val request = shadowOf(screen).nextStartedActivityForResult
        val friend = Data(BlacklisteeProfile("", "", name, "", userId), true)
        shadowOf(screen).receiveResult(request.intent, 1010, Intent().putExtra("DATA", Gson().toJson(friend)))
        idle()
    }

    private fun send(screen: Activity, button: Int = R.id.tv_send) {
        // The upload runs off the main thread, so send waits until both the toast reads 上传成功 and
        // the screen is finishing. Only then do the API checks that follow see the finished
        // upload.
        click(screen, button)
        waitFor("上传成功") { toast() == "上传成功" && screen.isFinishing }
    }

    /** Whether the upload screen's loading dialog is up. */
    private fun loading(screen: Activity) = (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("missile") != null

    /** The texts shown under the view, once its lists are laid out. */
    private fun seen(view: View?): List<String> {
        // Lays out every RecyclerView found while descending through all view groups, so the rows
        // are bound before texts() collects what is shown. Lists that were never laid out would
        // contribute no text.
        fun lay(v: View?) {
            if (v is RecyclerView) {
                v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
                v.layout(0, 0, 1080, 5000)
            }
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { lay(v.getChildAt(it)) }
        }
        lay(view)
        return texts(view)
    }

    private fun pick(screen: Activity, vararg files: File) {
        // Clicks the first row of rv_images to start the picker. At least one file is required,
        // since files[0] builds the clip.
        row(screen.findViewById(R.id.rv_images), 0).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        // Answers the picker with RESULT_OK and a ClipData of file URIs. The first file is the
        // clip's own item and the others are added after it, so a multi-select answer comes back
        // in argument order.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        idle()
    }

    private fun minePage(): Pair<MainActivity, Fragment> {
        // Starts MainActivity and clicks the parent of the icon at index 4. The fragment at the
        // same index 4 is returned with the activity.
        val main = start(MainActivity::class.java)
        (main.imagesList[4].parent as View).performClick()
        idle()
        return main to main.fragments[4]
    }

    private inline fun <reified T : Fragment> child(parent: Fragment): T {
        // Waits until the parent's child fragment manager holds a T whose view exists, then
        // returns the first T. Reified T supplies both the wait label and the type check.
        waitFor(T::class.java.simpleName) { parent.childFragmentManager.fragments.any { it is T && it.view != null } }
        return parent.childFragmentManager.fragments.first { it is T } as T
    }

    /** The upload screen, once its cover slot (fetched as it opens) has come. */
    private fun uploadScreen(video: File) = start(UpLoadVideoActivity::class.java,
            Intent(context, UpLoadVideoActivity::class.java).putExtra("VideoFilePath", video.path)).also {
        // Reading coverUrl throws until the slot fetched on opening has arrived. runCatching turns
        // that throw into another poll.
        waitFor("the cover slot") { runCatching { it.coverUrl }.isSuccess }
    }

    // ---- the jobs ------------------------------------------------------------------------

    @Test
    fun recordAVideoAndGoOnToPublishIt() {
        user("录像者")
        val (main, mine) = minePage()
        // fl_add_video on the videos tab starts the recorder from MainActivity, so the recorder is
        // found among main's started activities.
        child<UserVideoFragment>(mine).requireView().findViewById<View>(R.id.fl_add_video).performClick()
        val recorder = opened(main) as RecorderActivity
        click(recorder, R.id.tv_record)
        // The recorder asks for a system video capture. The test plays the camera: it writes bytes
        // to the file named by EXTRA_OUTPUT and returns RESULT_OK with no data.
        val capture = shadowOf(recorder).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        val uri = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Only the last segment of the output URI is used, so the file is rebuilt under the app's
        // movies directory. The last assertion expects this same path as VideoFilePath.
        val clip = File(recorder.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), uri.lastPathSegment!!)
        clip.writeBytes(ByteArray(100) { 1 })
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // After the capture result the recorder starts the player. tv_use there starts the upload
        // screen.
        val player = opened(recorder) as VideoPlayerActivity2
        click(player, R.id.tv_use)
        val upload = shadowOf(player).nextStartedActivity
        assertEquals(UpLoadVideoActivity::class.java.name to clip.path, upload.component!!.className to upload.getStringExtra("VideoFilePath"))
    }

    @Test
    fun pickACoverFrame() {
        user("选封面")
        val video = file("cover.mp4")
        val screen = uploadScreen(video)
        val chosen = chooseCover(screen, video.path)
        // The chosen frame has to be written to mCoverLocal with some content and also kept in
        // BitmapHolder. A width of 16 rather than 8 shows that the frame at 2 s was taken, not the
        // first one.
        assertTrue(File((screen as UpLoadVideoActivity).mCoverLocal).length() > 0)
        assertEquals(chosen.width, privilin.com.peipei.ui.videoRecord.BitmapHolder.getInstance().bitmap.width)
    }

    @Test
    fun whoCanSeeIsSentAsTheViewerGroup() {
        val friendId = user("好友甲")
        val friend = token
        val me = user("只给好友")
        // The two users follow each other, which is what viewer group 2 needs; a one-way follow is
        // not enough (see viewerGroupsAndDraftsDecideWhoSeesAMoment).
        api.followUsers("$friendId").blockingGet()
        asUser(friend) { api.followUsers("$me").blockingGet() }
        val video = file("friends.mp4")
        val screen = uploadScreen(video)
        chooseCover(screen, video.path)
        whoCanSee(screen, R.id.friend)
        assertEquals("仅好友", screen.findViewById<TextView>(R.id.tv_choose_friends).text.toString())
        screen.findViewById<EditText>(R.id.et_title).setText("好友可见")
        send(screen)
        val mine = api.getMyVideo("published", 1).blockingGet().data.data.first { it.title == "好友可见" }
        // Choosing the friend row sends viewer_group 2.
        assertEquals(2, mine.viewer_group)
        // Even the mutual friend does not find the friends-only video in the general video list.
        assertFalse(asUser(friend) { api.getVideoListData(1).blockingGet().data }.any { it.title == "好友可见" })
    }

    @Test
    fun publishAVideoWithCoverTitleAndMention() {
        val friend = user("被提到的人")
        val me = user("发视频的人")
        val video = file("publish.mp4", 5000)
        val screen = uploadScreen(video)
        chooseCover(screen, video.path)
        // Sending with an empty title is refused with a toast. The loading dialog must not stay up
        // after the refusal.
        click(screen, R.id.tv_send)
        assertEquals("标题不能为空", toast())
        assertFalse("a refused send closes the loading", loading(screen))
        // The mention is inserted first and the typed words are appended after it, so the posted
        // title contains the friend's name and ends with the typed text.
        mention(screen, friend, "被提到的人")
        screen.findViewById<EditText>(R.id.et_title).append("我的新视频")
        send(screen)
        val posted = api.getMyVideo("published", 1).blockingGet().data.data.single()
        assertTrue(posted.title, posted.title.contains("被提到的人") && posted.title.endsWith("我的新视频"))
        // No audience was chosen, so group 3 is sent.
        assertEquals(3, posted.viewer_group)
        // The stored object under videos/<vod_id>.mp4 has the 5000 bytes that were written, so the
        // whole file went up.
        assertEquals(5000, server().`object`("peipei-assets", "videos/${posted.vod_id}.mp4").size)
        assertNotNull(server().`object`("peipei-assets", posted.cover_url.substring(50)))
        // The mentioned friend gets an at remind for this video, carrying the poster's id as
        // from_user_id.
        val remind = server().notices().list(friend, "remind").first()
        assertEquals(listOf("at", "video", "${posted.id}", me), listOf(remind["type"], remind["remindable_type"], remind["remindable_id"], remind["from_user_id"]))
        // A freshly signed-in third user finds the video in the general list, which group 3
        // allows.
        user("另一个人")
        assertTrue(api.getVideoListData(1).blockingGet().data.any { it.id == posted.id })
    }

    @Test
    fun saveAVideoDraftAndPublishItLater() {
        user("存草稿")
        val video = file("draft.mp4")
        val screen = uploadScreen(video)
        chooseCover(screen, video.path)
        screen.findViewById<EditText>(R.id.et_title).setText("草稿视频")
        // Saving a draft waits on the same success toast and finishing screen as publishing does.
        send(screen, R.id.tv_draft)
        // The draft must not appear among published videos.
        assertTrue(api.getMyVideo("published", 1).blockingGet().data.data.isEmpty())
        val draft = api.getMyVideo("draft", 1).blockingGet().data.data.single()
        // Reopens the upload screen with the draft passed as datas and its play_url as the path.
        // The saved title has to come back filled in.
        val again = start(UpLoadVideoActivity::class.java, Intent(context, UpLoadVideoActivity::class.java)
                .putExtra("VideoFilePath", draft.play_url).putExtra("datas", draft))
        assertEquals("草稿视频", again.findViewById<EditText>(R.id.et_title).text.toString())
        send(again)
        val published = api.getMyVideo("published", 1).blockingGet().data.data.single()
        // Publishing the draft keeps its id and cover instead of creating a new video, and leaves
        // no draft behind.
        assertEquals(listOf(draft.id, "草稿视频", draft.cover_url), listOf(published.id, published.title, published.cover_url))
        assertTrue(api.getMyVideo("draft", 1).blockingGet().data.data.isEmpty())
    }

    @Test
    fun aFailedUploadClosesTheLoadingAndSaysSo() {
        user("传不上去")
        val video = file("gone.mp4")
        val screen = uploadScreen(video)
        chooseCover(screen, video.path)
        screen.findViewById<EditText>(R.id.et_title).setText("没发出去")
        // The file is deleted after the cover was chosen, so only the upload step itself can fail.
        video.delete()
        click(screen, R.id.tv_send)
        waitFor("上传失败") { toast() == "上传失败" }
        assertFalse(loading(screen))

        // Robolectric's MimeTypeMap starts without mappings, so mp4 is registered as video/mp4 for
        // the picked clip to be treated as a video.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val clip = file("gone2.mp4")
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, frame())
        val moment = start(UpLoadVideoActivity2::class.java)
        waitFor("the cover slot") { runCatching { moment.coverUrl }.isSuccess }
        pick(moment, clip)
        moment.findViewById<EditText>(R.id.et_title).setText("也没发出去")
        clip.delete()
        // Clears the toasts, so the 上传失败 from the first attempt cannot satisfy this wait.
        ShadowToast.reset()
        click(moment, R.id.tv_send)
        waitFor("上传失败") { toast() == "上传失败" }
        assertFalse(loading(moment))

        // Repeats the failure with a picture-only moment. Here any toast ends the wait, and then
        // the latest dialog must be hidden and no moment posted.
        val pictures = start(UpLoadVideoActivity2::class.java)
        val picture = file("gone.jpg")
        pick(pictures, picture)
        picture.delete()
        ShadowToast.reset()
        click(pictures, R.id.tv_send)
        waitFor("the failure's message") { toast() != null }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(api.getMyMoments(1).blockingGet().data.data.isEmpty())
    }

    @Test
    fun postAMomentWithPictures() {
        val friend = user("看动态的人")
        val me = user("发图片的人")
        val screen = start(UpLoadVideoActivity2::class.java)
        // Two picked pictures must become two images, each found in the bucket.
        pick(screen, file("a.jpg"), file("b.jpg"))
        screen.findViewById<EditText>(R.id.et_title).setText("两张图")
        mention(screen, friend, "看动态的人")
        send(screen)
        val posted = api.getMyMoments(1).blockingGet().data.data.single()
        assertEquals(2, posted.images.size)
        posted.images.forEach { assertNotNull(server().`object`("peipei-assets", it.substring(50))) }
        // The mention sends a remind of type moment from the poster to the friend.
        assertEquals("moment", server().notices().list(friend, "remind").first()["remindable_type"])
        assertEquals(me, server().notices().list(friend, "remind").first()["from_user_id"])
    }

    @Test
    fun postAMomentWithOneVideo() {
        user("发视频动态")
        val video = file("moment.mp4", 3000)
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        // A frame at time 0 gives the screen a thumbnail for the picked video.
        ShadowMediaMetadataRetriever.addFrame(video.path, 0, frame())
        val screen = start(UpLoadVideoActivity2::class.java)
        waitFor("the cover slot") { runCatching { screen.coverUrl }.isSuccess }
        pick(screen, video)
        // rl_vidio must be shown once the picked file is treated as a video.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_vidio).visibility)
        screen.findViewById<EditText>(R.id.et_title).setText("一段视频")
        send(screen)
        val posted = api.getMyMoments(1).blockingGet().data.data.single()
        assertEquals("一段视频", posted.content)
        assertEquals(3000, server().`object`("peipei-assets", "videos/${posted.vod_id}.mp4").size)
        // play_url is built as server_url + play/<vod_id>.mp4.
        assertEquals(context.getString(R.string.server_url) + "play/${posted.vod_id}.mp4", posted.play_url)
    }

    @Test
    fun saveAMomentDraftAndEditItAgain() {
        user("动态草稿")
        val screen = start(UpLoadVideoActivity2::class.java)
        pick(screen, file("draft.jpg"))
        screen.findViewById<EditText>(R.id.et_title).setText("还没想好")
        send(screen, R.id.tv_draft)
        assertTrue(api.getMyMoments(1).blockingGet().data.data.isEmpty())
        val (main, mine) = minePage()
        // The drafts list sits two fragments deep: UserDynamicFragment inside the profile page,
        // then the draft fragment inside that.
        val drafts = child<UserLastestDraftMomentFragment>(child<UserDynamicFragment>(mine))
        waitFor("the draft") { seen(drafts.view).contains("还没想好") }
        val draft = api.latest_draft_moment(1).blockingGet().data
        // Clicks the draft's more button and confirms the alert, which starts the upload screen
        // from MainActivity. It is a local function because the draft is reopened twice.
        fun reopen(): Activity {
            drafts.requireView().findViewById<View>(R.id.more).performClick()
            idle()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            return opened(main)
        }
        val again = reopen()
        assertEquals("还没想好", again.findViewById<EditText>(R.id.et_title).text.toString())
        // A reopened one-picture draft has to show 2 items in rv_images, and its text must come
        // back.
        assertEquals(2, items(again.findViewById(R.id.rv_images)))
        again.findViewById<EditText>(R.id.et_title).setText("想好了")
        send(again, R.id.tv_draft)
        waitFor("the saved draft") { seen(drafts.view).contains("想好了") }
        val saved = api.latest_draft_moment(1).blockingGet().data
        // Saving again updates the same draft: its id and images are unchanged.
        assertEquals(listOf(draft.id, draft.images), listOf(saved.id, saved.images))
        // Publishing from the reopened draft keeps the id and images, takes the edited content,
        // and leaves no latest draft.
        send(reopen())
        val published = api.getMyMoments(1).blockingGet().data.data.single()
        assertEquals(listOf(draft.id, "想好了", draft.images), listOf(published.id, published.content, published.images))
        assertNull(api.latest_draft_moment(1).blockingGet().data)
    }

    @Test
    fun browseMomentsInTheTwoTabs() {
        // Requests run as they are made, so the load-more that reading the rows asks for is answered
        // before the reload below; a later answer would be taken for that reload's first page.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler { io.reactivex.schedulers.Schedulers.trampoline() }
        try {
        // nanoTime makes the place unique, so users from other tests or runs do not show up in the
        // nearby tab.
        val place = "附近城${System.nanoTime()}"
        user("附近的人", place)
        moment("附近的动态")
        user("关注的人")
        val followed = token
        moment("关注的人的动态")
        user("刷动态", place)
        // Follows the second user, whose id is read through that user's own token.
        api.followUsers("${asUser(followed) { api.getMyProfile().blockingGet().data.user_id }}").blockingGet()
        val screen = start(OtherMomentActivity::class.java) as FragmentActivity
        val pager = screen.findViewById<ViewPager>(R.id.vp_other)
        fun tab(i: Int) = (pager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(i).requireView()
        // The pager has two tabs, 推荐 and 附近.
        assertEquals(listOf("推荐", "附近"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        // The first tab shows the followed user's moment and the second shows the moment of the
        // user in the same place. Neither tab shows the other's moment.
        waitFor("both tabs") { seen(tab(0)).contains("关注的人的动态") && seen(tab(1)).contains("附近的动态") }
        assertFalse(seen(tab(0)).contains("附近的动态"))
        assertFalse(seen(tab(1)).contains("关注的人的动态"))
        // An invalid token plus the reload event makes the reload fail. The error toast must
        // appear, and the rows already shown must stay.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", "expired", context)
        RxBus.getDefault().post(upLoadVideoEvent())
        waitFor("a failed reload to be shown") { toast() == "未登录或登录已过期" }
        assertTrue(seen(tab(0)).contains("关注的人的动态"))
        } finally {
            // Puts the default io scheduler back, so later tests make requests on real threads
            // again.
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun likeFollowAndCommentOnAMoment() {
        val author = user("动态作者")
        val id = moment("来评论")
        user("先点赞的人")
        api.postStarMoments("$id").blockingGet()
        val me = user("看动态")
        val screen = start(MomentsActivity::class.java, Intent(context, MomentsActivity::class.java).putExtra("ID", "$id")) as FragmentActivity
        val likes = screen.findViewById<TextView>(R.id.support)
        // One earlier like means the count starts at 1 once the moment has loaded.
        waitFor("the moment") { likes.text.toString() == "1" }
        click(screen, R.id.iv_star)
        // Liking raises the server count to 2, and the screen shows 2 and two avatars in touxiang.
        waitFor("the like") { api.getSingleMoment("$id").blockingGet().data.like_count == 2 }
        assertEquals("2" to 2, likes.text.toString() to items(screen.findViewById(R.id.touxiang)))
        click(screen, R.id.iv_star)
        // A second tap takes the like back to 1.
        waitFor("the unlike") { api.getSingleMoment("$id").blockingGet().data.like_count == 1 }
        screen.findViewById<CheckBox>(R.id.cb_follow).performClick()
        // Checking cb_follow must make the viewer follow the author on the server.
        waitFor("the follow") { server().accounts().user(me).following.contains(author) }

        click(screen, R.id.iv_comment)
        // The comment sheet is the fragment added under the tag missile.
        val sheet = screen.supportFragmentManager.findFragmentByTag("missile")!!
        val total = sheet.requireView().findViewById<TextView>(R.id.tv_total)
        // The first page's total, if it came after the comment, would overwrite the count.
        waitFor("the comments") { total.text.toString() == "全部评论(0)" }
        sheet.requireView().findViewById<View>(R.id.tv_context).performClick()
        idle()
        // The text input opens as a dialog, taken as the latest one shown.
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_input_message).setText("写得好")
        input.findViewById<View>(R.id.tv_send).performClick()
        // After sending, the header total reads 1, the server has one comment, and the author
        // receives a comment remind.
        waitFor("the comment") { total.text.toString() == "全部评论(1)" }
        assertEquals(1, api.getMomentComments("$id", 1).blockingGet().data.total)
        assertEquals("comment", server().notices().list(author, "remind").first()["type"])
    }

    @Test
    fun giveAGiftToAMoment() {
        val author = user("收礼的作者")
        val id = moment("送个礼")
        // A balance of 60 is given to the sender so the gift can be paid for.
        server().accounts().user(user("送礼的人")).balance = 60
        val screen = start(MomentsActivity::class.java, Intent(context, MomentsActivity::class.java).putExtra("ID", "$id")) as FragmentActivity
        waitFor("the moment") { screen.findViewById<TextView>(R.id.intro).text.toString() == "送个礼" }
        click(screen, R.id.iv_gift)
        val sheet = screen.supportFragmentManager.findFragmentByTag("missile")!!.requireView()
        // Waits until the gift sheet lists 4 items.
        waitFor("the catalogue") { items(sheet) == 4 }
        // Picks the gift at position 1 and sends it. The moment's gift count then reads 5, and
        // both the author's reputation and moment_reputation equal 5.
        row(sheet.findViewById(R.id.rv_gift), 1).performClick()
        sheet.findViewById<View>(R.id.tv_send_gift).performClick()
        waitFor("the gift") { screen.findViewById<TextView>(R.id.liwu).text.toString() == "5" }
        assertEquals(5, server().accounts().user(author).reputation)
        assertEquals(5, api.getSingleMoment("$id").blockingGet().data.moment_reputation)
    }

    @Test
    fun deleteMyOwnMomentAndReportAnothersFromTheFeed() {
        val place = "删举城${System.nanoTime()}"
        user("别人", place)
        val theirs = moment("别人的动态")
        user("删除者", place)
        val mine = moment("我的动态")
        val screen = start(OtherMomentActivity::class.java)
        val list = (screen.findViewById<ViewPager>(R.id.vp_other).adapter as androidx.fragment.app.FragmentStatePagerAdapter)
                .getItem(1).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // This unique place holds only these two moments.
        waitFor("the nearby feed") { items(list) == 2 }
        // The list is newest first, so row 1 is the other user's earlier moment. The first item of
        // its menu starts AbuseTypeActivity with moment and that moment's id.
        row(list, 1).findViewById<View>(R.id.more).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val report = shadowOf(screen).nextStartedActivity
        assertEquals(listOf(AbuseTypeActivity::class.java.name, "moment", "$theirs"),
                listOf(report.component!!.className, report.getStringExtra("ABUSE_FOR_WHAT"), report.getStringExtra("ABUSE_FOR_WHAT_ID")))
        // On the user's own moment in row 0, the first menu item deletes it. The list drops to one
        // row and the server no longer lists the moment.
        row(list, 0).findViewById<View>(R.id.more).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitFor("the deletion") { items(list) == 1 }
        assertTrue(api.getMyMoments(1).blockingGet().data.data.none { it.id == mine })
    }

    @Test
    fun aRecycledMomentRowLeavesThePreviousAuthorFollowed() {
        val place = "复用城${System.nanoTime()}"
        val followed = user("被关注的作者", place)
        moment("被关注者的动态")
        user("未关注的作者", place)
        moment("未关注者的动态")
        val me = user("滑动列表的人", place)
        api.followUsers("$followed").blockingGet()
        val screen = start(OtherMomentActivity::class.java)
        val list = (screen.findViewById<ViewPager>(R.id.vp_other).adapter as androidx.fragment.app.FragmentStatePagerAdapter)
                .getItem(1).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the nearby feed") { items(list) == 2 }
        // Row 1 holds the followed author's earlier moment, so its follow box starts checked.
        val holder = list.findContainingViewHolder(row(list, 1))!!
        assertTrue(holder.itemView.findViewById<CheckBox>(R.id.cb_follow).isChecked)
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, 0)
        // The sleep gives any request fired by the rebind time to reach the server before idle()
        // runs its callbacks.
        Thread.sleep(500)
        idle()
        // The rebind must not unfollow the previous author, and touxiang must still carry one item
        // decoration rather than one added per bind.
        assertTrue(server().accounts().user(me).following.contains(followed))
        assertEquals(1, holder.itemView.findViewById<RecyclerView>(R.id.touxiang).itemDecorationCount)
    }

    @Test
    fun watchAMomentVideoFullScreenAndDownloadIt() {
        user("下载视频")
        roomToDownload()
        val clip = file("full.mp4", 3000)
        // Puts the clip straight into the bucket as videos/full.mp4 with the OSS client. It then
        // posts a moment naming vod_id full, so the server builds the play_url.
        OssServiceUtil.getInstance().init("peipei-assets", "http://oss-cn-shanghai.aliyuncs.com")
        OssServiceUtil.oss.putObject(PutObjectRequest("peipei-assets", "videos/full.mp4", clip.path))
        api.postMomentWithAt(mapOf("content" to "看全屏", "status" to "0", "viewer_group" to "3", "vod_id" to "full"), arrayListOf()).blockingGet()
        val url = api.getMyMoments(1).blockingGet().data.data.single().play_url
        val screen = start(ShowVideoActivity::class.java, Intent(context, ShowVideoActivity::class.java).putExtra("url", url).putExtra("title", "title"))
        // The player's data source must be the url that was passed in.
        assertEquals(url, screen.findViewById<cn.jzvd.Jzvd>(R.id.tik_tok_video_view).jzDataSource.currentUrl.toString())
        click(screen, R.id.download)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("下载完成") { toast() == "下载完成" }
        assertArrayEquals(clip.readBytes(), File(FileUtils.getVideoDir(screen, "PeiPei"), FileUtils.getVideoFileName(url)).readBytes())
    }

    @Test
    fun theMomentsTabOfAProfile() {
        user("有动态的人")
        moment("公开的动态")
        // The group 1 moment is still listed for its author, while the draft is shown only in the
        // drafts tab.
        moment("只给自己", group = 1)
        val first = moment("最新草稿", status = -1)
        val (_, mine) = minePage()
        val tab = child<UserDynamicFragment>(mine)
        val works = child<UserMomentFragment>(tab)
        waitFor("my moments") { seen(works.view).containsAll(listOf("公开的动态", "只给自己")) }
        assertFalse(seen(works.view).contains("最新草稿"))
        val draft = child<UserLastestDraftMomentFragment>(tab)
        waitFor("my draft") { seen(draft.view).contains("最新草稿") }

        // rows that showed pictures, bound again to words alone, show none (nor more liker spacing)
        moment("只有字", imgs = "")
        val words = moment("只有字的草稿", status = -1, imgs = "")
        RxBus.getDefault().post(upLoadVideoEvent())
        waitFor("the reloads") { seen(works.view).contains("只有字") && seen(draft.view).contains("只有字的草稿") }
        // Row 0 is the newest moment, the text-only one, which the reload bound into a row that
        // earlier showed pictures.
        val top = row(works.requireView().findViewById(R.id.recycler_view), 0)
        assertEquals(listOf(View.GONE, 1, View.GONE), listOf(top.findViewById<View>(R.id.npl_item_moment_photos).visibility,
                top.findViewById<RecyclerView>(R.id.touxiang).itemDecorationCount, draft.requireView().findViewById<View>(R.id.npl_item_moment_photos).visibility))

        // once both drafts are published the drafts tab is empty
        for (id in listOf(first, words)) api.postMomentWithAt(mapOf("id" to "$id", "status" to "0", "viewer_group" to "3"), arrayListOf()).blockingGet()
        // The reload event makes both tabs fetch again, and the drafts list must then be empty.
        RxBus.getDefault().post(upLoadVideoEvent())
        waitFor("no draft") { items(draft.view) == 0 }
    }

    // ---- the rules these jobs rest on ------------------------------------------------------------

    @Test
    fun viewerGroupsAndDraftsDecideWhoSeesAMoment() {
        val author = user("分组作者")
        val authorToken = token
        val public = moment("所有人", 3)
        val friends = moment("好友", 2)
        val private = moment("自己", 1)
        val draft = moment("草稿", 3, -1)
        // Lists the author's moments as seen by whichever user is signed in at the time of the
        // call.
        fun shown(): List<String> = api.getOtherMoments("$author", 1).blockingGet().data.data.map { it.content }
        val stranger = user("陌生人")
        // A stranger sees only the group 3 moment.
        assertEquals(listOf("所有人"), shown())
        api.followUsers("$author").blockingGet()
        // A one-way follow still shows only group 3, both on the author's page and in the
        // following feed.
        assertEquals("one-way follower", listOf("所有人"), shown())
        assertEquals(listOf("所有人"), api.following_moments(1).blockingGet().data.data.map { it.content })
        // Once the author follows back, the friends moment shows too, newest first.
        asUser(authorToken) { api.followUsers("$stranger").blockingGet() }
        assertEquals(listOf("好友", "所有人"), shown())
        for (hidden in listOf(private, draft)) {
            // Private and draft moments answer 404 to other users. The HTTP code becomes the
            // result instead of an exception.
            val error = api.getSingleMoment("$hidden").map { "shown" }.onErrorReturn { (it as retrofit2.HttpException).code().toString() }.blockingGet()
            assertEquals("404", error)
        }
        // The author sees all three published moments, including the private one, but not the
        // draft, which only latest_draft_moment returns.
        assertEquals(listOf("自己", "好友", "所有人"), asUser(authorToken) { api.getMyMoments(1).blockingGet().data.data.map { it.content } })
        assertEquals("草稿", asUser(authorToken) { api.latest_draft_moment(1).blockingGet().data.content })
        assertEquals(public, api.getSingleMoment("$public").blockingGet().data.id)
        // Deleting another user's moment must fail with 403. Success or any other code gives
        // false.
        assertTrue(api.deleteMoments(public).map { false }.onErrorReturn { (it as retrofit2.HttpException).code() == 403 }.blockingGet())
    }

    @Test
    fun theMomentFeedsComeTenAPage() {
        val place = "分页城${System.nanoTime()}"
        user("多产作者", place)
        val author = token
        // Posts eleven moments, 第0条 to 第10条.
        repeat(11) { moment("第${it}条") }
        user("翻页的人", place)
        api.followUsers("${asUser(author) { api.getMyProfile().blockingGet().data.user_id }}").blockingGet()
        val following = (1..2).map { api.following_moments(it).blockingGet().data }
        val nearby = (1..2).map { api.nearby_moments(it).blockingGet() }
        for (pages in listOf(following.map { it.data.map { m -> m.content } to it.next_page_url }, nearby.map { it.data.map { m -> m.content } to it.next_page_url })) {
            // Page one holds the ten newest, 第10条 down to 第1条, with a next-page link. Page two
            // holds only 第0条 and has no link. Both feeds must page this way.
            assertEquals((10 downTo 1).map { "第${it}条" }, pages[0].first)
            assertNotNull(pages[0].second)
            assertEquals(listOf("第0条") to null, pages[1])
        }
    }

    @Test
    fun commentsRepliesAndTheirDeletion() {
        val author = user("被评论的作者")
        val authorToken = token
        val id = moment("评论规则")
        val first = user("评论者")
        val commenter = token
        // A top-level comment with empty reply fields.
        val top = api.postMomentsComment("$id", "顶层", "", "", arrayListOf()).blockingGet().data
        val replier = user("回复者")
        // A reply to the top comment, addressed to the first commenter and mentioning the author.
        api.postSubMomentsComment("$id", "回复", top.id, "$first", arrayListOf("$author")).blockingGet()
        // The commenter gets one reply remind from the replier, and the author gets an at remind
        // and then a comment remind.
        assertEquals(listOf("reply" to replier), server().notices().list(first, "remind").map { it["type"] to it["from_user_id"] })
        assertEquals(listOf("at", "comment"), server().notices().list(author, "remind").map { it["type"] })
        val comments = api.getMomentComments("$id", 1).blockingGet().data
        // The total counts top-level comments: one, whose children total one.
        assertEquals(1 to 1, comments.total to comments.data.single().children.total)
        assertEquals("回复", api.getMomentChildComment(top.id, 1).blockingGet().data.data.single().content)
        // The replier may not delete someone else's comment on another user's moment (403), but
        // the moment's author may.
        assertTrue(api.deleteMomentComment(top.id).map { false }.onErrorReturn { (it as retrofit2.HttpException).code() == 403 }.blockingGet())
        asUser(authorToken) { api.deleteMomentComment(top.id).blockingGet() }
        // Deleting the top comment takes its reply with it: the total and comment_count are both
        // 0.
        assertEquals(0, asUser(commenter) { api.getMomentComments("$id", 1).blockingGet().data.total })
        assertEquals(0, api.getSingleMoment("$id").blockingGet().data.comment_count)
    }

    @Test
    fun aVodUploadNeedsTheSlotsAuthAndGoesOnce() {
        user("上传者")
        val slot = api.getCoverAuth().blockingGet().data
        // uploadAddress is Base64 of a JSON object whose FileName is the key to PUT to.
        val address = String(android.util.Base64.decode(slot.uploadAddress, android.util.Base64.DEFAULT))
        val key = org.json.JSONObject(address).getString("FileName")
        // PUTs three bytes to server_url + vod/<key> with the given Authorization header and
        // returns the status code.
        fun put(auth: String): Int {
            val c = java.net.URL(context.getString(R.string.server_url) + "vod/" + key).openConnection() as java.net.HttpURLConnection
            c.requestMethod = "PUT"
            c.doOutput = true
            c.setRequestProperty("Authorization", auth)
            c.outputStream.use { it.write(byteArrayOf(1, 2, 3)) }
            return c.responseCode
        }
        // A wrong auth is refused. The slot's own auth works once and is refused when reused.
        assertEquals(403, put("wrong"))
        assertEquals(200, put(slot.uploadAuth))
        assertEquals(403, put(slot.uploadAuth))
        // The three bytes are stored in the bucket under the key taken from imageURL.
        assertEquals(3, server().`object`("peipei-assets", slot.imageURL.substring(50)).size)
    }
}
