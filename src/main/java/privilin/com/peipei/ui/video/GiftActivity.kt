package privilin.com.peipei.ui.video

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.common.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.gift.Gift
import privilin.com.peipei.model.gift.Gifts
import privilin.com.peipei.ui.gift.GiftAdapter
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.wallet.WalletActivity
import privilin.com.peipei.network.Network

/**
 * The gift catalogue with each gift's price and reputation. Opened with CHARGE_DIAMOND = "CHARGE"
 * it also offers the way to top up diamonds, which is the wallet.
 */
class GiftActivity : BaseActivity() {
    private val items = ArrayList<Any>()
    private val adapter = MultiTypeAdapter(items)

    override fun initLayout(): Int {
        return R.layout.activity_gift
    }

    override fun initView() {
        val giftAdapter = GiftAdapter()
        giftAdapter.listener = object : GiftAdapter.onSelected {
            override fun afterSelected(item: Gift, layout: FrameLayout) {
                items.forEach { if (it is Gift) it.isSelected = it === item }
                adapter.notifyDataSetChanged()
            }
        }
        adapter.register(Gift::class.java, giftAdapter)
        val rvGift = findViewById<RecyclerView>(R.id.rv_gift)
        rvGift.layoutManager = GridLayoutManager(this, 4)
        rvGift.adapter = adapter
        val charge = findViewById<TextView>(R.id.tv_charge)
        charge.visibility = if (intent.getStringExtra("CHARGE_DIAMOND") == "CHARGE") View.VISIBLE else View.GONE
        charge.setOnClickListener { onIntent(WalletActivity::class.java) }
    }

    override fun initData() {
        Network.getPeipeiAuthApi().getGiftLists()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer<PeiPeiResourceApiResponse<Gifts>, Throwable?> { response, e ->
                    response?.let {
                        items.clear()
                        items.addAll(it.data.gifts)
                        adapter.notifyDataSetChanged()
                    }
                    e?.let { ToastUtil.showToast(this, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
    }

    override fun initToolBar() {
        findViewById<TextView>(R.id.tv_title).text = "礼物"
        findViewById<View>(R.id.fl_back).setOnClickListener { finish() }
    }

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }
}
