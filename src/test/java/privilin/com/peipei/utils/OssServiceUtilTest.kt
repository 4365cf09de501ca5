/*
 * Exercises OssServiceUtil against the test server. setUp starts the server from the app's
 * server_url string, writes a 4-byte temp file and points the singleton at the bucket. Each test
 * signs in a fresh phone number, so its token sits in the preference that uploads depend on, as
 * clearing it shows. A single upload reports through a callback, which the test turns into a
 * blocking wait with a latch. A batch comes back as an Rx stream observed through a TestObserver.
 */
package privilin.com.peipei.utils

import android.app.Application
import android.content.Context
import android.os.Looper
import com.alibaba.sdk.android.oss.model.PutObjectResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privilin.com.peipei.R
import privilin.com.peipei.network.Network
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.video.uploadVideo.UpImageBean
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Uploads through OssServiceUtil reach the stand-in object store and keep the bucket's URLs. */
@RunWith(RobolectricTestRunner::class)
class OssServiceUtilTest {

    private lateinit var context: Context
    private lateinit var server: PeipeiServer
    private lateinit var file: File

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        server = PeipeiServer.start(context.getString(R.string.server_url))
        file = File.createTempFile("pic", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        OssServiceUtil.getInstance().init("peipei-assets", "http://oss-cn-shanghai.aliyuncs.com")
    }

    private fun signIn() {
        // nanoTime modulo 10^8, zero-padded to 8 digits, makes an 11-digit number unlikely to
        // repeat between tests. For example, a value ending in 00012345 gives 13700012345.
        val phone = "137" + String.format("%08d", System.nanoTime() % 100000000)
        val api = Network.getPeipeiNonAuthApi()
        // Takes the code from the SMS endpoint's reply and logs in with it. The access token is
        // then stored under the key that later calls read.
        val code = api.getSmsCode(phone).blockingGet().data.code
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH",
                api.login(mapOf("phone" to phone, "code" to code)).blockingGet().data.access_token, context)
    }

    @Test
    fun anUploadIsStoredUnderItsKeyAndItsUrlCutsToTheKey() {
        signIn()
        val done = CountDownLatch(1)
        var url = ""
        // The callback is registered just after the upload starts. If the latch times out after 20
        // s, url stays empty and substring(50) throws.
        OssServiceUtil.getInstance().asyncPutImage("game_cards/1.png", file.path)
        OssServiceUtil.getInstance().setResultCallBack(object : OssServiceUtil.picResultCallback {
            override fun getPicData(data: PutObjectResult?, newPath: String?) {
                // The non-null assertion makes a null URL fail the test inside the callback
                // instead of passing silently.
                url = newPath!!
                done.countDown()
            }
        })
        done.await(20, TimeUnit.SECONDS)

        // The returned URL carries 50 characters of bucket address before the key, so cutting
        // there must leave exactly the key.
        assertEquals("game_cards/1.png", url.substring(50))
        assertArrayEquals(file.readBytes(), server.`object`("peipei-assets", "game_cards/1.png"))
    }

    @Test
    fun imagesUploadOneByOneAndAnUnsignedUploadIsRefused() {
        signIn()
        val images = listOf(UpImageBean("moments/a.png", file.path), UpImageBean("moments/b.png", file.path))
        val ok = OssServiceUtil.upImages(images).test()
        // Each pass waits 10 ms for the stream to end and then idles the main looper, so work
        // posted there can run and deliver the next result.
        while (!ok.awaitTerminalEvent(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        ok.assertValueCount(2).assertComplete()
        assertArrayEquals(file.readBytes(), server.`object`("peipei-assets", "moments/b.png"))

        // An empty token stands for a signed-out user. The next upload must error once, emit
        // nothing and leave no object under its key.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", "", context)
        val refused = OssServiceUtil.upImages(listOf(UpImageBean("moments/c.png", file.path))).test()
        while (!refused.awaitTerminalEvent(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle()
        refused.assertNoValues()
        assertEquals(1, refused.errorCount())
        assertNull(server.`object`("peipei-assets", "moments/c.png"))
    }
}
