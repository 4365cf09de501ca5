package privilin.com.peipei.ui.filter

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_city_choose.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.city.City
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.filter.decoration.TitleItemDecoration

class CityChooseActivity : BaseActivity(){
    private var mDecoration: TitleItemDecoration? = null
    lateinit var mDatas:MutableList<City>
    lateinit var mAdapter:MultiTypeAdapter
    lateinit var item:MutableList<Any>
    private var mManager: LinearLayoutManager?= null
    private val TAG:String="zxt"
    /**
     * Called from an item click in CityAdapter. It returns the picked city's name and id to the
     * caller and closes the screen.
     */
    fun onLocationClicked(name: String, id: String) {
        var intent= Intent()
        intent.putExtra("LOCATION",name)
        intent.putExtra("LOCATION_ID",id)
        // The caller must check for result code 1001 and read the "LOCATION" and "LOCATION_ID"
        // extras.
        setResult(1001,intent)
        finish()
    }

    override fun widgetClick(v: View) {
    }

    override fun initData() {
            // The request runs on the io scheduler, and the result comes back on the main thread
            // because the callback touches views.
            Network.getPeipeiLocationApi().getLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { response, error ->
                    if (response != null) {
                        // The letter groups are appended in the order of these lines, which sets
                        // the list order. Every group field must be non-null, or the callback
                        // throws before any view is set up.
                        mDatas = ArrayList<City>()
                        mDatas.addAll(response!!.a!!)
                        mDatas.addAll(response!!.b!!)
                        mDatas.addAll(response!!.c!!)
                        mDatas.addAll(response!!.d!!)
                        mDatas.addAll(response!!.e!!)
                        mDatas.addAll(response!!.f!!)
                        mDatas.addAll(response!!.g!!)
                        mDatas.addAll(response!!.h!!)
                        mDatas.addAll(response!!.j!!)
                        mDatas.addAll(response!!.k!!)
                        mDatas.addAll(response!!.l!!)
                        mDatas.addAll(response!!.m!!)
                        mDatas.addAll(response!!.n!!)
                        mDatas.addAll(response!!.p!!)
                        mDatas.addAll(response!!.q!!)
                        mDatas.addAll(response!!.r!!)
                        mDatas.addAll(response!!.s!!)
                        mDatas.addAll(response!!.t!!)
                        mDatas.addAll(response!!.w!!)
                        mDatas.addAll(response!!.x!!)
                        mDatas.addAll(response!!.y!!)
                        mDatas.addAll(response!!.z!!)

                        mManager = LinearLayoutManager(this)
                        rv.setLayoutManager(mManager)
                        item = ArrayList<Any>()
                        mAdapter = MultiTypeAdapter(item)

                        val cityAdapter=CityAdapter()
                        mAdapter!!.register(City::class.java, cityAdapter)

                        rv.setAdapter(mAdapter)

                        // The decoration and the index bar read mDatas. The adapter shows item, a
                        // separate copy, so a change to one list is not seen by the other.
                        val decoration = TitleItemDecoration(this, mDatas!!)
                        decoration.setColorTitleBg(resources.getColor(R.color.theme_text_color))
                        decoration.setColorTitleFont(resources.getColor(R.color.white))
                        decoration.setTitleFontSize(resources.getDimension(R.dimen.little_text).toInt())
                        rv.addItemDecoration(decoration)
                        item.addAll(mDatas)
                        mAdapter!!.items = item!!
                        mAdapter!!.notifyDataSetChanged()

                        indexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView

                                    .setNeedRealIndex(true)//设置需要真实的索引

                                    .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager

                                    .setmSourceDatas<City>(mDatas!!)//设置数据
                    }
                    // On error the trace is only printed, and the RecyclerView gets no adapter.
                    if (error != null) {
                        error.printStackTrace()
                    }
                })
    }

    override fun initView() {
        fl_back.setOnClickListener{finish()}
    }

    override fun initToolBar() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_city_choose
    }

    override fun releaseResource() {
    }
}
