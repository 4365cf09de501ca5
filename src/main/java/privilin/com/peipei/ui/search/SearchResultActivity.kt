/*
 * Search screen that shows saved history and hot-search tags until the user types, then a
 * three-tab pager of result pages. initData fetches the hot tags, loads the stored history into
 * one mutable list that all the click handlers share, builds the three result fragments and wires
 * the tabs to the pager. Every way of starting a search (typing, tapping a history row or tag, or
 * an intent extra) only sets the text of et_search. The debounced watcher on that box then either
 * records the term and makes each fragment reload, or goes back to the history panel. The panel
 * lists two entries until the user expands it.
 */
package privilin.com.peipei.ui.search

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.jakewharton.rxbinding3.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_search_result.*

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.HomeVideoBean
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.search.hot.HotSearchActivity
import privilin.com.peipei.utils.CustomView.FlowLayout
import privilin.com.peipei.utils.SharedPreferenceUtils
import privilin.com.peipei.utils.interfaceUtil.onAdapterItemClicklistener

class SearchResultActivity: BaseActivity() {

    /**
     * Last term actually searched. The watcher compares new text with it, so setting the same text
     * again does not rerun the query.
     */
    var content=""
    private lateinit var viewModel: SearchResultFragmetViewModel

    /**
     * Tab labels, indexed in the same order as the fragments added in initData.
     */
    private val titles= arrayOf("配对","视圈","用户")

    /**
     * Filled in initData before the adapter is attached. The search handler casts entries by
     * index, so the order matching, video, user must stay fixed.
     */
    private val fragments=ArrayList<Fragment>()
    /**
     * Reads the outer fragments list on every call, so getCount is zero if it is attached before
     * the list is filled.
     */
    inner class MyFragmentPageAdapter(fragmentManager: FragmentManager): FragmentStatePagerAdapter(fragmentManager){

        override fun getItem(position: Int): Fragment =fragments[position]

        override fun getPageTitle(position: Int): CharSequence = titles[position]

        override fun getCount(): Int =fragments.size
    }
    /**
     * Clearing the text goes through the debounced watcher like any other edit, so the empty box
     * brings the history panel back.
     */
    override fun initView() {
        fl_back.setOnClickListener {
            finish()
        }

        fl_close.setOnClickListener {
            et_search.setText("")
        }
    }

    /**
     * Builds one pill-shaped tag for a hot-search title. maxEms of 10 and a single line keep long
     * titles to one row of limited width.
     */
    fun addView(layout: FlowLayout,content:String,layoutParams: LinearLayout.LayoutParams){

        var tvTag = TextView(this)
        tvTag.text = content
        tvTag.setPadding(20,5,20,5)
        tvTag.setTextColor(resources.getColor(R.color.white))
        tvTag.maxEms=10
        tvTag.setSingleLine()
        tvTag.setBackgroundResource(R.drawable.shape_fifty_percent_rectangle)
        tvTag.layoutParams=layoutParams
        layout.addView(tvTag,layoutParams)//把生成的textview 添加到我们的flowlayout中
    }


    /**
     * One LayoutParams instance is shared by every tag, so all tags get the margins set in
     * initData.
     */
    lateinit var layoutParams:LinearLayout.LayoutParams

    override fun initData() {
        //加载热搜标签
        Network.getPeipeiAuthApi()
            .getHotSearch(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<List<HomeVideoBean>>, Throwable> {
                // The callback gets a response or an error. A response adds one tag per item's
                // title, in list order, and an error is only printed.
                override fun accept(response: PeiPeiResourceApiResponse<List<HomeVideoBean>>?, e: Throwable?){
                    response?.let { hotSearch->
                        for (i in 0 until  hotSearch.data.size){
                            addView(fl_tag, hotSearch.data[i].title,layoutParams)
                        }
                    }
                    e?.printStackTrace()
                }
            })

        // Mutable list of stored terms. The row click, row close, clear button and watcher all
        // close over this same instance, so a change made by one is seen by the others.
        val history=SharedPreferenceUtils.getSearchHistory(this,"SEARCH_HISTORY")
        mAdapter= SearchHistoryAdapter()
        mBasemultiTypeAdapter.register(String::class.java,mAdapter)

        // Rows are always the first entries of history in order, so a row's position is also its
        // index in history.
        mAdapter.listener = object : onAdapterItemClicklistener{
            override fun onItemClick(position: Int) {
                et_search.setText(history[position])
            }
        }

        mAdapter.mCloseListener = object : SearchHistoryAdapter.onCloseClick{
            override fun onClose(position: Int) {
                // Both lists are trimmed at the same position so the rows stay aligned with
                // history, and the stored history loses the entry too.
                history.removeAt(position)
                SharedPreferenceUtils.putString("SEARCH_HISTORY", Gson().toJson(history), this@SearchResultActivity)
                mBaseItem.removeAt(position)
                mBasemultiTypeAdapter.notifyDataSetChanged()
                // Once the last entry is removed, the panel and the button are hidden, since there
                // is nothing left to show or clear.
                if (history.size==0){
                    rv_history.visibility=View.GONE
                    tv_clear.visibility=View.GONE
                }
            }
        }

        // A tapped tag only fills the box, and the watcher then runs the search.
        fl_tag.setOnClickListener(object : FlowLayout.onClickListener{
            override fun onClick(position: Int,content:String) {
                et_search.setText(content)
            }
        })
        layoutParams= LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0,25,20,5)


        // When the caller passes a title, each page is created with it; otherwise they are created
        // without arguments.
        val title=intent.getStringExtra("SEARCH_TITLE")
        if (title==null){
            fragments.add(MatchingResultFragment.newInstance())
            fragments.add(SearchVideoFragment.newInstance())
            fragments.add(UserResultFragment.newInstance())
        }else{
            fragments.add(MatchingResultFragment.newInstance(title))
            fragments.add(SearchVideoFragment.newInstance(title))
            fragments.add(UserResultFragment.newInstance(title))
        }
        viewModel=ViewModelProviders.of(this).get(SearchResultFragmetViewModel::class.java)
        vp_search.adapter= MyFragmentPageAdapter(supportFragmentManager)
        // With three pages, a limit of two keeps every page alive, and the watcher calls methods
        // on all three directly.
        vp_search.offscreenPageLimit=2
        tbl_search.setupWithViewPager(vp_search)
        for(i in titles.indices) {
            tbl_search.getTabAt(i)?.setText(titles[i])
        }
        // A single white, centred TextView is moved between tabs. The selected tab takes it and
        // the unselected tab drops it, so only one tab shows it at a time. It starts on tab 0.
        val textView=TextView(this)
        textView.setTextColor(resources.getColor(R.color.white))
        textView.gravity= Gravity.CENTER
        textView.text=tbl_search.getTabAt(0)?.text
        tbl_search.getTabAt(0)?.customView=textView
        tbl_search.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?){

            }

            override fun onTabUnselected(tab: TabLayout.Tab?){
                tab?.setCustomView(null)
            }

            override fun onTabSelected(tab: TabLayout.Tab?){
                textView.text=tab?.text
                tab?.customView=textView
            }
        })
        //绑定历史记录 适配器
        rv_history.layoutManager=LinearLayoutManager(this)
        rv_history.adapter=mBasemultiTypeAdapter
        if(history==null||history.size==0){
            rv_history.visibility=View.GONE
            tv_clear.visibility=View.GONE
        }else{
            rv_history.visibility=View.VISIBLE
            tv_clear.visibility=View.VISIBLE
            mBaseItem.clear()
            // Only the first two entries are listed at first. For example, with five saved terms,
            // rows show entries 0 and 1, and the button offers to show the rest.
            if(history.size>2){
                mBaseItem.addAll(history.subList(0,2))
            }else{
                mBaseItem.addAll(history)
            }
            mBasemultiTypeAdapter.setItems(mBaseItem)
            mBasemultiTypeAdapter.notifyDataSetChanged()
        }

        tv_clear.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?){
                // The button does two jobs. While only part of the history is shown it shows all of
                // it and becomes "clear"; otherwise it wipes the history and the stored preferences.
                if(mBaseItem.size<history.size){
                    mBaseItem.clear()
                    mBaseItem.addAll(history)
                    mBasemultiTypeAdapter.setItems(mBaseItem)
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                    tv_clear.text="清除所有搜索历史"
                }else{
                    // Empties the list in place rather than replacing it, so the other listeners
                    // holding the same list also see it empty.
                    history.removeAll(history)
                    mBaseItem.clear()
                    mBasemultiTypeAdapter.setItems(mBaseItem)
                    mBasemultiTypeAdapter.notifyDataSetChanged()
                    rv_history.visibility=View.GONE
                    tv_clear.visibility=View.GONE
                    SharedPreferenceUtils.clearSearchHistory(this@SearchResultActivity)
                    tv_clear.text="全部搜索历史"
                }
            }

        })


        // With two or fewer entries everything is already listed, so the button starts in its
        // clear mode. With more, it starts by offering to show all entries.
        if(history.size<=2){
            tv_clear.text="清除所有搜索历史"
        }else{
            tv_clear.text="全部搜索历史"
        }

        // Opens the full hot-search screen.
        tv_show_more.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?){
                startActivity(Intent(this@SearchResultActivity,HotSearchActivity::class.java))
            }
        })

        // Searches only run after typing pauses for 500 ms. Typing "abc" quickly gives one search
        // for "abc", not three. The watcher is attached on the main thread, as the view demands.
        RxTextView.textChanges(et_search)
            .debounce(500,TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<CharSequence> {
                override fun accept(charSequence: CharSequence?)  {
                    // Empty text, or the same text as the last search, shows the history panel
                    // again instead of repeating the query. The pager is only made INVISIBLE, so it
                    // is still laid out and its three pages exist before the first search.
                    if(TextUtils.isEmpty(charSequence.toString())||TextUtils.equals(content,charSequence.toString())){
                        csl_search.visibility=View.VISIBLE
                        vp_search.visibility=View.INVISIBLE
                        tbl_search.visibility=View.GONE
                        if(history==null||history.size==0){
                            rv_history.visibility=View.GONE
                            tv_clear.visibility=View.GONE
                        }else{
                            rv_history.visibility=View.VISIBLE
                            tv_clear.visibility=View.VISIBLE
                            mBaseItem.clear()
                            if(history.size>2){
                                mBaseItem.addAll(history.subList(0,2))
                            }else{
                                mBaseItem.addAll(history)
                            }
                            mBasemultiTypeAdapter.setItems(mBaseItem)
                            mBasemultiTypeAdapter.notifyDataSetChanged()
                        }

                        return
                    }else{
                        // A new term hides the history panel and shows the results. The term is
                        // then recorded, and each of the three pages is reset and queried with it
                        // in fragment order.
                        csl_search.visibility=View.GONE
                        vp_search.visibility=View.VISIBLE
                        tbl_search.visibility=View.VISIBLE
                        rv_history.visibility=View.GONE
                        tv_clear.visibility=View.GONE
                        content= charSequence.toString()
                            SharedPreferenceUtils.addSearchHistory(this@SearchResultActivity,content)
                        //加入历史记录
                            history.remove(content)
                            history.add(0,content)
                            mBaseItem.clear()
                            if(history.size>2){
                                mBaseItem.addAll(history.subList(0,2))
                                tv_clear.text="全部搜索历史"
                            }else{
                                tv_clear.text="清除所有搜索历史"
                                mBaseItem.addAll(history)
                            }
                            mBasemultiTypeAdapter.setItems(mBaseItem)
                            mBasemultiTypeAdapter.notifyDataSetChanged()
                        (fragments[0] as MatchingResultFragment).setPage()
                        (fragments[0] as MatchingResultFragment).getMatchData(content)
                        (fragments[1] as SearchVideoFragment).setPage()
                        (fragments[1] as SearchVideoFragment).getData(content)
                        (fragments[2] as UserResultFragment).setPage()
                        (fragments[2] as UserResultFragment).getData(content)
                    }
                }
            })

        // This local content hides the field of the same name. A non-empty extra prefills the box,
        // and the watcher then searches it after the debounce.
        val content=intent.getStringExtra("content")
        if(!TextUtils.isEmpty(content)){
            et_search.setText(content)
        }


        // With a title extra, the history panel is hidden and the title is typed into the box 300
        // ms later. Adding the 500 ms debounce, the search runs about 800 ms after this point.
        if(intent.getStringExtra("SEARCH_TITLE")!=null){
            rv_history.visibility=View.GONE
            tv_clear.visibility=View.GONE

            Handler().postDelayed({
                runOnUiThread{ et_search.setText(intent.getStringExtra("SEARCH_TITLE"))}
            },300)

        }
    }

    override fun initToolBar() {

    }

    override fun initLayout(): Int = R.layout.fragment_search_result

    override fun widgetClick(view: View) {
    }

    override fun releaseResource() {
    }

    /**
     * Assigned in initData before it is registered with the multi-type adapter. Touching it
     * earlier throws, since it is lateinit.
     */
    lateinit var mAdapter:SearchHistoryAdapter

}
