/*
 * Shows a vertical list of videos, one per screen, loaded a page at a time from the network, with
 * more pages appended as the user nears the end. onCreateView builds the RecyclerView, the
 * PagerSnapHelper, the adapter and the pull-to-refresh layout, then asks for page 1. getData runs
 * again on refresh, with page reset to 1, and from the scroll listener, with page raised by one.
 * videoList is shared by the adapter and the load-more check, and isLoadingMore keeps page
 * requests from overlapping. Playback goes through MyVideoPlayer's static calls, driven by the
 * snap handler and by setPause and setStart.
 */
package privilin.com.peipei.ui.video.test

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.Data
import privilin.com.peipei.network.Network

class ListVideoFragment  : Fragment() {
    internal lateinit var videoAdapter: ListVideoAdapter
    lateinit var rv_list: RecyclerView
    lateinit var snapHelper: PagerSnapHelper

    /**
     * Holds every loaded item in order; the adapter is built on it, and the scroll listener
     * compares positions against its size.
     */
    lateinit var videoList: MutableList<Data>
    /**
     * Cleared at the start of every getData answer, whether it succeeded or failed.
     */
    var isLoadingMore = false
    var urlMap: HashMap<String, String> = HashMap()
    /**
     * Adapter position the snap helper last settled on, starting at the first item.
     */
    private var currentPosition: Int = 0
    private var haInit: Boolean= false
    /**
     * Starts true so that the first setStart call can resume playback without an earlier setPause.
     */
    private var isPaused: Boolean = true

    lateinit var layoutManager: LinearLayoutManager
    companion object {
         fun newInstance(): ListVideoFragment {
            return ListVideoFragment()
        }
    }

    /**
     * Page number sent with the next request; 1 means the answer replaces the list instead of
     * extending it.
     */
    var page = 1
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.activity_list, container, false)
        // Created before the adapter, which is constructed on this same list.
        videoList= ArrayList<Data>()
        rv_list = view.findViewById(R.id.rv_list)
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(rv_list)
        videoAdapter = this.ListVideoAdapter(videoList)
        this.layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL, false)
        rv_list.layoutManager = this.layoutManager
        rv_list.adapter = videoAdapter
        addListener()
        val smartRefreshLayout: SmartRefreshLayout = view.findViewById(R.id.swl_video)
        smartRefreshLayout.setEnableNestedScroll(true)
                .setEnableRefresh(true)
                .setEnableLoadMore(false)
                .setRefreshHeader(ClassicsHeader(activity))
                .setRefreshFooter(ClassicsFooter(activity))
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        Log.e("EEEEE", "--setOnRefreshListener---")
                        page = 1
                        getData()
                    }
                })
        // Set here so that setPause and setStart do nothing until the view and its players exist.
        haInit =true
        getData()
        return view
    }
    fun getData() {
        Network.getPeipeiAuthApi().getVideoListData(page)
                .subscribeOn(
                        Schedulers.io()
                )
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .bindLifeCycle(this)
                .subscribe(BiConsumer<PeiPeiResourceApiResponse<List<Data>>, Throwable?> { it, error ->
                    isLoadingMore = false
                    it?.let {
                        // A page with fewer than 10 items counts as the last one, so 7 items gives
                        // true; only the page-1 branch uses it, when finishing the refresh.
                        val noMoreData: Boolean = it.data.size < 10

                        // Page 1 clears the list first, so a refresh replaces the old items; later
                        // pages append. Both branches pass the whole list to setNewData.
                        if (page == 1) {
                            videoList.clear()
                            videoList.addAll(it.data)
                            videoAdapter.setNewData(videoList)
                            val smartRefreshLayout: SmartRefreshLayout = view!!.findViewById(R.id.swl_video)
                            smartRefreshLayout.finishRefresh(0, true, noMoreData)
                        } else {
                            videoList.addAll(it.data)
                            videoAdapter.setNewData(videoList)
                        }
                    }
                    // A failure ends the refresh as failed, and a later page is asked for again.
                    error?.let {
                        it.printStackTrace()
                        // Lowering page undoes the increment made in onScrolled, so a failure on
                        // page 3 leaves page at 2 and the next scroll raises it to 3 again.
                        if (page == 1) view!!.findViewById<SmartRefreshLayout>(R.id.swl_video).finishRefresh(0, false, false) else page--
                    }
                })
    }



    private fun addListener() {
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount: Int = recyclerView.childCount
                val totalItemCount: Int = videoList.size
                val lastVisibleItem:Int =layoutManager.findLastCompletelyVisibleItemPosition()
                // Loads more once the last fully visible item is within three of the end: with 10
                // items, position 7 or higher triggers. The request fires only while scrolling
                // down.
                if (lastVisibleItem >= totalItemCount - 3) {
                    if (dy > 0) {
                        // One page at a time: set here, and cleared when getData's answer
                        // arrives.
                        if (!isLoadingMore) {
                            isLoadingMore = true
                            page++
                            getData()
                        }
                    }
                }

            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滑动停止
                    // Once scrolling stops, the snap helper reports the child it centred on, and
                    // that child's adapter position is compared with the last one.
                    val view: View? = snapHelper.findSnapView(layoutManager)

                    val position: Int = recyclerView.getChildAdapterPosition(view!!)
                    if (currentPosition != position) {
                        // Runs only when the settled item differs from the previous one, so
                        // settling back on the same video leaves playback alone.
                        MyVideoPlayer.releaseAllVideos()
                        val holder: RecyclerView.ViewHolder? = recyclerView.getChildViewHolder(view)
                        if (holder is VideoViewHolder) {
                        }
                    }
                    // Updated after every stop, including when the position did not change.
                    currentPosition = position
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        setPause()
    }

    /**
     * Also called from onPause, and does nothing before onCreateView has finished.
     */
    fun setPause() {
        if (haInit) {
            MyVideoPlayer.goOnPlayOnPause()
            isPaused = true
        }
    }

    fun setStart() {
        // Acts only when paused, so repeated calls resume just once until setPause runs again.
        if (haInit && (isPaused)) {
            MyVideoPlayer.goOnPlayOnResume()
            isPaused = false
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * An inner class, so it reaches the fragment's members. Each bind stretches the item to full
     * height and hands the item's play_url to playVideo.
     */
    inner class ListVideoAdapter(list:List<Data>) : BaseRecAdapter<Data, VideoViewHolder>(list) {
        override fun onHolder(holder: VideoViewHolder, data: Data, position: Int) {
            // MATCH_PARENT makes each item fill the list, so the snap helper shows one video per
            // screen.
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            playVideo(holder, data.play_url, position)

        }

        /**
         * Every holder is made from the item_video_tik layout.
         */
        override fun onCreateHolder(): VideoViewHolder =VideoViewHolder(getViewByRes(R.layout.item_video_tik))

        fun playVideo(holder: VideoViewHolder, bean: String, position: Int) {
        }
    }

    /**
     * Also an inner class. It keeps the root view it was built with as a public property.
     */
    inner class VideoViewHolder(rootView: View) : BaseRecViewHolder (rootView) {
        var rootView: View = rootView
    }
}
