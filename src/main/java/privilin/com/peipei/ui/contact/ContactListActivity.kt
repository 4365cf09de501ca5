/*
 * Shows the user's contacts in a vertical list and lets them pick one. initData builds two
 * MultiTypeAdapters that each map Data to a binder: rv_list is backed by items and rv_choosed by
 * horItems. It then requests a page of contacts, and the reply, delivered on the main thread, is
 * appended to items. Tapping a row returns that contact to the caller as JSON under the "DATA"
 * extra with result code 1010, posts a ContactEvent on RxBus, and closes the screen, so a listener
 * can receive the choice through either channel.
 */
package privilin.com.peipei.ui.contact

import android.content.Intent
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_contact_list.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.contact.Contact
import privilin.com.peipei.model.contact.ContactBean
import privilin.com.peipei.model.contact.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.cn.CNPinyin

class ContactListActivity : BaseActivity() {

    private val contactList = ArrayList<CNPinyin<Contact>>()

    var mChoosedList = SparseArray<Data>()

    var horItems = ArrayList<Any>()
    lateinit var mHorAdapter:MultiTypeAdapter
    lateinit var layoutManager: LinearLayoutManager
    lateinit var mHorLayoutManager: LinearLayoutManager

    lateinit var mAdapter: MultiTypeAdapter
    /**
     * This is the same list instance that is handed to mAdapter, so appending to it and then
     * notifying the adapter is enough to show new rows.
     */
    lateinit var items: MutableList<Any>//加载的列表数据

    var mPage = 1//页码
    var type = ""
    var typeId = ""

    override fun initView() {

    }

    override fun initToolBar() {
        tv_title.text = "好友列表"
        fl_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

    }

    override fun initData() {
        var adapter = ContactAdapter()
        var adapterhor = ContactHorAdapter()
        items = ArrayList<Any>()
        mAdapter = MultiTypeAdapter(items)
        mAdapter.register(Data::class.java, adapter)
        rv_list.adapter = mAdapter
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_list.layoutManager = layoutManager
        mHorAdapter = MultiTypeAdapter(horItems)
        mHorAdapter.register(Data::class.java, adapterhor)
        rv_choosed.adapter = mHorAdapter
        mHorLayoutManager = LinearLayoutManager(this)
        mHorLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_choosed.layoutManager = mHorLayoutManager
        // By the time this runs, ContactAdapter has already toggled the item's choosed flag and
        // redrawn its circle.
        adapter.setClickListener(object : OnContactClickListener {
            override fun onClick(position: Int, bean: Data) {
                val intent = Intent()
                intent.putExtra("DATA", Gson().toJson(bean))
                // The caller receives code 1010 together with the serialized Data in the "DATA"
                // extra.
                setResult(1010, intent)
                RxBus.getDefault().post(ContactEvent(bean))
                finish()
            }
        })
        //获取数据
        getFriendsData()

    }

    /**
     * 获取我的联系人数据
     */
    fun getFriendsData() {
        // The request runs on the IO scheduler and its result is handled on the main thread; the
        // two-argument callback receives either the response or the error.
        Network.getPeipeiAuthApi()
                .getMyContactList(mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe { response: PeiPeiResourceApiResponse<ContactBean>?, e: Throwable? ->
                    response?.let {
                        // Entries are appended, not replaced, so calling this again with another
                        // mPage would add to the rows already shown.
                        items.addAll(it.data.data)
                        mAdapter.items = items
                        mAdapter.notifyDataSetChanged()
                    }
                    // On failure the stack trace is only printed, and the list keeps whatever it
                    // already held.
                    e?.printStackTrace()
                }
    }

    override fun widgetClick(view: View) {

    }

    override fun releaseResource() {

    }

    override fun initLayout(): Int {
        return R.layout.activity_contact_list
    }
}
