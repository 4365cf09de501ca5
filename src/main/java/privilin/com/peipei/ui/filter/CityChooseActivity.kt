/*
 * Shows a tappable list of cities with letter headers and a side index bar, and returns the chosen
 * city to the caller. initData fetches the locations and merges the response's per-letter lists
 * into mDatas. It then sets up the RecyclerView with CityAdapter rows, the title decoration and
 * the index bar, and fills the adapter last. A tap on a row reaches onLocationClicked, which sets
 * the result and closes the activity.
 */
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
     * Called from CityAdapter rows. It stores the name under "LOCATION" and the id under
     * "LOCATION_ID" with result code 1001, and finish delivers them to the activity that started
     * this one for a result.
     */
    fun onLocationClicked(name: String, id: String) {
        var intent= Intent()
        intent.putExtra("LOCATION",name)
        intent.putExtra("LOCATION_ID",id)
        setResult(1001,intent)
        finish()
    }

    override fun widgetClick(view: View) {
    }

    override fun initData() {
            // The request runs on an io thread and the callback on the main thread, since the
            // callback touches views. bindLifeCycle ties the subscription to this activity, and
            // the BiConsumer receives either a response or an error.
            Network.getPeipeiLocationApi().getLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer { response, error ->
                    if (response != null) {
                        // The lists are appended in the order of the fields below, so the merged
                        // list is grouped by letter, for example every A city before any B city.
                        mDatas = ArrayList<City>()
                        mDatas.addAll(response.A)
                        mDatas.addAll(response.B)
                        mDatas.addAll(response.C)
                        mDatas.addAll(response.D)
                        mDatas.addAll(response.E)
                        mDatas.addAll(response.F)
                        mDatas.addAll(response.G)
                        mDatas.addAll(response.H)
                        mDatas.addAll(response.J)
                        mDatas.addAll(response.K)
                        mDatas.addAll(response.L)
                        mDatas.addAll(response.M)
                        mDatas.addAll(response.N)
                        mDatas.addAll(response.P)
                        mDatas.addAll(response.Q)
                        mDatas.addAll(response.R)
                        mDatas.addAll(response.S)
                        mDatas.addAll(response.T)
                        mDatas.addAll(response.W)
                        mDatas.addAll(response.X)
                        mDatas.addAll(response.Y)
                        mDatas.addAll(response.Z)

                        mManager = LinearLayoutManager(this)
                        rv.setLayoutManager(mManager)
                        item = ArrayList<Any>()
                        // The adapter starts on an empty list, and rows appear only once item is
                        // filled and notified at the end.
                        mAdapter = MultiTypeAdapter(item)

                        val cityAdapter=CityAdapter()
                        mAdapter.register(City::class.java, cityAdapter)

                        rv.setAdapter(mAdapter)

                        // The decoration and the index bar read mDatas, which the index bar sorts;
                        // the adapter's copy, item, is taken after that so the rows match.
                        val decoration = TitleItemDecoration(this, mDatas)
                        decoration.setColorTitleBg(resources.getColor(R.color.theme_text_color))
                        decoration.setColorTitleFont(resources.getColor(R.color.white))
                        decoration.setTitleFontSize(resources.getDimension(R.dimen.little_text).toInt())
                        rv.addItemDecoration(decoration)

                        // The index bar gets the same layout manager as rv and the same mDatas
                        // list as the decoration.
                        indexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView

                                    .setNeedRealIndex(true)//设置需要真实的索引

                                    .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager

                                    .setmSourceDatas<City>(mDatas)//设置数据
                        item.addAll(mDatas)
                        mAdapter.items = item
                        // This is needed because the adapter was attached while item was still
                        // empty.
                        mAdapter.notifyDataSetChanged()
                    }
                    // An error is only printed and the setup above is skipped, so no adapter and
                    // no rows are shown.
                    if (error != null) {
                        error.printStackTrace()
                    }
                })
    }

    override fun initView() {
        // Closing here calls no setResult, so the caller gets Activity.RESULT_CANCELED and no
        // extras.
        fl_back.setOnClickListener{finish()}
    }

    override fun initToolBar() {
    }

    /**
     * This layout holds rv, indexBar, tvSideBarHint and fl_back, which the synthetic view
     * accessors refer to.
     */
    override fun initLayout(): Int {
        return R.layout.activity_city_choose
    }

    override fun releaseResource() {
    }
}
