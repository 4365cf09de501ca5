/*
 * Withdraws wallet money once the user enters a real name, an account and an amount. The balance
 * first comes from the intent extra and is then replaced by the server's wallet info, which also
 * prefills the name and account. On confirm, the inputs are checked in order against that balance
 * field. withdraw then saves the name and account and, only after that succeeds, sends the
 * withdrawal request. It shows a toast for the result and closes the screen on success.
 */
package privilin.com.peipei.ui.wallet

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.wallet.WalletBean
import privilin.com.peipei.model.wallet.WithDrawActivity
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

/**
 * Withdraws CNY from the wallet to an Alipay account. The "amount" extra is the withdrawable
 * balance shown by WalletActivity; the account and real name are prefilled from the wallet's saved
 * withdraw info, saved again with each request, and the request goes to withdraw/requests.
 */
class GoWithDrawActivity : BaseActivity() {

    /**
     * The withdrawable amount kept as text. It is parsed only for the insufficient-balance check
     * in widgetClick.
     */
    var balance = "0"

    override fun initLayout(): Int = R.layout.activity_go_withdraw

    override fun initView() {
        // With no extra, the balance is "0", so every positive amount is refused until the wallet
        // info arrives.
        balance = intent.getStringExtra("amount") ?: "0"
        findViewById<TextView>(R.id.tv_balance).text = balance
        // The activity itself is the click listener; widgetClick tells the two ids apart.
        findViewById<TextView>(R.id.tv_withdraw_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_withdraw_history).setOnClickListener(this)
    }

    override fun initData() {
        // The server balance overwrites the one from the extra. A failed load only prints the
        // stack trace and keeps the earlier value.
        ViewModelProviders.of(this).get(WalletViewModel::class.java).getWalletInfo().bindLifeCycle(this)
                .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<WalletBean>?, t2: Throwable? ->
                    t1?.data?.let {
                        balance = it.balance_cny
                        findViewById<TextView>(R.id.tv_balance).text = balance
                        // If no withdraw info is saved, the name and account fields are left as
                        // they are.
                        it.withdraw_info?.let { info ->
                            findViewById<EditText>(R.id.et_real_name).setText(info.real_name)
                            findViewById<EditText>(R.id.et_account).setText(info.account)
                        }
                    }
                    t2?.printStackTrace()
                })
    }

    override fun widgetClick(view: View) {
        when (view.id) {
            R.id.tv_withdraw_history -> startActivity(Intent(this, WithDrawActivity::class.java))
            R.id.tv_withdraw_confirm -> {
                // The checks run in order: name, then account, then an amount that parses and is
                // above 0, then not above the balance. The first failure shows a toast and stops.
                // For example, "abc" or "0" asks for an amount, and with balance "12.50" an amount
                // of "20" reports insufficient balance. A balance that does not parse counts as
                // 0.0, which refuses any amount.
                val realName = findViewById<EditText>(R.id.et_real_name).text.toString().trim()
                val account = findViewById<EditText>(R.id.et_account).text.toString().trim()
                val amount = findViewById<EditText>(R.id.et_amount).text.toString().trim()
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.showToast(this, "姓名不能为空")
                    return
                }
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast(this, "账号不能为空")
                    return
                }
                val value = amount.toDoubleOrNull()
                if (value == null || value <= 0) {
                    ToastUtil.showToast(this, "请输入提现金额")
                    return
                }
                if (value > (balance.toDoubleOrNull() ?: 0.0)) {
                    ToastUtil.showToast(this, "余额不足")
                    return
                }
                // The trimmed text is sent, not the parsed double, so "10.00" reaches the server
                // as typed.
                withdraw(amount, account, realName)
            }
        }
    }

    fun withdraw(amount: String, account: String, realName: String) {
        // flatMap starts the withdrawal only after the save emits. A failed save never sends it
        // and arrives as t2. The save's own response is dropped, so only the withdraw response
        // reaches the consumer.
        Network.getPeipeiAuthApi().saveWithDrawInfo(realName, account)
                .flatMap { Network.getPeipeiAuthApi().withdraw(amount, account, realName) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<Any>?, t2: Throwable? ->
                    if (t1 != null) {
                        // A response flagged as an error shows the server's message and keeps the
                        // screen open. Otherwise a confirmation toast is shown and the activity
                        // finishes.
                        if (t1.error) {
                            ToastUtil.showToast(this, t1.message)
                        } else {
                            ToastUtil.showToast(this, "提现申请已提交")
                            finish()
                        }
                    }
                    // Transport or HTTP failures are turned into a readable message by
                    // HttpExceptionMessageBodyUtil.
                    t2?.let { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "提现"
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun releaseResource() {
    }
}
