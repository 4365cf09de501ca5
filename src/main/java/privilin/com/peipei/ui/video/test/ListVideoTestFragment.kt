/*
 * Shows a paged feed of videos in a ViewPager2 wrapped in a SmartRefreshLayout, fetching list
 * pages and each item's play URL from the network. onActivityCreated wires the pager to Adapter
 * and starts the first getData call, which either replaces or appends the adapter's list depending
 * on page. On bind, ViewHolder.setData looks the item's play URL up in the shared urlMap cache or
 * fetches it, then playVideo attaches tap handlers that toggle the play icon. setPause and
 * setStart forward to MyVideoPlayer, gated by haInit and isPaused, so they do nothing before the
 * view is set up.
 */
package privilin.com.peipei.ui.video.test

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_video_tik.view.*

import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.Data
import privilin.com.peipei.model.video.VideoUrlInfo
import privilin.com.peipei.network.Network

class ListVideoTestFragment : Fragment() {

    lateinit var rv_list: RecyclerView
    lateinit var videoList: MutableList<privilin.com.peipei.model.video.Data>
    internal lateinit var videoAdapter: ListVideoFragment.ListVideoAdapter
    private var haInit : Boolean = false
    /**
     * Play URLs keyed by vod_id, shared by every ViewHolder so a rebound item reuses its URL
     * instead of fetching again; a value may be null.
     */
    var urlMap = java.util.HashMap<String,String?>()
    /**
     * Starts true, so the first setStart after setup resumes playback.
     */
    private var isPaused = true
    internal lateinit var adapter: ListVideoTestFragment.Adapter
    lateinit var snapHelper: PagerSnapHelper
    lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must exist before getData runs, because the response callback calls
        // adapter.setData or adapter.addFoot; haInit is set here so setPause and setStart start
        // acting from now on.
        adapter = this.Adapter()
        haInit = true
        requireView().findViewById<ViewPager2>(R.id.page2_video).adapter = adapter
        requireView().findViewById<ViewPager2>(R.id.page2_video)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    Log.e("EEEEE","---onPageSelected-currentPosition--"+currentPosition+"---position---"+position)
                    if(currentPosition!=0){

                    }

                    // Updated after the log line, so the log shows the previous page next to the
                    // newly selected one.
                    currentPosition = position
                    super.onPageSelected(position)
                }

            })

        // Load-more is disabled, so only pull-to-refresh reloads; the listener resets page to 1 so
        // the response replaces the whole list.
        requireView().findViewById<SmartRefreshLayout>(R.id.swl_video)
            .setEnableNestedScroll(true)
            .setEnableRefresh(true)
            .setEnableLoadMore(false)
            .setRefreshHeader(ClassicsHeader(activity))
            .setRefreshFooter(ClassicsFooter(activity))
            .setOnRefreshListener(object : OnRefreshListener{
                override fun onRefresh(it: RefreshLayout) {
                    page = 1
                    getData()
                }

            })

        getData()
    }
    private var currentPosition: Int = 0

    lateinit var myPlayer: MyVideoPlayer



    fun getData() {
        Network.getPeipeiAuthApi().getVideoListData(page)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<List<Data>>, Throwable> {
                // On failure t1 is null and t2 holds the error: the list is left unchanged and the
                // refresh ends as failed.
                override fun accept(t1: PeiPeiResourceApiResponse<List<Data>>?, t2: Throwable?) {
                    if (t1 != null) {
                        // Fewer than ten items marks the end of data, e.g. 7 items gives
                        // noMoreData true while 10 items gives false.
                        val noMoreData = t1.data.size < 10
                        // Page 1 replaces the list and finishes the refresh; any other page
                        // appends and finishes a load-more instead.
                        if (page == 1) {
                            adapter.setData(t1.data)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swl_video).finishRefresh(0, true, noMoreData)
                        }else {
                            adapter.addFoot(t1.data)
                            requireView().findViewById<SmartRefreshLayout>(R.id.swl_video).finishLoadMore(0, true, noMoreData)

                        }

                    }
                    if (t2 != null) {
                        t2.printStackTrace()
                        requireView().findViewById<SmartRefreshLayout>(R.id.swl_video).finishRefresh(0, false, false)
                    }

                }


            })
    }
    /**
     * Read when getData is called, as the argument of the request, so it must be set before that
     * call.
     */
    var page : Int = 1

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: Data) {
            // A missing key and a stored null or empty string both count as a miss and trigger a
            // fetch.
            if(urlMap.get(data.vod_id) ==null || TextUtils.isEmpty(urlMap.get(data.vod_id))){
                //这一部分的加载是IO操作，用rxjava
                Network.getPeipeiAuthApi().getVideoUrlInfo(data.vod_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<VideoUrlInfo>, Throwable> {
                        override fun accept(t1: PeiPeiResourceApiResponse<VideoUrlInfo>?, t2: Throwable?) {
                            // The response must name the same video id that was requested;
                            // otherwise nothing is cached or played for this item.
                            if (t1 != null && data.vod_id.equals(t1.data.videoBase.videoId)) {
                                // Only the first playInfo entry is used, and a null playURL is
                                // still stored, which makes the next bind fetch again because null
                                // counts as a miss.
                                urlMap.put(data.vod_id, t1.data.playInfoList.playInfo.get(0).playURL)
                                val url = t1.data.playInfoList.playInfo.get(0).playURL
                                if (url != null) {
                                    playVideo(url, itemView, data.cover_url)
                                }

                            }
                            t2?.printStackTrace()
                        }
                    })
            }else{
                // Cache hit: plays straight away with no network call.
                urlMap.get(data.vod_id)?.let { url->
                    playVideo(url, itemView, data.cover_url)
                }
            }

        }


        fun playVideo(
            bean: String,
            itemView: View,
            thumb: String
        ) {
            // Shared by both click listeners below
            var inited = false
            Log.e("EEEEEE","---playVideo--"+position)

            // Each bind replaces the listeners on these views, so a recycled holder starts again
            // with a fresh inited flag set to false.
            itemView.fl_video.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {

                    // Tapping the frame while the play icon is hidden shows it; tapping while it
                    // is shown hides it and, the first time only, sets inited.
                    if (itemView.iv_play.visibility == View.GONE) {
                        itemView.iv_play.visibility = View.VISIBLE
                    } else {
                        if(!inited){
                            inited = true;

                        }
                        itemView.iv_play.visibility = View.GONE


                    }
                }
            })

            itemView.iv_play.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Same toggle as the frame listener, so tapping either view flips the icon in
                    // the same way.
                    if (itemView.iv_play.visibility == View.GONE) {
                        itemView.iv_play.visibility = View.VISIBLE
                    } else {
                        if(!inited){
                            inited = true;

                        }
                        itemView.iv_play.visibility = View.GONE

                    }
                }
            })
        }

    }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        var list: MutableList<Data> = mutableListOf()

        /**
         * Replaces the whole list in place; notifyDataSetChanged rebinds every visible page, which
         * runs the URL lookup again for each one.
         */
        fun setData(mList: List<Data>) {
            list.clear()
            list.addAll(mList)
            notifyDataSetChanged()
        }

        fun addHead(data: Data) {
            // Inserts at the front, which shifts every existing position up by one; a full refresh
            // is signalled rather than a single insert.
            list.add(0, data)
            notifyDataSetChanged()
        }

        fun addFoot(items: List<Data>) {
            // Appends after the current items, keeping their positions unchanged.
            list.addAll(items)
            notifyDataSetChanged()
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListVideoTestFragment.ViewHolder {
            Log.e("EEEE","--onCreateViewHolder--");
            return  ViewHolder( LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_tik, parent, false))
        }


        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            Log.e("EEEEE","--onBindViewHolder---")
            // Binding delegates to the holder, which starts the URL lookup for the item at this
            // position.
            holder.setData(list[position])
        }
    }

    fun setPause(){
        // Nothing happens until haInit is true, once the view is set up.
        if(haInit){
            MyVideoPlayer.goOnPlayOnPause()
            isPaused = true
        }
    }

    fun setStart(){
        if(haInit ){
            // isPaused stops repeated setStart calls from resuming again; only a setPause call
            // after setup sets it back to true.
            if(isPaused){
                MyVideoPlayer.goOnPlayOnResume()
                isPaused = false
            }

        }
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        /**
         * Takes no arguments; the fragment loads its data from the network once its activity is
         * created.
         */
        fun newInstance() =
            ListVideoTestFragment()
    }
}
