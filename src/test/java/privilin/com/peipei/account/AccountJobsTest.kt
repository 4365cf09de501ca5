/*
 * Drives the sign-up, log-in, account, security, settings, QR and voice screens under Robolectric,
 * with PeipeiServer started before each test. Each test types into views and clicks them, waits
 * for a toast, a started intent or a loaded view, and then often checks the result through the
 * REST api or the server's account records. The helpers chain screens together: me() signs in and
 * stores the prefs the screens read, next() and edit() start the screen a click asked for, and the
 * wait helpers idle the main looper until answers from other threads show up. The last group of
 * tests calls the api alone to pin down the server rules the screens depend on.
 */
package privilin.com.peipei.account

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.king.zxing.util.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.MainActivity
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.profile.Profile
import privilin.com.peipei.network.Network
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.about.AboutActivity
import privilin.com.peipei.ui.account.AccountSafeActivity
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.identification.IdentificationActivity
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.privacy.PrivacyActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.qrCode.MyQRCodeActivity
import privilin.com.peipei.ui.qrCode.ScanQRCodeActivity
import privilin.com.peipei.ui.setting.NormalSettingActivity
import privilin.com.peipei.ui.setting.NotificationActivity
import privilin.com.peipei.ui.setting.NotificationSettingActivity
import privilin.com.peipei.ui.setting.SettingActivity
import privilin.com.peipei.ui.signUp.SignUpActivity
import privilin.com.peipei.ui.voice.VoiceRecordActivity
import privilin.com.peipei.utils.SharedPreferenceUtils
import io.reactivex.Single
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Issue 6: the account, security and settings jobs, each run from its screen against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Written as getters, so each use asks Network again instead of holding one instance.
     */
    private val auth get() = Network.getPeipeiAuthApi()
    private val open get() = Network.getPeipeiNonAuthApi()

    @Before
    fun setUp() {
        // Each test starts with the server listening at the app's server_url.
        server()
    }

    /**
     * Builds "135" plus eight digits from the shared counter, so each call gives a number not used
     * before in this run. For example, a counter value of 1235 gives "13500001235".
     */
    private fun newPhone() = "135" + String.format("%08d", phones.incrementAndGet())

    /** A signed-in user as MainActivity leaves one: the token, the raw phone and PREF_USER stored. */
    private fun me(nickname: String = "我"): Profile {
        // signIn already stores the token, so the profile call below is made as this new user.
        signIn(nickname)
        val profile = auth.getMyProfile().blockingGet().data
        SharedPreferenceUtils.putUser("PREF_USER", profile, context)
        // Stores the raw number from the server's record, which the bound-phone screen shows as
        // the current phone.
        SharedPreferenceUtils.putString("phone", server().accounts().user(profile.user_id).phone, context)
        return profile
    }

    /**
     * Reads back the token that signIn, log-in and log-out write under PREF_ACCESS_TOKEN_AUTH.
     */
    private fun token() = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)

    /**
     * single() requires the call to have ended with exactly one error; that error is turned into
     * the text the app would show for it.
     */
    private fun message(call: Single<*>) = HttpExceptionMessageBodyUtil.getErrorMessage(call.test().errors().single())

    /** The message of a refusal that comes as 200 with error:true. */
    private fun refusal(call: Single<out PeiPeiResourceApiResponse<*>>) = call.blockingGet().also { assertTrue(it.error) }.message

    /** Clicks as a user who paused first (the screens drop a click within a second of the last one). */
    private fun tap(activity: Activity, id: Int) {
        (activity as? BaseActivity)?.lastClick = 0
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Setting the text fires the view's text watchers, and the idle runs whatever they post.
     */
    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
        idle()
    }

    /** Taps the row and starts the screen it asked for, with the intent it built. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity, id: Int): T {
        // tap resets the click throttle first, so the row's click is not dropped.
        tap(from, id)
        // started gives the intent the click asked for; !! fails the test if the click started
        // nothing.
        val intent = started(from)!!
        return start(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    /**
     * Null when the activity has started nothing since this was last read.
     */
    private fun opened(from: Activity): String? = started(from)?.component?.className

    /** The code the SMS took to the phone, once the screen says it is sent (the screen shows no code). */
    private fun smsCode(phone: String): String {
        // The code is read only once the sent toast shows, so the request has reached the server
        // before its record is read.
        waitForToast("验证码已发送")
        // sentCode is the code the server recorded for that phone; !! fails the test if none was
        // recorded.
        return server().accounts().sentCode(phone)!!
    }

    /**
     * Compares the latest toast exactly, so a toast with extra text never satisfies it.
     */
    private fun waitForToast(text: String) = waitFor("toast $text") { toast() == text }

    /** Chooses the option at index in the open picker and confirms it. */
    private fun pick(index: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Looks depth first for the first NumberPicker anywhere under the dialog's decor view.
        fun wheel(v: View): NumberPicker? = v as? NumberPicker
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
        // setValue does not call the picker's value-change listener, so only what the dialog reads
        // from the wheel when tv_finish is clicked can take the choice.
        wheel(root)!!.value = index
        root.findViewById<View>(R.id.tv_finish).performClick()
        idle()
    }

    /** Fills the edit screen the row opens and hands its result back. */
    private fun edit(from: Activity, id: Int, text: String) {
        tap(from, id)
        val intent = started(from)!!
        // The editor is started with the row's own intent, so whatever the row put in it reaches
        // the editor.
        val editor = start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        type(editor, R.id.et_content, text)
        tap(editor, R.id.tv_confirm)
        // Hands the editor's result code and data back to the row's screen with the intent it
        // sent, as the system would after the editor finishes.
        shadowOf(from).receiveResult(intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        idle()
    }

    // ---- sign up and log in ----------------------------------------------------------------

    @Test
    fun smsSignUpRejectsAWrongCodeThenSignsInWithTheRightOne() {
        val refused = start(SignUpActivity::class.java)
        // This number starts with 2, which the screen refuses before any code is sent.
        type(refused, R.id.et_phone, "23800000000")
        refused.findViewById<View>(R.id.tv_verify).performClick()
        waitForToast("手机号格式错误")

        val phone = newPhone()
        val screen = start(SignUpActivity::class.java)
        type(screen, R.id.et_phone, phone)
        screen.findViewById<View>(R.id.tv_verify).performClick()
        val code = smsCode(phone)
        // The agreement box must be ticked before the check button goes on.
        screen.findViewById<CompoundButton>(R.id.cb_check).isChecked = true

        // Picks a code that surely differs from the real one: "0000", or "1111" if the real code
        // is "0000".
        type(screen, R.id.et_verify_num, if (code == "0000") "1111" else "0000")
        screen.findViewById<View>(R.id.iv_check).performClick()
        waitForToast("验证码错误")
        // A wrong code keeps the screen open.
        assertFalse(screen.isFinishing)

        type(screen, R.id.et_verify_num, code)
        screen.findViewById<View>(R.id.iv_check).performClick()
        waitFor("main screen") { opened(screen) == MainActivity::class.java.name }
        // The api now acts as the user the server holds under this phone, so the stored token
        // belongs to that account.
        assertEquals(server().accounts().byPhone(phone).id, auth.getMyProfile().blockingGet().data.user_id)
    }

    @Test
    fun thirdPartyLogInSaysThePlatformIsUnavailableAndSignsNobodyIn() {
        // An empty token, so any sign-in made by the clicks would show as a changed value.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", "", context)
        val screen = start(SignUpActivity::class.java)
        for (icon in listOf(R.id.iv_signup_qq, R.id.iv_signup_wechat, R.id.iv_signup_weibo)) {
            screen.findViewById<View>(icon).performClick()
            idle()
            // After each icon the latest toast must contain "not available".
            assertTrue(toast()!!.contains("not available"))
        }
        assertEquals(null, started(screen))
        assertEquals("", token())
    }

    @Test
    fun passwordLogInShowsTheServersMessageForAWrongPassword() {
        val phone = newPhone()
        // The nickname is set straight on the server's record, so the log-in has a known name to
        // store.
        server().accounts().register(phone, "abcd1234").nickname = "有密码"
        // The password log-in screen is reached from the sign-up screen's tv_signin_with_password
        // row.
        val screen = next<Activity>(start(SignUpActivity::class.java), R.id.tv_signin_with_password)
        type(screen, R.id.et_phone, phone)
        // One character more than the registered password, so the log-in must be refused.
        type(screen, R.id.et_password, "abcd12345")
        screen.findViewById<View>(R.id.iv_check).performClick()
        waitForToast("手机号或密码错误")

        type(screen, R.id.et_password, "abcd1234")
        screen.findViewById<View>(R.id.iv_check).performClick()
        waitFor("main screen") { opened(screen) == MainActivity::class.java.name }
        // PREF_USER holds the profile from the server, nickname included.
        assertEquals("有密码", SharedPreferenceUtils.getUser("PREF_USER", context).nickname)
    }

    @Test
    fun aForgottenPasswordIsResetWithAnSmsCodeAndThenLogsIn() {
        val phone = newPhone()
        // Registered without a password, so only the SMS reset can give it one.
        server().accounts().register(phone, null)
        val login = next<Activity>(start(SignUpActivity::class.java), R.id.tv_signin_with_password)
        type(login, R.id.et_phone, phone)
        // On the password log-in screen the same id opens the reset screen. The phone is not typed
        // there again, so it must come across from the log-in screen.
        val screen = next<Activity>(login, R.id.tv_signin_with_password)
        screen.findViewById<View>(R.id.tv_verify).performClick()
        val code = smsCode(phone)
        type(screen, R.id.et_verify_num, code)
        type(screen, R.id.et_password, "newpass99")
        screen.findViewById<View>(R.id.iv_next).performClick()
        waitForToast("修改成功，请登录")

        // After a successful reset the screen finishes on its own.
        assertTrue(screen.isFinishing)
        assertTrue(open.login(mapOf("phone" to phone, "password" to "newpass99")).blockingGet().data.access_token.isNotEmpty())
    }

    // ---- account and security ---------------------------------------------------------------

    private fun accountSafe(): AccountSafeActivity = next(start(SettingActivity::class.java), R.id.fl_account)

    @Test
    fun changingThePasswordNeedsTheOldOneWhichThenNoLongerLogsIn() {
        // The password is written straight on the server's record to give a known old password.
        val user = server().accounts().user(me().user_id)
        user.password = "oldpass11"
        val screen = next<Activity>(accountSafe(), R.id.fl_account_changepassword)
        type(screen, R.id.et_old_pass, "wrongpass1")
        type(screen, R.id.et_new_pass, "newpass22")
        type(screen, R.id.et_confirm, "newpass22")
        screen.findViewById<View>(R.id.tv_confirm).performClick()
        waitForToast("原密码错误")

        type(screen, R.id.et_old_pass, "oldpass11")
        screen.findViewById<View>(R.id.tv_confirm).performClick()
        waitForToast("修改成功")
        // The old password now gets the same answer as any wrong one.
        assertEquals("手机号或密码错误", message(open.login(mapOf("phone" to user.phone, "password" to "oldpass11"))))
        open.login(mapOf("phone" to user.phone, "password" to "newpass22")).blockingGet()
    }

    @Test
    fun accountAndSecurityShowsTheIdThePhoneAndThatANewUserIsUnverified() {
        val profile = me()
        val screen = accountSafe()
        // A new user's verification row shows "未认证"; the wait covers the server's answer.
        waitFor("the verification state") { screen.findViewById<TextView>(R.id.tv_server_name).text == "未认证" }
        // The id row shows urid, which may differ from user_id.
        assertEquals(profile.urid.toString(), screen.findViewById<TextView>(R.id.tv_id).text.toString())
        assertEquals(server().accounts().user(profile.user_id).phone, screen.findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun idVerificationIsKeptAndTheAccountShowsVerified() {
        me()
        val screen = next<IdentificationActivity>(accountSafe(), R.id.fl_account_info)
        // A new user starts with three tries.
        waitFor("the tries left") { screen.findViewById<TextView>(R.id.tv_count).text == "还剩 3 次" }
        screen.findViewById<View>(R.id.fl_kind).performClick()
        // The api lists the kinds as "手机号" then "身份证号", so index 1 chooses the ID-card kind shown
        // as "身份证号" below.
        pick(1)
        edit(screen, R.id.fl_name, "张三")
        edit(screen, R.id.fl_num, "1234")
        screen.findViewById<View>(R.id.tv_change_profile).performClick()
        // "1234" is refused as an ID number before anything is kept.
        waitForToast("身份证号格式错误")
        edit(screen, R.id.fl_num, "11010519491231002X")
        // The rows show what was chosen and typed before the save.
        assertEquals(listOf("身份证号", "张三", "11010519491231002X"),
                listOf(R.id.tv_kind, R.id.tv_name, R.id.tv_num).map { screen.findViewById<TextView>(it).text.toString() })
        screen.findViewById<View>(R.id.tv_change_profile).performClick()
        waitForToast("修改成功")

        // A freshly opened account screen reads the state back from the server.
        val again = accountSafe()
        waitFor("verified") { again.findViewById<TextView>(R.id.tv_server_name).text == "已认证" }
    }

    @Test
    fun theBoundPhoneChangesWithACodeSentToTheNewNumber() {
        val profile = me()
        val screen = next<Activity>(accountSafe(), R.id.fl_account_phone)
        // The current phone shown is the one me() stored under "phone".
        assertEquals(SharedPreferenceUtils.getString("phone", context), screen.findViewById<TextView>(R.id.tv_current_phone).text.toString())
        val phone = newPhone()
        type(screen, R.id.et_phone, phone)
        // tap is used so the click throttle does not drop these clicks.
        tap(screen, R.id.tv_verify)
        type(screen, R.id.et_verify_num, smsCode(phone))
        tap(screen, R.id.tv_confirm)
        waitForToast("修改成功")

        // The screen rewrites the "phone" pref with the new number.
        assertEquals(phone, SharedPreferenceUtils.getString("phone", context))
        val code = open.getSmsCode(phone).blockingGet().data.code
        val token = open.login(mapOf("phone" to phone, "code" to code)).blockingGet().data.access_token
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", token, context)
        // Logging in with a code sent to the new number reaches the same user id.
        assertEquals(profile.user_id, auth.getMyProfile().blockingGet().data.user_id)
    }

    private fun logoutScreen(): Activity {
        val screen = next<Activity>(accountSafe(), R.id.fl_account_logout)
        // Waits until the account-deletion text has loaded, which shows the screen has its data.
        waitFor("the account-deletion text") { texts(screen).any { it.startsWith("注销账号后") } }
        return screen
    }

    @Test
    fun logOutClearsTheTokenAndShowsSignUp() {
        me()
        val screen = logoutScreen()
        // No wait is needed: the token is cleared and SignUpActivity started by the click itself.
        screen.findViewById<View>(R.id.tv_logout).performClick()
        assertEquals("", token())
        assertEquals(SignUpActivity::class.java.name, opened(screen))
    }

    @Test
    fun deletingTheAccountLeavesTheServerWithoutTheUserOrItsToken() {
        val profile = me()
        val old = token()
        val screen = logoutScreen()
        screen.findViewById<View>(R.id.tv_destory).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForToast("注销成功")
        assertEquals(SignUpActivity::class.java.name, opened(screen))
        assertEquals("", token())

        // The old token is put back to show that the server no longer accepts it.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", old, context)
        assertEquals("未登录或登录已过期", message(auth.getMyProfile()))
        // The server's own records throw for the deleted id, with "用户不存在" as the message.
        assertEquals("用户不存在", runCatching { server().accounts().user(profile.user_id) }.exceptionOrNull()!!.message)
    }

    @Test
    fun eachAgreementComesFromItsOwnEndpoint() {
        val fromSignUp = next<Activity>(start(SignUpActivity::class.java), R.id.tv_agreement1)
        waitFor("the user agreement") { texts(fromSignUp).any { it.startsWith("用户协议：") } }
        val about = next<AboutActivity>(start(SettingActivity::class.java), R.id.fl_about)
        // Each row of the about screen must show text with its own prefix, so two rows cannot
        // share one endpoint.
        for ((row, text) in listOf(R.id.fl_privacy_about to "隐私政策：", R.id.fl_user_rules to "行为规则：", R.id.fl_user_agreement to "用户协议：")) {
            val screen = next<Activity>(about, row)
            waitFor(text) { texts(screen).any { it.startsWith(text) } }
        }
        // With the server stopped, the agreement request cannot connect and the screen toasts the
        // raw failure.
        PeipeiServer.stop()
        next<Activity>(start(SignUpActivity::class.java), R.id.tv_agreement1)
        waitFor("the failure shown") { toast()?.startsWith("Failed to connect") == true }
    }

    // ---- settings -------------------------------------------------------------------------

    @Test
    fun theSettingsRowsOpenTheirScreensClearTheCacheAndReachCustomerService() {
        me()
        val hub = start(SettingActivity::class.java)
        // Each row must start exactly its own screen; tap resets the click throttle between rows.
        for ((row, screen) in listOf(R.id.fl_qrcode to MyQRCodeActivity::class.java, R.id.fl_account to AccountSafeActivity::class.java,
                R.id.fl_message to NotificationSettingActivity::class.java, R.id.fl_normal to NormalSettingActivity::class.java,
                R.id.fl_privacy to PrivacyActivity::class.java, R.id.fl_about to AboutActivity::class.java)) {
            tap(hub, row)
            assertEquals(screen.name, opened(hub))
        }
        tap(hub, R.id.fl_contact)
        val chat = started(hub)!!
        // The customer-service row opens a chat with the userId extra "47".
        assertEquals(ChatTestLayoutActivity::class.java.name to "47", chat.component!!.className to chat.getStringExtra("userId"))

        // A one-byte file under cacheDir/images that clearing the cache must remove.
        val cached = File(hub.cacheDir, "images/a.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        tap(hub, R.id.fl_cache)
        // single() requires exactly one DialogFragment: the cache confirm dialog.
        val dialog = (hub as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertFalse(cached.exists())
    }

    /**
     * Two hops: the message row of the settings screen, then its fl_go_setting row.
     */
    private fun notifications(): Activity =
            next(next<Activity>(start(SettingActivity::class.java), R.id.fl_message), R.id.fl_go_setting)

    @Test
    fun aNotificationSwitchIsStoredAndShownAgain() {
        me()
        var screen = notifications()
        // A lambda, so it always reads the switch from whatever screen the var holds at the
        // moment.
        val comment = { screen.findViewById<CompoundButton>(R.id.sw_comment) }
        // A new user's comment switch starts on.
        waitFor("the stored switches") { comment().isChecked }
        // Setting isChecked calls the switch's change listener, as a tap would.
        comment().isChecked = false
        waitFor("switched off on the server") { auth.getPermission().blockingGet().data.notify_comment == 0 }

        screen = notifications()
        // Waits until the new screen has loaded, shown by sw_at being on as the server's default
        // is 1, so the next assert does not read a switch that hasn't loaded yet.
        waitFor("the settings load") { auth.getPermission().blockingGet().data.notify_at == 1 && screen.findViewById<CompoundButton>(R.id.sw_at).isChecked }
        assertFalse(comment().isChecked)
        comment().isChecked = true
        waitFor("switched on on the server") { auth.getPermission().blockingGet().data.notify_comment == 1 }
        screen = notifications()
        waitFor("shown on") { comment().isChecked }
    }

    @Test
    fun privacyGroupsAreStoredAndShownAgain() {
        me()
        // Each call opens a fresh privacy screen from the settings screen.
        val privacy = { next<Activity>(start(SettingActivity::class.java), R.id.fl_privacy) }
        var screen = privacy()
        // The default comment group, 3 on the server, is shown as "所有人".
        waitFor("the groups") { screen.findViewById<TextView>(R.id.tv_comment).text == "所有人" }
        screen.findViewById<View>(R.id.fl_comment).performClick()
        // Picker index 1 is stored as comment_group 2 and index 0 as at_group 1, so index i is
        // kept as group i + 1.
        pick(1)
        screen.findViewById<View>(R.id.fl_at).performClick()
        pick(0)
        waitFor("stored") { auth.getPermission().blockingGet().data.let { it.comment_group == 2 && it.at_group == 1 } }

        screen = privacy()
        waitFor("shown again") {
            // Groups read back as 2 to "仅好友", 3 to "所有人" for the untouched forward group, and 1 to
            // "仅自己".
            listOf(R.id.tv_comment, R.id.tv_forward, R.id.tv_at).map { screen.findViewById<TextView>(it).text } == listOf("仅好友", "所有人", "仅自己")
        }
    }

    @Test
    fun aBlacklistedUserIsListedAndRemoved() {
        // Ten users in all: two with nicknames to find in the list and eight without, which fills
        // exactly one page of ten.
        val others = listOf("黑名单甲", "黑名单乙").map { signIn(it) } + (1..8).map { server().accounts().register(newPhone(), null).id }
        // me() comes after the signIns so the stored token is this user's when the blocks are
        // sent.
        me()
        others.forEach { auth.blockUser("$it").blockingGet() }
        val screen = next<Activity>(next<Activity>(start(SettingActivity::class.java), R.id.fl_privacy), R.id.fl_blacklist)
        waitFor("the blacklist") { texts(screen).containsAll(listOf("黑名单甲", "黑名单乙")) }

        val list = screen.findViewById<RecyclerView>(R.id.rv_black_list)
        // Only rows laid out at the moment are searched for the one to remove.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("黑名单甲") }
        row.findViewById<View>(R.id.tv_remove).performClick()
        // the list is scrolled between the answer, which empties it, and the reload
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10000
        // Runs main-looper tasks one at a time until the adapter empties or ten seconds pass,
        // sleeping while the looper is idle because the answer comes on another thread.
        while (list.adapter!!.itemCount > 0 && System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        list.scrollBy(0, 1000)
        waitFor("the row goes") { !texts(screen).contains("黑名单甲") && texts(screen).contains("黑名单乙") }
        // Nine of the ten rows remain.
        assertEquals(9, items(screen.window.decorView))
        // The server keeps the others in the order they were blocked, minus the removed first one.
        assertEquals(others.drop(1), auth.getMyBlackLists(1).blockingGet().data.data.map { it.blacklistee_user_id })
    }

    // ---- QR card, scan, voice -----------------------------------------------------------------

    @Test
    fun myQrCardShowsMeAndSavesThePicture() {
        me("二维码主人")
        val screen = next<Activity>(start(SettingActivity::class.java), R.id.fl_qrcode)
        assertEquals("二维码主人", screen.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertNotNull(screen.findViewById<ImageView>(R.id.iv_show_qrcode).drawable)
        // Registered under MediaStore.AUTHORITY, so the screen's insert into the media store lands
        // in this provider.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        tap(screen, R.id.fl_save_mycode)
        // The save toast is read at once, with no wait.
        assertEquals("保存成功", toast())
        // Exactly one picture was inserted, and bytes were written into it.
        assertTrue(gallery.pictures.single().length() > 0)
    }

    @Test
    fun scanningACardOpensThatUsersProfileAndAPictureWithoutACodeSaysSo() {
        val owner = signIn("名片")
        me()
        // Taps the picture button, writes the bitmap to a temporary PNG, and hands it back as the
        // picker's result with a file uri, as a gallery would.
        fun scan(bitmap: Bitmap): Activity {
            val screen = start(ScanQRCodeActivity::class.java)
            tap(screen, R.id.tv_pick_picture)
            val picture = File.createTempFile("card", ".png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
            shadowOf(screen).receiveResult(started(screen)!!, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            idle()
            return screen
        }
        // The QR code holds the owner's id as text.
        val card = scan(CodeUtils.createQRCode("$owner", 300, null))
        val profile = started(card)!!
        // The profile screen gets the id decoded from the picture as its USERID extra.
        assertEquals(OtherUserProfileActivity::class.java.name to "$owner", profile.component!!.className to profile.getStringExtra("USERID"))

        // eraseColor(-1) fills the bitmap opaque white, so it holds no code.
        val blank = scan(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) })
        assertEquals("未识别到二维码", blank.findViewById<TextView>(R.id.tv_result).text.toString())
        // A picture without a code starts no screen.
        assertEquals(null, started(blank))
    }

    @Test
    fun aVoiceIntroUnderFiveSecondsIsRefusedAndALongerOneIsUploadedToMyProfile() {
        me()
        // Granted up front so the screen never has to ask for permission before recording.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = start(VoiceRecordActivity::class.java)
        val button = screen.findViewById<View>(R.id.iv_record)
        // Presses the record button, advances the main looper's clock by the given seconds so
        // delayed tasks such as a timer run, then releases it.
        fun hold(seconds: Long) {
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
            button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
            idle()
        }
        hold(6)
        // A 6-second take is followed by a 3-second one, which is refused.
        hold(3)
        assertEquals("录音时间太短，请重新录制！", toast())
        assertFalse(screen.findViewById<View>(R.id.tv_upload).hasOnClickListeners()) // not the refused take

        hold(6)
        // Three bytes are written at the screen's filePath, so there is a file for the upload to
        // send.
        File(screen.filePath).writeBytes(byteArrayOf(7, 7, 7))
        screen.findViewById<View>(R.id.tv_upload).performClick()
        waitForToast("上传成功")
        val profile = auth.getMyProfile().blockingGet().data
        // The duration kept on the profile is the 6 seconds the button was held.
        assertEquals(6, profile.voice_duration)
        // The kept path is "audio/", digits, an underscore, 36 hex-and-dash characters and ".mp3".
        assertTrue(profile.voice.toString().matches(Regex("audio/\\d+_[0-9a-f-]{36}\\.mp3")))
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    fun settingsKeepTheSentKeysAndRefuseUnknownKeysOrValues() {
        me()
        val before = auth.getPermission().blockingGet().data
        // A new user's defaults: notify_at 1, notify_like 1, comment_group 3, at_group 3.
        assertEquals(listOf(1, 1, 3, 3), listOf(before.notify_at, before.notify_like, before.comment_group, before.at_group))
        val after = auth.updateSetting(mapOf("notify_like" to "0", "forward_group" to "1")).blockingGet().data
        // Keys not sent keep their values: notify_at stays 1 and comment_group 3, while
        // notify_like becomes 0 and forward_group 1.
        assertEquals(listOf(1, 0, 1, 3), listOf(after.notify_at, after.notify_like, after.forward_group, after.comment_group))
        // Switch settings refuse 2, and group settings refuse 0.
        assertEquals("设置值无效 notify_at", message(auth.updateSetting(mapOf("notify_at" to "2"))))
        assertEquals("设置值无效 at_group", message(auth.updateSetting(mapOf("at_group" to "0"))))
        assertEquals("未知的设置 volume", message(auth.updateSetting(mapOf("volume" to "1"))))
        // The refused calls leave the stored notify_like as it was.
        assertEquals(after.notify_like, auth.getPermission().blockingGet().data.notify_like)
    }

    @Test
    fun verificationChecksTheNumberForItsKindAndAllowsThreeTries() {
        me()
        // The kinds come in this order, which the picker index in the verification test relies on.
        assertEquals(listOf("手机号", "身份证号"), auth.getVerificationType().blockingGet().data)
        assertEquals("身份证号格式错误", refusal(auth.postVerification("身份证号", "张三", "1234")))
        assertEquals("手机号格式错误", refusal(auth.postVerification("手机号", "张三", "2380000000")))
        // A kind not in the list is refused with its own message.
        assertEquals("认证类型无效", refusal(auth.postVerification("护照", "张三", "E1234567")))
        auth.postVerification("手机号", "张三", "13800000000").blockingGet()
        auth.postVerification("身份证号", "张三", "110105194912310021").blockingGet()
        // A lowercase final x is accepted as well as an uppercase X.
        auth.postVerification("身份证号", "李四", "11010519491231002x").blockingGet()
        val latest = auth.getVerificationInfo().blockingGet().data
        // Three accepted tries leave none, and the info returned is the latest record.
        assertEquals(0 to "李四", latest.remaining_cnt to latest.user_verification.name)
        // A fourth try is refused even with a number accepted before.
        assertEquals("认证次数已用完", refusal(auth.postVerification("手机号", "张三", "13800000000")))
    }

    @Test
    fun theBlacklistIsPagedHoldsEachUserOnceAndNotMyself() {
        val others = (1..11).map { server().accounts().register(newPhone(), null).id }
        val me = me().user_id
        others.forEach { auth.blockUser("$it").blockingGet() }
        // Blocking the same user twice must not add a second entry, as the full-list check below
        // shows.
        auth.blockUser("${others[0]}").blockingGet()
        assertEquals("不能拉黑自己", message(auth.blockUser("$me")))
        // An id the server has no user for is refused.
        assertEquals("用户不存在", message(auth.blockUser("999999")))

        val first = auth.getMyBlackLists(1).blockingGet().data
        val second = auth.getMyBlackLists(2).blockingGet().data
        assertEquals(others, (first.data + second.data).map { it.blacklistee_user_id })
        // Pages hold ten entries, so eleven users fill one page and one more, and the second page
        // has no next_page_url.
        assertEquals(10 to null, first.data.size to second.next_page_url)
        auth.unBlockUser("${others[0]}").blockingGet()
        assertEquals(10, auth.getMyBlackLists(1).blockingGet().data.data.size)
        // After one unblock the remaining ten fit on page one, leaving page two empty.
        assertEquals(null, auth.getMyBlackLists(2).blockingGet().data.data.firstOrNull())
    }

    @Test
    fun aPhoneChangeNeedsAFreeNumberAndTheCodeSentToIt() {
        val taken = server().accounts().register(newPhone(), null).phone
        me()
        val phone = newPhone()
        val code = open.getSmsCode(phone).blockingGet().data.code
        // A code is sent to the taken number too, so its refusal comes from the number being in
        // use and not from a missing code.
        open.getSmsCode(taken).blockingGet()
        assertEquals("该手机号已被使用", message(auth.changePhone(taken, code)))
        // A number no code was sent to is refused before the code is compared.
        assertEquals("请先获取验证码", message(auth.changePhone(newPhone(), code)))
        // Uses a code that surely differs, as in the sign-up test.
        assertEquals("验证码错误", message(auth.changePhone(phone, if (code == "0000") "1111" else "0000")))
        auth.changePhone(phone, code).blockingGet()
    }

    /** The device's picture gallery: each picture inserted is a file. */
    class Gallery : ContentProvider() {
        /**
         * Every inserted picture, in insert order.
         */
        val pictures = mutableListOf<File>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The display name is used as the temporary file's suffix.
            val picture = File.createTempFile("gallery", values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).also { pictures.add(it) }
            // The uri's id is the picture's 1-based position in the list.
            return ContentUris.withAppendedId(uri, pictures.size.toLong())
                    .also { shadowOf(context!!.contentResolver).registerOutputStream(it, picture.outputStream()) }
        }
        /**
         * Queries, deletes and updates do nothing; only inserts are served.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Shared by every test instance in the run. It is seeded from the clock below 90,000,000,
         * so the numbers it gives stay within eight digits while it counts up.
         */
        private val phones = AtomicInteger((System.nanoTime() / 1000 % 90000000).toInt())
    }
}
