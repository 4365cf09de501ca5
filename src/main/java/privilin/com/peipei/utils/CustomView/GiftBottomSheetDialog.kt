/*
 * Gift picker for a target given as a kind and an id. newInstance stores the target in the
 * arguments. onViewCreated registers GiftAdapter, loads the catalogue into items and wires the
 * send button. A tap on a gift marks it as the only selected one and stores it in selected, which
 * send reads. send gives one of that gift to the target and, unless the server reports a
 * shortfall, tells the listener and closes the sheet.
 */
package privilin.com.peipei.utils.CustomView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.common.utils.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.gift.Gift
import privilin.com.peipei.model.gift.Gifts
import privilin.com.peipei.model.gift.SendGiftResponse
import privilin.com.peipei.model.message.SendGiftBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.gift.GiftAdapter
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

/**
 * The gift sheet: the catalogue in a grid; the chosen gift is given (one of it) to the video,
 * moment or user this sheet was made for, and the listener hears what was sent.
 */
class GiftBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * A plain field set through setListenr, so a recreated fragment starts without it. When it is
     * null, sending still happens with nobody told.
     */
    private var listener: onSuccess? = null
    /**
     * The adapter reads this same list, so it is cleared and refilled in place.
     */
    private val items = ArrayList<Any>()
    private val adapter = MultiTypeAdapter(items)
    /**
     * Null until a gift is tapped, and send refuses to run while it is null.
     */
    private var selected: Gift? = null

    interface onSuccess {
        fun afterSuccessSend(bean: SendGiftBean)
    }

    companion object {
        /**
         * type is the receiver kind sent to the server ("video", "moment" or "user"), id its id.
         */
        fun newInstance(type: String, id: String): GiftBottomSheetDialog {
            val dialog = GiftBottomSheetDialog()
            // Kept in the arguments so the target survives fragment recreation.
            dialog.arguments = Bundle().apply {
                putString("TYPE", type)
                putString("ID", id)
            }
            return dialog
        }
    }

    fun setListenr(listener: onSuccess) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_gift_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val giftAdapter = GiftAdapter()
        giftAdapter.listener = object : GiftAdapter.onSelected {
            override fun afterSelected(item: Gift, layout: FrameLayout) {
                // Identity comparison leaves exactly one gift flagged. Tapping the third gift, for
                // example, sets only the third to true and clears the rest before the full
                // refresh.
                items.forEach { if (it is Gift) it.isSelected = it === item }
                selected = item
                adapter.notifyDataSetChanged()
            }
        }
        adapter.register(Gift::class.java, giftAdapter)
        val rvGift = view.findViewById<RecyclerView>(R.id.rv_gift)
        rvGift.layoutManager = GridLayoutManager(context, 4)
        rvGift.adapter = adapter
        view.findViewById<TextView>(R.id.tv_send_gift).setOnClickListener { send() }
        Network.getPeipeiAuthApi().getGiftLists()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer<PeiPeiResourceApiResponse<Gifts>, Throwable?> { response, e ->
                    response?.let {
                        items.clear()
                        // Replaces the whole catalogue with the server's list.
                        items.addAll(it.data.gifts)
                        adapter.notifyDataSetChanged()
                    }
                    e?.let { ToastUtil.showToast(context, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
    }

    private fun send() {
        val gift = selected
        if (gift == null) {
            ToastUtil.showToast(context, "请选择礼物")
            return
        }
        // requireArguments throws if there are none. newInstance sets them, and a missing key
        // reads as the "" default.
        val args = requireArguments()
        // The target id, the target kind, the quantity "1" and the gift id are passed as strings
        // in that order.
        Network.getPeipeiAuthApi().sendGifts(args.getString("ID", ""), args.getString("TYPE", ""), "1", gift.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer<PeiPeiResourceApiResponse<SendGiftResponse>, Throwable?> { response, e ->
                    response?.let {
                        // A positive deficit means the server reports a shortfall. The sheet stays
                        // open so the user can choose again.
                        if (it.data.gift.deficit > 0) {
                            ToastUtil.showToast(context, "余额不足")
                        } else {
                            // The bean is built from the locally selected gift, with the quantity
                            // "1" matching what was sent and the price and reputation as strings.
                            listener?.afterSuccessSend(SendGiftBean(gift.img, gift.name, "1", gift.price_float.toString(), gift.reputation.toString()))
                            dismiss()
                        }
                    }
                    e?.let { ToastUtil.showToast(context, HttpExceptionMessageBodyUtil.getErrorMessage(it)) }
                })
    }
}
