package privilin.com.peipei.utils.CustomView

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.aliyun.common.utils.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.PurchaseEvent
import privilin.com.peipei.model.pay.AliPayParams
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

/**
 * Payment method sheet opened by ReChargeBottomSheetDialog with the points typed ("AMOUNT") and
 * the preset's price in CNY ("MONEY", empty for a typed amount). Choosing a method places the
 * deposit order (payment/deposit with the gateway). No payment SDK is in the app, so an order
 * stays unpaid; only a transaction the server reports as confirmed posts PurchaseEvent, on which
 * WalletActivity reloads the balance.
 */
class PaymethodBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(amount: String, money: String): PaymethodBottomSheetDialog {
            val dialogFragment = PaymethodBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString("AMOUNT", amount)
            bundle.putString("MONEY", money)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_paymethod, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val amount = requireArguments().getString("AMOUNT") ?: ""
        // A typed amount has no preset price; points are sold at ten for one yuan.
        val money = requireArguments().getString("MONEY").takeUnless { TextUtils.isEmpty(it) }
                ?: ((amount.toDoubleOrNull() ?: 0.0) / 10).toString()
        view.findViewById<TextView>(R.id.tv_pay_amount).text =
                String.format(getString(R.string.recharge_integrate), amount, money)
        view.findViewById<TextView>(R.id.tv_pay_alipay).setOnClickListener { pay(amount, "alipay") }
        view.findViewById<TextView>(R.id.tv_pay_wechat).setOnClickListener { pay(amount, "wechat") }
    }

    fun pay(amount: String, gateway: String) {
        Network.getPeipeiAuthApi().getPliPayParams(amount, gateway)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { t1: PeiPeiResourceApiResponse<AliPayParams>?, t2: Throwable? ->
                    val context = context ?: return@BiConsumer
                    if (t1 != null) {
                        if (t1.error) {
                            ToastUtil.showToast(context, t1.message)
                        } else if (t1.data.transaction.confirmed) {
                            RxBus.getDefault().post(PurchaseEvent())
                            ToastUtil.showToast(context, "充值成功")
                            dismiss()
                        } else {
                            ToastUtil.showToast(context, "支付未完成")
                            dismiss()
                        }
                    }
                    t2?.let { ToastUtil.showToast(context, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
    }
}
