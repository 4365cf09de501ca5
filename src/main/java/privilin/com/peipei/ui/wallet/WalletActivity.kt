/*
 * Wallet screen that shows the balance and links to recharge, withdrawal, bill history and a
 * support chat. initData listens for PurchaseEvent on RxBus, creates WalletViewModel, then
 * requests the wallet info and the deposit list. The results are cached in the amount and data
 * fields, which the click handlers set up in initView read later. Each PurchaseEvent triggers a
 * new wallet-info request, so the shown balances refresh after a purchase.
 */
package privilin.com.peipei.ui.wallet

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import androidx.lifecycle.ViewModelProviders

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.PurchaseEvent
import privilin.com.peipei.model.wallet.BillHistoryActivity
import privilin.com.peipei.model.wallet.DepositListData
import privilin.com.peipei.model.wallet.WalletBean
import privilin.com.peipei.ui.chat.ChatTestLayoutActivity
import privilin.com.peipei.utils.CustomView.ReChargeBottomSheetDialog

class WalletActivity : BaseActivity() {
    /**
     * JSON text of the deposit list. It stays empty until the deposit request succeeds, and the
     * deposit click checks for that emptiness.
     */
    var data:String = ""
    /**
     * balance_cny as text, forwarded to GoWithDrawActivity. It stays "0" until getWalletInfo
     * succeeds, so an early tap sends "0".
     */
    var  amount:String = "0"
    override fun initLayout(): Int {
        return R.layout.activity_wallet
    }

    override fun initView() {
        var tvDeposit:TextView  = findViewById(R.id.tv_deposit)
        tvDeposit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!TextUtils.isEmpty(data)) {
                    // The dialog gets the deposit list as the JSON string built in initData;
                    // "missle" is only the fragment tag.
                    ReChargeBottomSheetDialog.newInstance(data).show(supportFragmentManager, "missle")
                }
            }

        })
        var mTvWithDraw:TextView = findViewById(R.id.tv_withdraw)
        mTvWithDraw.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent =Intent(this@WalletActivity,GoWithDrawActivity::class.java )
                // Sent as a String extra, so the receiving screen must read it with getStringExtra
                // rather than a numeric getter.
                intent.putExtra("amount",amount)
                Log.e("QQQQQQQ","amout --amount--"+amount)
                startActivity(intent)
            }

        })
        var mTvBill :TextView = findViewById(R.id.tv_bill)
        mTvBill.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@WalletActivity,BillHistoryActivity::class.java))
            }

        })
    }

    override fun initToolBar() {
        val mTtile: TextView = findViewById(R.id.tv_title)
        mTtile.text = "钱包"
        val mFlBack: FrameLayout = findViewById(R.id.fl_back)
        mFlBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    /**
     * Assigned an empty list in initData; the deposit list itself is kept as JSON in data.
     */
    lateinit var listData: List<DepositListData>
    lateinit var viewmode: WalletViewModel
    /**
     * A Single delivers either a value or an error, so exactly one of t1 and t2 is non-null. On
     * success, balance goes to tv_amout and balance_cny goes to both tv_money and amount; for
     * example, a balance_cny of 12.5 makes amount "12.5". Errors are only printed.
     */
    fun getWalletInfo(){
        viewmode.getWalletInfo().bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<WalletBean>, Throwable> {
            override fun accept(t1: PeiPeiResourceApiResponse<WalletBean>?, t2: Throwable?) {
                if (t1 != null) {
                    amount = t1.data.balance_cny.toString()
                    Log.e("QQQQQQQ","amout ----"+amount)
                    findViewById<TextView>(R.id.tv_amout).text = t1.data.balance.toString()
                    findViewById<TextView>(R.id.tv_money).text = t1.data.balance_cny.toString()
                }
                if (t2 != null) {
                    t2.printStackTrace()
                }

            }

        })

    }

    override fun initData() {


        // The events are observed on the main thread because getWalletInfo writes to views. This
        // subscription does not go through bindLifeCycle; onDestroy calls
        // RxBus.getDefault().unsubscribe() instead.
        RxBus.getDefault().toObservable(PurchaseEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<PurchaseEvent> {
                    override fun accept(t: PurchaseEvent) {
                        getWalletInfo()
                    }

                })
        listData = arrayListOf()
        // viewmode is lateinit and must be assigned before getWalletInfo or the deposit request reads
        // it.
        viewmode = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        getWalletInfo()
        viewmode.getDepositListData().bindLifeCycle(this).subscribe(object : BiConsumer<PeiPeiResourceApiResponse<List<DepositListData>>, Throwable> {
            override fun accept(t1: PeiPeiResourceApiResponse<List<DepositListData>>?, t2: Throwable?) {
                if (t1 != null) {
                   // Serialised with the toJson extension below; this string is what the deposit
                   // click passes to ReChargeBottomSheetDialog.
                   data=t1.data.toJson()



                }

                if (t2 != null) {
                    t2.printStackTrace()
                }
            }

        })
        // Opens ChatTestLayoutActivity with a fixed "userId" string extra.
        findViewById<TextView>(R.id.tv_server).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent= Intent(this@WalletActivity,ChatTestLayoutActivity::class.java)
                intent.putExtra("userId","47")
                startActivity(intent)
            }

        })
    }



    /**
     * A member extension, usable only inside WalletActivity; it creates a new Gson on every call.
     */
    fun Any.toJson():String{
        return Gson().toJson(this)
    }
    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unsubscribe();
    }

    fun main(){
    }

    /**
     * The reified T lets T::class.java be read at runtime, so Gson is handed List<T> instead of an
     * erased List. For example, a JSON array string with DepositListData as T yields a
     * List<DepositListData>.
     */
    private inline fun <reified T> String.toBeanList(): List<T> {
        return Gson().fromJson<List<T>>(this, ParameterizedTypeImpl(T::class.java))

    }

    // Describes List<clz> so Gson can deserialise a typed list
    class ParameterizedTypeImpl(val clz: Class<*>) : ParameterizedType {
        /**
         * Exactly one type argument, the element class given to the constructor.
         */
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(clz)
        }

        /**
         * List is a top-level type, so it has no owner type.
         */
        override fun getOwnerType(): Type? {
            return null
        }

        override fun getRawType(): Type {
            return List::class.java
        }
    }



}
