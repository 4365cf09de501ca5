/*
 * Shows the week's check-in days in a seven-column grid and lets the user claim today's bonus.
 * onViewCreated registers DailyCheckAdapter on a MultiTypeAdapter backed by the days list and then
 * loads the list. The binder reports a tap through onDailyBounsGet, which asks the server for the
 * bonus and, whatever the outcome, reloads the list.
 */
package privilin.com.peipei.utils.CustomView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.common.utils.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.adapter.DailyCheckAdapter
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.bonus.Day
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil

/**
 * The daily check-in sheet: the week's days from the server, today's day claims its bonus once.
 */
class DailyBonusSheet : BottomSheetDialogFragment(), OnDailyBounsGet {

    companion object {
        fun newInstance(): DailyBonusSheet {
            return DailyBonusSheet()
        }
    }

    /**
     * The adapter reads this same list, so loadDays changes it in place rather than replacing it.
     */
    private val days = ArrayList<Day>()
    private lateinit var mAdapter: MultiTypeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_daily_bonus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binder = DailyCheckAdapter()
        binder.setListener(this)
        mAdapter = MultiTypeAdapter(days)
        mAdapter.register(Day::class.java, binder)
        val list = view.findViewById<RecyclerView>(R.id.rv_days)
        // Seven columns, one per day of the week.
        list.layoutManager = GridLayoutManager(context, 7)
        list.adapter = mAdapter
        // Runs after mAdapter is assigned, because the response handler uses it.
        loadDays()
    }

    private fun loadDays() {
        Network.getPeipeiAuthApi().getDailyBonusList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, error ->
                val bonus = response?.data
                // If there is no data, the previous title and days stay on screen.
                if (bonus != null) {
                    // view is null once the fragment's view is gone, and then the title update is
                    // skipped.
                    view?.findViewById<TextView>(R.id.tv_title)?.text = bonus.title
                    days.clear()
                    days.addAll(bonus.days)
                    mAdapter.notifyDataSetChanged()
                }
                error?.printStackTrace()
            }
    }

    /** Today's day was tapped: claim it (the server refuses a second claim), then show the new state. */
    override fun onDailyBounsGet(point: String) {
        // When detached, no request is made.
        val ctx = context ?: return
        Network.getPeipeiAuthApi().getDailyBonus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, error ->
                if (response != null && !response.error) {
                    ToastUtil.showToast(ctx, "签到成功，人气+$point")
                } else {
                    // The message chosen is the parsed network error first, then the server's
                    // message, then a fixed fallback. For example, a response flagged as an error
                    // with message m shows m.
                    ToastUtil.showToast(ctx, error?.let { HttpExceptionMessageBodyUtil.getErrorMessage(it) } ?: response?.message ?: "签到失败")
                }
                error?.printStackTrace()
                // Reloads after both success and failure, so the grid shows the server's current
                // state.
                loadDays()
            }
    }
}
