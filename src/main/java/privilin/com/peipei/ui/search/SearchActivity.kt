/*
 * Builds the search landing page as one two-column grid whose single mixed item list is drawn by a
 * MultiTypeAdapter, with each item class routed to its own adapter. initData registers those
 * adapters, sets the span rules and the scan button, then subscribes to the view model's search
 * data and appends the sections in a fixed order. A tapped game name, the toolbar and a returned
 * "GAME" result each open SearchResultActivity, with different extras or none.
 */
package privilin.com.peipei.ui.search

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson

import io.reactivex.functions.BiConsumer

import kotlinx.android.synthetic.main.activity_search.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseActivity
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.model.home.HomeSearchData
import privilin.com.peipei.model.home.Video
import privilin.com.peipei.model.search.ReputatiobBean
import privilin.com.peipei.model.search.SearchShowVideoBean
import privilin.com.peipei.model.title.TitleBean
import privilin.com.peipei.ui.qrCode.ScanQRCodeActivity
import privilin.com.peipei.ui.search.game.GameFocusApter
import privilin.com.peipei.ui.search.hot.TopRankAdapter
import privilin.com.peipei.ui.search.video.SearchDiscoveryVideoAdapter
import privilin.com.peipei.ui.search.video.SearchVideoAdapter

class SearchActivity : BaseActivity() {

    lateinit var multiTypeAdapter: MultiTypeAdapter
    lateinit var viewmode: SearchViewmodel
    /**
     * Shared by reference with the adapter and read by the span lookup, so both see the same
     * positions.
     */
    lateinit var items: MutableList<Any>
    lateinit var titleAdapter: SearchTitleAdapter
    lateinit var searchVideoAdapter: SearchVideoAdapter
    lateinit var gameAdapter: GameFocusApter
    lateinit var topRankAdapter: TopRankAdapter
    lateinit var searchDiscoveryVideoAdapter: SearchDiscoveryVideoAdapter

    override fun initData() {
        items = mutableListOf()
        multiTypeAdapter = MultiTypeAdapter(items)
        titleAdapter = SearchTitleAdapter()
        searchVideoAdapter = SearchVideoAdapter()
        searchDiscoveryVideoAdapter = SearchDiscoveryVideoAdapter()
        gameAdapter = GameFocusApter()
        topRankAdapter = TopRankAdapter()
        gameAdapter.setListener(object : GameFocusApter.onFocusClick {
            override fun onFocusClicked(name: String) {
                var intent = Intent(this@SearchActivity, SearchResultActivity::class.java)
                intent.putExtra("SEARCH_TITLE", name)
                startActivity(intent)
            }
        })
        // Routes the raw games list added below to gameAdapter; the cast only satisfies the
        // generic signature, since at runtime the registered class is the plain list interface.
        multiTypeAdapter.register(MutableList::class.java as Class<List<privilin.com.peipei.model.home.Game>>, gameAdapter)
        multiTypeAdapter.register(TitleBean::class.java, titleAdapter)
        multiTypeAdapter.register(ReputatiobBean::class.java, topRankAdapter)
        multiTypeAdapter.register(Video::class.java, searchDiscoveryVideoAdapter)
        multiTypeAdapter.register(SearchShowVideoBean::class.java, searchVideoAdapter)
        rv_search_content.adapter = multiTypeAdapter
        // Two spans per row: a Video takes one, so the latest videos pair up two per row, while
        // every other item fills a row. Example: entries 0 to 7 are full-width, then videos at 8
        // and 9 share a row.
        var layoutManager=GridLayoutManager(this,2)
        layoutManager.spanSizeLookup=object: GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                //Video 占一格，其余类型占满一行
                if(items[position] is Video){
                    return 1
                }else{
                    return 2
                }
            }

        }
        rv_search_content.layoutManager = layoutManager
        iv_scan.setOnClickListener {
            startActivity(Intent(this,ScanQRCodeActivity::class.java))
        }
        viewmode = ViewModelProviders.of(this).get(SearchViewmodel::class.java)
        // The callback gets either a response or an error; on error nothing is added and the trace
        // is printed.
        viewmode.getSearchData()
            .bindLifeCycle(this)
            .subscribe(BiConsumer<PeiPeiResourceApiResponse<HomeSearchData>, Throwable> { response, e ->
                if (response != null) {
                    // Eight fixed entries go first, alternating title and section, so discovery
                    // videos start at position 8.
                    items.add(TitleBean("游戏焦点", true))
                    items.add(response.data.games)
                    items.add(TitleBean("最强榜", false))
                    items.add(ReputatiobBean(response.data.trending.reputation))
                    items.add(TitleBean("热搜榜", true))
                    items.add(SearchShowVideoBean(response.data.trending.videos))
                    items.add(TitleBean("发现精彩", false))
                    items.addAll(response.data.latest.videos)
                    // Same list object as before; the full refresh redraws every section at once.
                    multiTypeAdapter.items = items
                    multiTypeAdapter.notifyDataSetChanged()
                }

                e?.printStackTrace()
            })


    }

    /**
     * Neither code is checked: any returned intent with a non-empty "GAME" string is parsed as
     * Games JSON, and its name is sent under the "content" key, not the "SEARCH_TITLE" key used
     * for game taps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var gameStr = data?.getStringExtra("GAME")
        if (!TextUtils.isEmpty(gameStr)) {
            var games = Gson().fromJson(gameStr, Games::class.java)
            var intent = Intent(this, SearchResultActivity::class.java)
            intent.putExtra("content", games.name)
            startActivity(intent)
        }
    }

    override fun widgetClick(view: View) {

    }

    override fun initView() {
        csl_toolbar.setOnClickListener {
            // Opens the result page with no search text extra.
            startActivity(Intent(this,SearchResultActivity::class.java))
        }
    }

    override fun initToolBar() {
        fl_back.setOnClickListener {
            finish()
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_search
    }

    override fun releaseResource() {

    }
}
