/*
 * Exercises the account and profile endpoints end to end: setUp starts the server at the app's
 * configured URL before each test, and the tests drive it through the API objects Network hands
 * out, reading accounts on the server object where needed. signIn, message and status wrap the
 * usual steps: getting an SMS code, logging in and storing the token, and reading a failed call's
 * error. The authenticated calls act as whichever user last had a token stored under the
 * preference key, so a test switches its acting user by signing in again.
 */
package privilin.com.peipei.network

import android.app.Application
import android.content.Context
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privilin.com.peipei.R
import privilin.com.peipei.utils.MD5
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.SharedPreferenceUtils
import retrofit2.HttpException
import java.util.concurrent.atomic.AtomicInteger

/** Account and profile calls through the app's Network against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {

    private lateinit var context: Context
    private lateinit var server: PeipeiServer
    /**
     * Getters rather than stored values, so each use asks Network again for the API object.
     */
    private val auth get() = Network.getPeipeiAuthApi()
    private val open get() = Network.getPeipeiNonAuthApi()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // The server is kept so a test can read its accounts directly, as the first test does to
        // compare ids.
        server = PeipeiServer.start(context.getString(R.string.server_url))
    }

    /**
     * Builds an 11-digit number from the shared counter; a count of 123457 gives "13900123457",
     * and each call yields a number not used earlier in this run.
     */
    private fun newPhone() = "139" + String.format("%08d", phones.incrementAndGet())

    /** Logs in with a fresh SMS code and stores the token where the app keeps it. */
    private fun signIn(phone: String): String {
        // The SMS code comes back in the response itself, so no message has to be read to log in.
        val code = open.getSmsCode(phone).blockingGet().data.code
        val token = open.login(mapOf("phone" to phone, "code" to code)).blockingGet().data.access_token
        // Stored under the key the authenticated calls depend on; the failure test blanks the same
        // key to get a 401.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", token, context)
        return token
    }

    private fun message(call: Single<*>): String {
        // test() subscribes and the errors are read at once; single() fails the test unless
        // exactly one error is recorded, so a call that succeeds also fails here.
        val error = call.test().errors().single()
        // For an error that is not an HTTP one, this returns the exception's own message, as the
        // failure test checks with IllegalStateException.
        return HttpExceptionMessageBodyUtil.getErrorMessage(error)
    }

    /**
     * The cast throws ClassCastException when the error is not an HttpException, so only HTTP
     * failures yield a code here.
     */
    private fun status(call: Single<*>) = (call.test().errors().single() as HttpException).code()

    @Test
    fun smsCodeLogInThenTheTokenFetchesThatUsersProfile() {
        val phone = newPhone()
        signIn(phone)

        val profile = auth.getMyProfile().blockingGet().data
        assertEquals(server.accounts().byPhone(phone).id, profile.user_id)
        // A new account gets a default nickname of a fixed prefix plus the phone's last four
        // digits: "13900123457" gives the prefix followed by "3457".
        assertEquals("用户" + phone.takeLast(4), profile.nickname)
    }

    @Test
    fun failuresCarryTheServersMessage() {
        val phone = newPhone()
        // A code is requested first so the wrong-code message comes from comparing codes, not from
        // there being no code, which has its own message.
        open.getSmsCode(phone).blockingGet()
        assertEquals("验证码错误", message(open.login(mapOf("phone" to phone, "code" to "x"))))
        assertEquals("手机号格式错误", message(open.getSmsCode("123")))

        // With an empty token stored, the profile call is refused with 401 and the message checked
        // below.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", "", context)
        assertEquals(401, status(auth.getMyProfile()))
        assertEquals("未登录或登录已过期", message(auth.getMyProfile()))

        assertEquals("boom", HttpExceptionMessageBodyUtil.getErrorMessage(IllegalStateException("boom")))
    }

    @Test
    fun smsCodesAreSingleUseAndPasswordsFollowTheRules() {
        val phone = newPhone()
        val code = open.getSmsCode(phone).blockingGet().data.code
        open.login(mapOf("phone" to phone, "code" to code)).blockingGet()
        // Reusing a code that already logged in gets the same message as never having asked for
        // one, so a code is consumed when used.
        assertEquals("请先获取验证码", message(open.login(mapOf("phone" to phone, "code" to code))))

        // A fresh code for the reset, since the first one was spent on the login above.
        val reset = open.getSmsCode(phone).blockingGet().data.code
        // Eight digits meet the length but use only one kind of character, so the rule rejects
        // them; "abcd1234" mixes letters and digits and passes.
        assertEquals("密码8-20位，必须包含字母/数字/符号2种组合", message(auth.forgotPassword(phone, "12345678", reset)))
        auth.forgotPassword(phone, "abcd1234", reset).blockingGet()
        assertTrue(open.login(mapOf("phone" to phone, "password" to "abcd1234")).blockingGet().data.access_token.isNotEmpty())
        // One extra character makes it a wrong password.
        assertEquals("手机号或密码错误", message(open.login(mapOf("phone" to phone, "password" to "abcd12345"))))
    }

    @Test
    fun thirdPartyLogInNeedsAFreshSignAndABoundPhone() {
        // Whole seconds, matching the string sent as the time argument.
        val now = System.currentTimeMillis() / 1000
        // The sign is the MD5 of the decimal timestamp followed by a fixed salt string, so
        // changing either part changes the sign.
        fun sign(t: Long) = MD5.encodeKey("" + t + "SIGNATURE_SALT_PLACEHOLDER")
        val uid = "wx" + phones.incrementAndGet()
        // The uid takes the phone counter too, so it is new; with no phone bound to it the login
        // is refused.
        assertEquals("该账号尚未绑定手机号", message(open.thirdPartLogin("weixin", uid, "$now", sign(now))))

        val phone = newPhone()
        val code = open.getSmsCode(phone).blockingGet().data.code
        // Logging in by phone and code with uid, type and nickname added binds the third-party
        // account to this phone, and that nickname becomes the profile's.
        open.login(mapOf("phone" to phone, "code" to code, "uid" to uid, "type" to "weixin", "nickname" to "微信用户")).blockingGet()

        val token = open.thirdPartLogin("weixin", uid, "$now", sign(now)).blockingGet().data.access_token
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", token, context)
        assertEquals("微信用户", auth.getMyProfile().blockingGet().data.nickname)
        // The sign is built for now + 1 while the time sent is now, so the signature check fails.
        assertEquals("签名错误", message(open.thirdPartLogin("weixin", uid, "$now", sign(now + 1))))
        // Time and sign match but are 3600 seconds old, so the freshness check rejects them.
        assertEquals("签名已过期", message(open.thirdPartLogin("weixin", uid, "${now - 3600}", sign(now - 3600))))
    }

    @Test
    fun profileChangesFollowsAndAccountDeletion() {
        val other = newPhone()
        signIn(other)
        val otherId = auth.getMyProfile().blockingGet().data.user_id
        // Signing in again replaces the stored token, so from here the authenticated calls act as
        // the second user.
        signIn(newPhone())

        auth.changeProfile(mapOf("nickname" to "小明", "gender" to "0", "avatar" to "http://peipei-assets.oss-cn-shanghai.aliyuncs.com/avatars/1.png")).blockingGet()
        auth.followUsers(otherId.toString()).blockingGet()
        val me = auth.getMyProfile().blockingGet().data
        assertEquals("小明", me.nickname)
        assertEquals("0", me.gender)
        // The check skips the first 50 characters of the returned URL and compares the rest with
        // the path given in the request.
        assertEquals("avatars/1.png", me.avatar_url.substring(50))
        assertEquals(1, me.following_total)
        val seen = auth.getUserProfile(otherId.toString()).blockingGet().data
        assertTrue(seen.is_following)
        assertFalse(seen.is_followed)
        assertEquals(1, seen.followers_total)

        auth.deleteUser().blockingGet()
        // Once the account is deleted, the same token no longer authorises the profile call.
        assertEquals(401, status(auth.getMyProfile()))
    }

    @Test
    fun theCityTableGroupsCitiesByTheInitialOfTheirPinyin() {
        val cities = Network.getPeipeiLocationApi().getLocations().blockingGet()
        // Only three letter groups are checked: B holds one city, C three in any order, and A
        // none.
        assertEquals(listOf("北京"), cities.B.map { it.name })
        assertEquals(setOf("重庆", "成都", "长沙"), cities.C.map { it.name }.toSet())
        assertTrue(cities.A.isEmpty())
    }

    companion object {
        /**
         * Seeded from the clock so numbers differ between runs; shared by all tests in this class,
         * including the third-party uids.
         */
        private val phones = AtomicInteger((System.nanoTime() % 1000000).toInt())
    }
}
