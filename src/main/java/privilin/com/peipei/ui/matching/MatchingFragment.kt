/*
 * Shows a swipeable deck of match cards that are loaded page by page, inside a pull-to-refresh
 * layout, next to a menu of navigation buttons. requestDataAndAddToAdapter sends queryMap through
 * viewModel.getMatching and puts the returned items into dataList, a list that keeps a cursor. It
 * then attaches a FragmentAdapter over that same list to sl_macth. The adapter reads the list's
 * next, previous or current item for each slide and moves the cursor when a slide finishes. It
 * hands each item to a DemoFragment, which fills its card when the card starts to become visible.
 * onResume copies any saved filter into queryMap and triggers a refresh.
 */
package privilin.com.peipei.ui.matching

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.yy.mobile.widget.SlidableUI
import com.yy.mobile.widget.SlideAdapter
import com.yy.mobile.widget.SlideDirection
import com.yy.mobile.widget.SlideFragmentAdapter
import com.yy.mobile.widget.SlideViewHolder

import com.aliyun.common.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_home_game_card.*
import kotlinx.android.synthetic.main.matching_fragment.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.UserFilterOption
import privilin.com.peipei.model.game.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.filter.UserFilterActivity
import privilin.com.peipei.ui.popularity.GetPopularityActivity
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.ui.search.SearchActivity
import privilin.com.peipei.ui.setting.SettingActivity
import privilin.com.peipei.ui.wallet.WalletActivity
import privilin.com.peipei.utils.CustomView.DailyBonusSheet
import privilin.com.peipei.utils.SharedPreferenceUtils

class MatchingFragment: BaseFragment() {

    /**
     * Set to true by the first response that holds at least one item. Until then a load-more keeps
     * page unchanged instead of incrementing it, so the first load from onActivityCreated asks for
     * page 1.
     */
    var hasInit: Boolean = false
    var option: UserFilterOption? = null
    private lateinit var viewModel:MatchingViewModel
    /**
     * Query parameters passed to getMatching. Keys stay in the map between calls, so filter values
     * from onResume remain until they are overwritten.
     */
    var queryMap:MutableMap<String,String> = HashMap()
    /**
     * One-based page number sent as "page". For example, after the first load asks for 1, the
     * first load-more asks for 2.
     */
    var page:Int = 1
    /**
     * Running sum of the item counts of every response, refreshes included.
     */
    protected var offset:Int= 0
    /**
     * This one queue object is handed to every adapter that createAdapter builds. clear and
     * addLast change it in place.
     */
    protected var dataList: MatchingFragment.SimpleListQueue<Data> =
        SimpleListQueue<Data>()

    /**
     * A response with fewer than 10 items is taken as the last page.
     */
    protected val pageSize: Int
        get() = 10

    companion object {
        fun newInstance(): MatchingFragment {
            return MatchingFragment()
        }
    }

    /**
     * Using childFragmentManager makes each card fragment a child of this fragment.
     */
    fun createAdapter(data: SimpleQueue<Data>): SlideAdapter<out SlideViewHolder> = FragmentAdapter(data,childFragmentManager)

    /**
     * Read-only List calls go to actual, while curIdx marks the card that is currently shown. next
     * and prev only peek at the neighbours, and moveToNext and moveToPrev shift the cursor.
     */
    protected class SimpleListQueue<Element>(
        private val actual: MutableList<Element> = mutableListOf()
    ) : SimpleQueue<Element>, List<Element> by actual {

        // Has no bounds checks of its own; getOrNull makes current, next and prev return null once
        // the cursor is past an end.
        private var curIdx: Int = 0

        override val size: Int
            get() = actual.size


        // Shifts the cursor by the number of inserted items so it stays on the same element. For
        // example, with curIdx 2, inserting 3 items moves it to 5.
        fun addFirst(data:List<Element>){
            actual.addAll(0,data)
            curIdx += data.size
        }
        // Resetting the cursor to 0 makes the first item added afterwards the current one.
        fun clear(){
            curIdx = 0
            actual.clear()
        }

        // Appending leaves the cursor where it is, so the shown card does not change.
        fun addLast(data:List<Element>) {
            actual.addAll(data)
        }



        override fun next(): Element? {
            return actual.getOrNull(curIdx + 1)
        }

        override fun current(): Element? {
            return actual.getOrNull(curIdx)
        }

        override fun moveToNext() {
            curIdx += 1
        }

        override fun prev(): Element? {
            return actual.getOrNull(curIdx - 1)
        }

        override fun moveToPrev() {
            curIdx -= 1
        }

        // Accepts only indices that exist, so on an empty list every idx throws.
        fun moveTo(idx: Int) {
            if (idx in actual.indices) {
                curIdx = idx
            } else {
                throw IndexOutOfBoundsException("index must between 0 and ${actual.size} but now is $idx")
            }
        }

    }

    /**
     * Maps slide directions onto the shared queue: Next and Prev read the neighbours of the
     * cursor, and any other direction reads the current item.
     */
    private class FragmentAdapter(
        private val data: SimpleQueue<Data>,
        fm: FragmentManager
    ) : SlideFragmentAdapter(fm) {

        /**
         * A new DemoFragment is returned on every call; the data is bound separately in
         * onBindFragment.
         */
        override fun onCreateFragment(context: Context): Fragment {
            return DemoFragment()
        }

        override fun onBindFragment(fragment: Fragment, direction: SlideDirection) {
            super.onBindFragment(fragment, direction)
            if (fragment is DemoFragment) {

                // getData must return an item for this direction, otherwise the !! throws a
                // NullPointerException.
                fragment.setCurrentData(data = getData(direction)!!)
            }
        }

        override fun canSlideTo(direction: SlideDirection): Boolean {
            // Returns false at either end of the queue. For example, with 3 items and the cursor
            // at 2, Next reads getOrNull(3), which is null.
            return getData(direction) != null
        }

        /**
         * Moving the cursor here keeps later next and prev calls relative to the card that is now
         * shown.
         */
        override fun finishSlide(direction: SlideDirection) {
            when (direction) {
                SlideDirection.Next -> {
                    data.moveToNext()
                }
                SlideDirection.Prev -> {
                    data.moveToPrev()
                }
                else -> {
                    // donothing
                }
            }

        }

        fun getData(
            direction: SlideDirection
        ): Data? = when (direction) {
            SlideDirection.Next -> data.next()
            SlideDirection.Prev -> data.prev()
            else -> data.current()
        }
    }

    /**
     * insertToFirst selects between a refresh, which reloads page 1 and replaces the list, and a
     * load-more, which appends the next page.
     */
    protected fun requestDataAndAddToAdapter(insertToFirst:Boolean = true,delayMills:Long = 0){
        // A refresh asks for the first page again, a load-more for the page after the last one.
        if (insertToFirst) page = 1 else if (hasInit) page++
        queryMap["page"] = page.toString()
        // bindLifeCycle ties the request to this fragment. The BiConsumer receives either a
        // response or an error.
        bindLifeCycle(viewModel.getMatching(queryMap),this).subscribe(BiConsumer { response, e ->

            if (response != null) {
                // For example, 7 items is less than 10, so the layout is told there is no more
                // data to load.
                var isOver = response.data.data.size < pageSize
                 if(insertToFirst){
                    Log.e("EEEEE","---"+response.data.data.size)
                    // A refresh empties the queue the adapter holds and refills it.
                    dataList.clear()
                    dataList.addLast(response.data.data)
                    swl_match.finishRefresh(0,true,isOver)
                 }else{
                    dataList.addLast(response.data.data)
                    swl_match.finishLoadMore(0,true,isOver)
                 }
                // The adapter is attached on the first response with at least one item, and again
                // after a refresh so the deck starts over at the refreshed first card.
                if((insertToFirst || !hasInit) && response.data.data.size >= 1){
                    hasInit = true
                    sl_macth.setAdapter(createAdapter(dataList))
                }

                offset += response.data.data.size
            }
            // A failed request has a null response, so the list stays as it is; the refresh or
            // load-more still ends, and a load-more asks for the same page next time.
            if (e != null) {
                e.printStackTrace()
                if (insertToFirst) swl_match.finishRefresh(0,false,null) else { if (hasInit) page--; swl_match.finishLoadMore(0,false,false) }
            }

        })

    }

    private fun initRefreshLayout(){
        swl_match.setEnableNestedScroll(true).setEnableRefresh(true).setEnableLoadMore(true)
            .setRefreshHeader(ClassicsHeader(activity)).setRefreshFooter(ClassicsFooter(activity))
            .setOnRefreshListener{
                requestDataAndAddToAdapter(true,1000)

            }.setOnLoadMoreListener {

                requestDataAndAddToAdapter(false,1000)
            }
    }

    override fun onResume() {
        super.onResume()
        // A refresh happens only when a non-empty filter string is saved. With a saved filter, the
        // first display therefore sends two requests: the one from onActivityCreated and this one.
        SharedPreferenceUtils.getString("PREF_FILTER_OPTION",activity!!).let {
            if(!TextUtils.isEmpty(it)){
                option = Gson().fromJson<UserFilterOption>(it, UserFilterOption::class.java)
                option?.let {
                    queryMap["min_age"] = it.minAge
                    queryMap["max_age"] = it.maxAge
                    queryMap["gender"] = it.gender
                    // gameIds and locations are sent in their toString form.
                    queryMap["game_ids"] = it.gameIds.toString()
                    queryMap["locations"] = it.locations.toString()
                }
                requestDataAndAddToAdapter(true,1000)

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewModel is lateinit, so it has to be assigned before the first
        // requestDataAndAddToAdapter call below.
        viewModel = ViewModelProviders.of(this).get(MatchingViewModel::class.java)

        requestDataAndAddToAdapter(false,0)
        initRefreshLayout()

        fl_menu.setOnClickListener {
            // The visibility of iv_filter stands as the open or closed state for all eight menu
            // views, which are toggled together.
            if(iv_filter.visibility == View.VISIBLE){
                fl_filter.visibility = View.INVISIBLE
                iv_filter.visibility = View.INVISIBLE
                fl_wallet.visibility = View.INVISIBLE
                iv_wallet.visibility = View.INVISIBLE
                fl_setting.visibility = View.INVISIBLE
                iv_setting.visibility = View.INVISIBLE
                fl_quit.visibility = View.INVISIBLE
                iv_quit.visibility = View.INVISIBLE
            }else{
                fl_filter.visibility = View.VISIBLE
                iv_filter.visibility = View.VISIBLE
                fl_wallet.visibility = View.VISIBLE
                iv_wallet.visibility = View.VISIBLE
                fl_setting.visibility = View.VISIBLE
                iv_setting.visibility = View.VISIBLE
                fl_quit.visibility = View.VISIBLE
                iv_quit.visibility = View.VISIBLE
            }
        }
        fl_calendar.setOnClickListener {
            // The sheet is shown through childFragmentManager, so it belongs to this fragment.
            DailyBonusSheet.newInstance()
                .show(childFragmentManager, "missile")
        }
        fl_search.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        fl_share.setOnClickListener {
            startActivity(Intent(activity,GetPopularityActivity::class.java))
        }
        fl_filter.setOnClickListener {
            startActivity(Intent(mContext,UserFilterActivity::class.java))
        }
        fl_wallet.setOnClickListener {
            startActivity(Intent(mContext,WalletActivity::class.java))
        }
        fl_setting.setOnClickListener {
            startActivity(Intent(mContext,SettingActivity::class.java))
        }
        fl_quit.setOnClickListener {
            // Finishes the host activity, not only this fragment.
            activity?.finish()
        }

    }


   override fun lazyLoad() {

    }

    override fun setContentView(): Int {

        return R.layout.matching_fragment
    }
    /**
     * One card of the deck. The adapter calls setCurrentData to store an item, and startVisible
     * copies that item into the card's views.
     */
    class DemoFragment : Fragment(), SlidableUI {
        var currentInfo: Data? = null



        /**
         * Accessing either listener before its setter has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var onMatchListener:onMatchClickListener
        lateinit var onShareListener:onShareClickListener


        fun setMatchListener(mlistener:onMatchClickListener){
            onMatchListener = mlistener
        }

        fun setShareListener(mlistener:onShareClickListener){
            onShareListener = mlistener
        }

        interface onMatchClickListener{
            fun onClick()
        }
        interface onShareClickListener{
            fun onClick()
        }


        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Inflates without a parent, so layout parameters from the root of the card layout are
            // not applied.
            return inflater.inflate(R.layout.item_home_game_card, null, false)
        }

        fun setCurrentData(data: Data) {
            currentInfo = data

        }

        override fun startVisible(direction: SlideDirection) {
            // Nothing happens until setCurrentData has stored an item. Each call sets the click
            // listeners again, replacing the earlier ones.
            currentInfo?.let {
                tv_name.text = currentInfo?.author_profile_full?.nickname
                tv_game.text = currentInfo?.game?.name
                tv_server.text = currentInfo?.server


                sdv_avatar.setImageURI(currentInfo?.author_profile_full?.avatar_url)
                Glide.with(activity!!.applicationContext).load(it.background_url).into(sdv_gamecard)

                sdv_avatar.setOnClickListener {
                    val intent = Intent(activity, OtherUserProfileActivity::class.java)
                    intent.putExtra("USERID",currentInfo?.user_id.toString())
                    startActivity(intent)
                }
                iv_star.setOnClickListener {
                    // Sends a match request for the item's id. A response whose data is null shows
                    // the server's message, and a failed request shows a fixed toast.
                    Network.getPeipeiAuthApi().applyMatch(currentInfo?.id.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindLifeCycle(this@DemoFragment)
                        .subscribe(BiConsumer { response, e ->

                            if(response != null){
                                if(response.data == null)
                                    ToastUtil.showToast(activity!!,response.message)
                            }

                            if (e != null) {
                                e.printStackTrace()
                                ToastUtil.showToast(activity!!,"无法匹配")
                            }

                        })
                }
                cb_share.setOnClickListener {

                }
            }

        }

        /**
         * The callbacks from here on only write log lines and pass through to the superclass.
         */
        override fun completeVisible(direction: SlideDirection) {
            Log.e("EEEEE","--completeVisible---")
        }

        override fun invisible(direction: SlideDirection) {

            Log.e("EEEEEE","--invisible--")
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            Log.i("SlidableLayout", "onCreate")
        }

        override fun onHiddenChanged(hidden: Boolean) {
            super.onHiddenChanged(hidden)
            Log.i("SlidableLayout", "onHiddenChanged ${if (hidden) "->hidden" else "->show"} $currentInfo")
        }

        override fun onResume() {
            super.onResume()
            Log.e("EEEEEE","--onResume--")

            Log.i("SlidableLayout", "onResume")
        }

        override fun onStop() {
            super.onStop()

            Log.i("SlidableLayout", "onStop")
        }

        override fun onDestroy() {
            super.onDestroy()
            Log.i("SlidableLayout", "onDestroy")
        }

        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            Log.e("EEEEEE","--setUserVisibleHint--")
            super.setUserVisibleHint(isVisibleToUser)
            Log.i("SlidableLayout", "setUserVisibleHint isVisible = $isVisibleToUser $currentInfo")
        }

    }
}
