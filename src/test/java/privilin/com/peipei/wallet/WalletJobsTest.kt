/*
 * Drives the app's wallet, recharge, withdrawal, bill, gift, share-reward, daily-bonus and
 * reputation screens under Robolectric, and also calls the signed-in network API directly, against
 * the test server reached through server(). Each test signs users in and seeds their server-side
 * balance, reputation or invites through user() and server().wallet(). It then acts on the screens
 * or the API and checks toasts, shown texts and the server's records. The helpers click, row, tab,
 * open, scrollDown and sheet find views, run pending main-thread work with idle() and lay lists
 * out so their rows exist. Calls act for the user signed in last until actAs switches to another,
 * as the gift test relies on.
 */
package privilin.com.peipei.wallet

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privilin.com.peipei.MainActivity
import privilin.com.peipei.R
import privilin.com.peipei.TestSupport.actAs
import privilin.com.peipei.TestSupport.context
import privilin.com.peipei.TestSupport.idle
import privilin.com.peipei.TestSupport.items
import privilin.com.peipei.TestSupport.server
import privilin.com.peipei.TestSupport.started
import privilin.com.peipei.TestSupport.signIn
import privilin.com.peipei.TestSupport.start
import privilin.com.peipei.TestSupport.texts
import privilin.com.peipei.TestSupport.toast
import privilin.com.peipei.TestSupport.waitFor
import privilin.com.peipei.model.event.PurchaseEvent
import privilin.com.peipei.network.Network
import privilin.com.peipei.server.PeipeiServer
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import android.widget.RadioButton
import privilin.com.peipei.model.wallet.BillHistoryActivity
import privilin.com.peipei.model.wallet.WithDrawActivity
import privilin.com.peipei.ui.about.RuleActivity
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.ui.gift.GiftsActivity
import privilin.com.peipei.ui.popularity.GetPopularityActivity
import privilin.com.peipei.ui.reputation.ReputationActivity
import privilin.com.peipei.ui.wallet.GoWithDrawActivity
import privilin.com.peipei.ui.wallet.WalletActivity
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog
import privilin.com.peipei.utils.SharedPreferenceUtils

/** Issue 13 (wallet, recharge, withdraw, bills, gifts, share rewards, reputation) and the daily bonus of issue 7. */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {

    /**
     * The server's own account record for a user id; tests set balance on it directly and read
     * balance and reputation from it to see what the app's calls changed.
     */
    private fun user(id: Int) = server().accounts().user(id)

    /**
     * Clicks the view with that id under root, then idles so the work the click posts has run
     * before the caller checks anything; a null root or a missing view throws.
     */
    private fun click(root: View?, id: Int) {
        root!!.findViewById<View>(id).performClick()
        idle()
    }

    /** The row at position of the first list under root, laid out. */
    private fun row(root: View, list: Int, position: Int): View {
        val rv = root.findViewById<RecyclerView>(list)
        // A RecyclerView binds no view holders until it is measured and laid out, so the list is
        // laid out at exactly 1080 by 1920 pixels; a position that does not fit in that box, or
        // that the list lacks, has no holder and the !! below throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The main screen on a tab; returns the tab's view. */
    private fun tab(tab: Int): Pair<MainActivity, View> {
        // Starts the main screen and taps the view that holds the tab's icon; tests use 0 for the
        // home tab and 4 for the tab that opens reputation.
        val main = start(MainActivity::class.java)
        (main.imagesList[tab].parent as View).performClick()
        idle()
        // The fragment at the same index is the tab's page; requireView throws if it has no view
        // yet.
        return main to main.fragments[tab].requireView()
    }

    /** Starts the activity that the click on id under root started, with its intent. */
    private fun <T : android.app.Activity> open(from: android.app.Activity, root: View, id: Int, cls: Class<T>): T {
        click(root, id)
        // The click must have started an activity of the expected class from the given one; the
        // test then starts it itself with that same intent so its extras reach the new screen.
        val intent = started(from)!!
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /** Scrolls the list under root to its end. */
    private fun scrollDown(root: View, list: Int) {
        val rv = root.findViewById<RecyclerView>(list)
        // Scrolling to the last item is what makes the screen ask for its next page in the paging
        // tests.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idle()
    }

    /**
     * Finds a sheet shown under that tag on the activity's fragment manager; the cast throws when
     * there is none.
     */
    private fun sheet(activity: FragmentActivity, tag: String) =
            activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test
    fun aGiftTakesItsPriceFromTheGiverAndShowsInTheReceiversGifts() {
        val receiver = signIn("收礼人")
        val giver = signIn("送礼人")
        // 60 points pay for one gift from row 1, which costs 50 (60 to 10), but not for a second,
        // which the 10 left cannot cover.
        user(giver).balance = 60
        val host = start(WalletActivity::class.java)
        fun give() {
            GiftBottomSheetDialog.newInstance("user", "$receiver").show(host.supportFragmentManager, "gift")
            idle()
            val view = sheet(host, "gift").requireView()
            // The sheet fills its catalogue from the server, so the test waits for its four rows
            // before picking one.
            waitFor("the catalogue") { items(view) == 4 }
            row(view, R.id.rv_gift, 1).performClick()
            click(view, R.id.tv_send_gift)
        }
        give()
        waitFor("the gift") { user(giver).balance == 10 }
        // The gift's 5 reputation goes to the receiver while its 50 points leave the giver.
        assertEquals(5, user(receiver).reputation)
        give()
        waitFor("the refusal") { toast() == "积分不足，请先充值" }
        // A refused gift takes nothing, so the balance is still 10.
        assertEquals(10, user(giver).balance)

        // The gifts screen is read as the receiver, so the signed-in user is switched first.
        actAs(receiver)
        val gifts = start(GiftsActivity::class.java)
        waitFor("the received gift") { texts(gifts).containsAll(listOf("送礼人", "+5", "赠送 棒棒糖")) }
    }

    @Test
    fun theWalletShowsPointsAndARechargeStaysUnpaidUntilPaid() {
        val me = signIn("充值者")
        user(me).balance = 25
        val (main, home) = tab(0)
        click(home, R.id.fl_menu)
        val wallet = open(main, home, R.id.fl_wallet, WalletActivity::class.java)
        // Points show with their yuan value, one tenth of them: 25 points is 2.5.
        waitFor("the balance") { texts(wallet).containsAll(listOf("25", "2.5")) }
        click(wallet.window.decorView, R.id.tv_bill)
        assertEquals(BillHistoryActivity::class.java.name, started(wallet)!!.component!!.className)
        click(wallet.window.decorView, R.id.tv_server)
        assertEquals("47", started(wallet)!!.getStringExtra("userId"))
        waitFor("the deposit list, which the recharge tap needs") { wallet.data.isNotEmpty() }
        click(wallet.window.decorView, R.id.tv_deposit)
        val recharge = sheet(wallet, "missle").requireView()
        assertEquals(6, items(recharge))
        // An empty amount makes no order on the server, so tapping next with it must leave the
        // order list empty.
        recharge.findViewById<EditText>(R.id.et_custom).setText("")
        click(recharge, R.id.tv_next)
        assertTrue(server().wallet().orders(me).isEmpty())

        recharge.findViewById<EditText>(R.id.et_custom).setText("100")
        click(recharge, R.id.tv_next)
        val pay = sheet(wallet, "missle").childFragmentManager.findFragmentByTag("missile") as DialogFragment
        // The pay sheet opened inside the recharge sheet shows the 100 points with their price of
        // 10, one tenth.
        assertTrue(texts(pay.view).any { it.contains("100") && it.contains("10") })
        click(pay.view, R.id.tv_pay_alipay)
        waitFor("the unpaid order") { toast() == "支付未完成" }
        // Choosing Alipay leaves one unpaid order of 100 points, and the balance stays 25 until
        // that order is paid.
        val order = server().wallet().orders(me).single()
        assertEquals(100, order.points)
        assertEquals(25, user(me).balance)

        // the payment provider pays (only a test may), notifies the server and the app posts the purchase
        order.paid = true
        // Confirming a paid order through getWePayParams credits it on the server; after the
        // PurchaseEvent the screen shows 25 + 100 = 125 points, 12.5 yuan.
        Network.getPeipeiAuthApi().getWePayParams("${order.id}").blockingGet()
        RxBus.getDefault().post(PurchaseEvent())
        waitFor("the new balance") { texts(wallet).containsAll(listOf("125", "12.5")) }
    }

    @Test
    fun aWithdrawalWithinTheBalanceIsRecordedAndOneOverItRefused() {
        val me = signIn("提现者")
        user(me).balance = 100
        val wallet = start(WalletActivity::class.java)
        // 100 points show as 10 yuan.
        waitFor("the balance") { texts(wallet).contains("10") }
        var form = open(wallet, wallet.window.decorView, R.id.tv_withdraw, GoWithDrawActivity::class.java)
        fun request(amount: String) {
            form.findViewById<EditText>(R.id.et_real_name).setText("张三")
            form.findViewById<EditText>(R.id.et_account).setText("zhangsan@alipay")
            form.findViewById<EditText>(R.id.et_amount).setText(amount)
            click(form.window.decorView, R.id.tv_withdraw_confirm)
        }
        // The amount is in yuan: 20 yuan needs 200 points, more than the 100 held, so it is
        // refused.
        request("20")
        assertEquals("余额不足", toast())
        Thread.sleep(1100) // the screen drops a second tap within a second
        // 3 yuan takes 30 points, leaving 70.
        request("3")
        waitFor("the request") { toast() == "提现申请已提交" }
        assertEquals(70, user(me).balance)

        // Reopening the form shows the account saved from the last request and the 70 points left
        // as 7 yuan.
        form = start(GoWithDrawActivity::class.java)
        waitFor("the saved account") { form.findViewById<EditText>(R.id.et_account).text.toString() == "zhangsan@alipay" }
        assertEquals("7", form.findViewById<android.widget.TextView>(R.id.tv_balance).text.toString())
        val records = open(form, form.window.decorView, R.id.tv_withdraw_history, WithDrawActivity::class.java)
        // The record shows the 3 yuan as still under review.
        waitFor("the record") { texts(records).containsAll(listOf("￥3", "正在审核")) }
    }

    @Test
    fun withdrawalRecordsLoadPageByPage() {
        val me = signIn("记录者")
        user(me).balance = 1000
        // Twelve requests of 1 to 12 yuan take 78 yuan, that is 780 points, which 1000 covers, so
        // each is accepted and the list needs more than one page.
        for (i in 1..12) Network.getPeipeiAuthApi().withdraw("$i", "acc", "名字").blockingGet()
        val records = start(WithDrawActivity::class.java)
        // The first page holds at least ten rows; scrolling to its end loads the last two.
        waitFor("the first page") { items(records.window.decorView) >= 10 }
        scrollDown(records.window.decorView, R.id.rv_content)
        waitFor("the second page") { items(records.window.decorView) == 12 }
    }

    @Test
    fun billsShowPaidDepositsPageByPage() {
        val me = signIn("账单者")
        val auth = Network.getPeipeiAuthApi()
        for (i in 1..12) {
            // Each of the twelve orders, of 10 to 120 points, is marked paid on the server and
            // then confirmed, so all are credited: 10 × (1 + … + 12) = 780 points, as checked at
            // the end.
            val id = auth.getPliPayParams("${i * 10}", "wechat").blockingGet().data.transaction.id
            server().wallet().orders(me).last().paid = true
            auth.getWePayParams("$id").blockingGet()
        }
        // This order is never paid: the bills list only paid deposits, and the balance leaves its
        // 5 points out.
        auth.getPliPayParams("5", "alipay").blockingGet()
        val bills = start(BillHistoryActivity::class.java)
        // With ten rows to a page, finding the 120-point deposit on the first page shows that the
        // newest deposits come first.
        waitFor("the first page") { texts(bills).containsAll(listOf("120积分", "充值")) }
        assertEquals(1, bills.page)
        val signedIn = SharedPreferenceUtils.getString("PREF_ACCESS_TOKEN_AUTH", context)
        // A token the server does not accept makes the next load fail; the real token is put back
        // afterwards.
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", "expired", context)
        val pull = bills.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.sw_bill)
        // The refresh flag is set so the test can wait for the screen to clear it when the failed
        // load ends.
        pull.isRefreshing = true
        scrollDown(bills.window.decorView, R.id.rv_content)
        waitFor("the failed load-more") { !pull.isRefreshing }
        assertEquals("the failed page is given back", 10 to 1, items(bills.window.decorView) to bills.page)
        SharedPreferenceUtils.putString("PREF_ACCESS_TOKEN_AUTH", signedIn, context)
        // The list goes back to the top before the second scroll to the end, which then asks for
        // page two again.
        bills.findViewById<RecyclerView>(R.id.rv_content).scrollToPosition(0)
        idle()
        scrollDown(bills.window.decorView, R.id.rv_content)
        waitFor("the second page, asked for again") { items(bills.window.decorView) == 12 }
        assertEquals(780, user(me).balance)
    }

    @Test
    fun aReachedShareRewardIsRedeemedOnce() {
        val me = signIn("分享者")
        // One invited friend reaches the first of the five steps.
        server().wallet().invite(me, signIn("好友"))
        actAs(me)
        val (main, home) = tab(0)
        val rewards = open(main, home, R.id.fl_share, GetPopularityActivity::class.java)
        waitFor("the steps") { texts(rewards).contains("已邀请 1 位好友") && items(rewards.window.decorView) == 5 }
        val first = row(rewards.window.decorView, R.id.rv_share, 0).findViewById<RadioButton>(R.id.rb_get)
        assertTrue(!first.isChecked)
        first.performClick()
        // Redeeming the first step gives 10 reputation; the second step is not reached and stays
        // unchecked.
        waitFor("the redeemed step") { user(me).reputation == 10 }
        waitFor("the step shown redeemed") { row(rewards.window.decorView, R.id.rv_share, 0).findViewById<RadioButton>(R.id.rb_get).isChecked }
        assertTrue(!row(rewards.window.decorView, R.id.rv_share, 1).findViewById<RadioButton>(R.id.rb_get).isChecked)
        assertEquals(10, user(me).reputation)
    }

    @Test
    fun onlyAReachedStepCanBeTappedAndOneThatFailsShowsUnredeemedAgain() {
        val me = signIn("邀请者")
        val friends = (1..5).map { signIn("好友$it") }
        // Three invites reach the steps at 1 and 3.
        friends.take(3).forEach { server().wallet().invite(me, it) }
        actAs(me)
        var rewards = start(GetPopularityActivity::class.java)
        fun button(i: Int) = row(rewards.window.decorView, R.id.rv_share, i).findViewById<RadioButton>(R.id.rb_get)
        waitFor("the steps") { items(rewards.window.decorView) == 5 }
        button(0).performClick()
        // One tap redeems both reached steps: 10 for the first and 30 for the second make 40.
        waitFor("both reached steps redeemed") { user(me).reputation == 40 && button(1).isChecked }
        // After redeeming, no step can be tapped: neither the two redeemed nor the three not
        // reached.
        assertEquals(List(5) { false }, (0 until 5).map { button(it).isClickable })

        friends.drop(3).forEach { server().wallet().invite(me, it) }
        rewards = start(GetPopularityActivity::class.java)
        // Five invites reach the third step, which the restarted screen lets the user tap.
        waitFor("the step reached") { items(rewards.window.decorView) == 5 && button(2).isClickable }
        // The tap checks the RadioButton; with the server stopped the claim fails, and the step
        // must go back to unchecked.
        PeipeiServer.stop() // no connection
        button(2).performClick()
        waitFor("the step shown unredeemed") { !button(2).isChecked }
    }

    @Test
    fun theDailyBonusAddsTodaysPointsOnce() {
        val me = signIn("签到者")
        val (main, home) = tab(0)
        click(home, R.id.fl_calendar)
        val view = (main.fragments[0].childFragmentManager.findFragmentByTag("missile") as DialogFragment).requireView()
        waitFor("the week") { items(view) == 7 && texts(view).contains("本周已签到0天") }
        // Calendar counts Sunday as 1 and Monday as 2, so adding 5 and taking the remainder by 7
        // puts Monday at row 0 and Sunday at row 6; a Wednesday (4) gives row 2.
        val today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7
        // The points for each day from Monday on: the Wednesday row gives 10.
        val point = listOf(5, 5, 10, 10, 15, 15, 20)[today]
        row(view, R.id.rv_days, today).performClick()
        waitFor("the claim") { toast() == "签到成功，人气+$point" && texts(view).contains("本周已签到1天") }
        // The claimed day shows its check mark.
        assertEquals(View.VISIBLE, row(view, R.id.rv_days, today).findViewById<View>(R.id.iv_check).visibility)
        row(view, R.id.rv_days, today).performClick()
        waitFor("the refusal") { toast() == "今天已经签到过了，明天再来吧" }
        // The second tap adds nothing, so the reputation holds the day's points only once.
        assertEquals(point, user(me).reputation)
    }

    @Test
    fun reputationShowsItsTotalAndHistoryAndTheRules() {
        val me = signIn("人气者")
        // The daily bonus and a gift from another user fill the reputation history before the
        // screen opens; the gift comes from the user signed in last, whose 10 points pay for it.
        Network.getPeipeiAuthApi().getDailyBonus().blockingGet()
        user(signIn("赠礼者")).balance = 10
        Network.getPeipeiAuthApi().sendGifts("$me", "user", "1", "1").blockingGet()
        actAs(me)
        val (main, mine) = tab(4)
        val reputation = open(main, mine, R.id.tv_reputation, ReputationActivity::class.java)
        // The total is read from the server, because the bonus depends on the weekday.
        val total = user(me).reputation
        waitFor("the history") { texts(reputation).containsAll(listOf("$total", "签到", "赠礼者", "赠送", "玫瑰", "x1", "+1人气")) }
        assertTrue(texts(start(RuleActivity::class.java)).contains("人气规则"))
    }

    /**
     * test() subscribes and records the outcome, and single() needs exactly one error, so a call
     * that succeeds fails the test; the error's body is turned into the server's message.
     */
    private fun refusal(call: io.reactivex.Single<*>) = HttpExceptionMessageBodyUtil.getErrorMessage(call.test().errors().single())

    /**
     * The created post comes back as an untyped map whose id is a Double, so it is cast and cut to
     * an Int.
     */
    private fun id(response: Any) = ((response as Map<*, *>)["id"] as Double).toInt()

    @Test
    fun theBalanceFollowsPaidOrdersGiftsAndWithdrawals() {
        val auth = Network.getPeipeiAuthApi()
        val author = signIn("作者")
        val video = id(auth.postVideoWithAt(mapOf("title" to "v", "status" to "0", "vod_id" to "vod-gift", "cover_image_id" to "c",
                "cover_url" to "c.png", "viewer_group" to "3"), arrayListOf()).blockingGet().data)
        val moment = id(auth.postMomentWithAt(mapOf("content" to "m", "status" to "0", "viewer_group" to "3"), arrayListOf()).blockingGet().data)
        val me = signIn("付款人")
        // an order changes nothing until it is paid, and is credited once
        assertEquals("充值数量无效", refusal(auth.getPliPayParams("0", "alipay")))
        val order = auth.getPliPayParams("1000", "alipay").blockingGet().data.transaction
        assertEquals(false, order.confirmed)
        auth.getWePayParams("${order.id}").blockingGet()
        assertEquals(0, user(me).balance)
        // Two confirmations after paying leave 1000, not 2000.
        server().wallet().orders(me).single().paid = true
        auth.getWePayParams("${order.id}").blockingGet()
        auth.getWePayParams("${order.id}").blockingGet()
        assertEquals("1000", auth.getWalletInfo().blockingGet().data.balance)
        // gifts: the price times the quantity from the giver, the reputation to the video's or moment's author
        assertEquals(500, auth.sendGifts("vod-gift", "video", "1", "3").blockingGet().data.gift.balance)
        // The video gift takes 500 points (1000 to 500) and the moment gift 100 more, leaving 400;
        // their author gets 60 and 10 reputation.
        auth.sendGifts("$moment", "moment", "2", "2").blockingGet()
        assertEquals(60 + 10, user(author).reputation)
        assertEquals(400, user(me).balance)
        assertEquals(3, server().wallet().giftsGiven(me))
        // A gift costing more than the 400 points left is refused.
        assertEquals("积分不足，请先充值", refusal(auth.sendGifts("$video", "video", "1", "4")))
        // withdrawals: whole yuan within the balance; the rest stays, the request is held
        assertEquals("余额不足", refusal(auth.withdraw("41", "a", "n")))
        // 400 points are 40 yuan: 41 is over the balance, and 1.5 is not a whole yuan.
        assertEquals("提现金额须为整数元", refusal(auth.withdraw("1.5", "a", "n")))
        auth.withdraw("15", "a", "n").blockingGet()
        val wallet = auth.getWalletInfo().blockingGet().data
        // Withdrawing 15 yuan takes 150 points: 400 − 150 = 250 points, that is 25 yuan, and the
        // 15 yuan show as frozen.
        assertEquals(listOf("250", "25", "15"), listOf(wallet.balance, wallet.balance_cny, wallet.frozen_cny))
        // Only one deposit of 1000 appears among the bills, though the order was confirmed three
        // times.
        assertEquals(listOf(1000), auth.getBills(1).blockingGet().data.filter { it.type == "deposit" }.map { it.amount })
    }

    @Test
    fun shareRewardStepsOpenWithInvitesAndAreRedeemedOnce() {
        val auth = Network.getPeipeiAuthApi()
        val friends = (1..3).map { signIn("朋友$it") }
        val me = signIn("邀请人")
        // With no invites there is nothing to redeem, so the call errors.
        assertEquals("暂无可领取的奖励", refusal(auth.getInviteRewards()))
        friends.forEach { server().wallet().invite(me, it) }
        server().wallet().invite(me, friends[0])
        fun steps() = auth.getShareRewardRules().blockingGet().data.meta.map { "${it.threshold}:${it.is_redeemable}:${it.is_redeemed}" }
        // Three friends reach the steps at 1 and 3 but not the one at 5.
        assertEquals(listOf("1:true:false", "3:true:false", "5:false:false", "10:false:false", "20:false:false"), steps())
        auth.getInviteRewards().blockingGet()
        // One call redeems both reached steps for 40 reputation, and both turn from redeemable to
        // redeemed.
        assertEquals(40, user(me).reputation)
        assertEquals(listOf("1:false:true", "3:false:true", "5:false:false"), steps().take(3))
        // A second call finds nothing left and changes nothing.
        assertEquals("暂无可领取的奖励", refusal(auth.getInviteRewards()))
        assertEquals(40, user(me).reputation)
    }
}
