/*
 * Builds a RecyclerView with PagerLayoutManager, whose callbacks drive playback. onInitComplete
 * and onPageSelected store currentPosition and play that page unless the tab is paused,
 * onPageRelease stops players when the page left is the current one, and settling on the last item
 * calls getData. getData loads getVideoListData page by page, guarded by isLoading and noMoreData,
 * replacing the adapter's list on page 1 and appending later pages. The host switches playback
 * with setStart and setPause. haInit keeps both from touching views before onCreateView, and
 * isPaused blocks automatic playback.
 */
package privilin.com.peipei.ui.video.tiktok

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.jzvd.Jzvd
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.video.test.MyVideoPlayer

/**
 * The video feed tab: one full-screen page per video, paged by swiping. The page that settles plays,
 * the one left is released, and the last page asks for the next ten; pulling down reloads the first
 * page. Nothing plays until the tab is shown (setStart); leaving it pauses (setPause).
 */
class TikTokVideoFragment : Fragment() {
    lateinit var adapter: TikTokRecyclerViewAdapter
    lateinit var rv_tiktok: RecyclerView
    lateinit var refresh: SmartRefreshLayout
    /**
     * The next page to request. It goes up after each successful response, and pull-to-refresh
     * sets it back to 1.
     */
    private var page = 1
    /**
     * Set when a response holds fewer than 10 videos. It blocks later pages but never a page-1
     * reload.
     */
    private var noMoreData = false
    /**
     * True while a request is running. Any getData call in that time returns at once.
     */
    private var isLoading = false
    /**
     * -1 until the first layout reports page 0.
     */
    private var currentPosition = -1
    /**
     * Set near the end of onCreateView. setStart and setPause do nothing before it is set.
     */
    private var haInit = false
    /**
     * Starts true so that nothing plays until the host calls setStart.
     */
    private var isPaused = true

    companion object {
        fun newInstance(): TikTokVideoFragment {
            return TikTokVideoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tik_tok, container, false)
        rv_tiktok = view.findViewById(R.id.rv_tiktok)
        adapter = TikTokRecyclerViewAdapter(requireContext(), childFragmentManager)
        rv_tiktok.layoutManager = PagerLayoutManager(requireContext(), object : OnViewPagerListener {
            override fun onInitComplete() {
                // Comes after the first layout that has rows, so page 0 can be played if the tab
                // is already showing.
                currentPosition = 0
                if (!isPaused) playCurrent()
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                // Page changes report the old page, which still equals currentPosition, so only a
                // real departure stops playback.
                if (position == currentPosition) MyVideoPlayer.releaseAllVideos()
            }

            override fun onPageSelected(position: Int, isBottom: Boolean) {
                currentPosition = position
                if (!isPaused) playCurrent()
                // isBottom means the page that settled is the last loaded item, so the next page
                // is requested.
                if (isBottom) getData()
            }
        })
        rv_tiktok.adapter = adapter
        refresh = view.findViewById(R.id.swl_video)
        refresh.setEnableRefresh(true).setRefreshHeader(ClassicsHeader(activity)).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Going back to 1 makes getData replace the list instead of appending to it.
                page = 1
                getData()
            }
        })
        // Set before the first getData so a later setStart can find the views.
        haInit = true
        getData()
        return view
    }

    /**
     * Page 1 replaces the list, later pages are appended; a page shorter than 10 is the last one.
     */
    fun getData() {
        // With page 3 and noMoreData set, nothing is requested. Page 1 still goes through, so a
        // refresh always reloads.
        if (isLoading || (page > 1 && noMoreData)) return
        isLoading = true
        Network.getPeipeiAuthApi().getVideoListData(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe(BiConsumer<PeiPeiResourceApiResponse<List<Data>>, Throwable?> { it, error ->
                    isLoading = false
                    // Only page-1 loads close the refresh header, with no delay and with success
                    // when a response arrived. It is also marked as no more data when that page
                    // was short.
                    if (page == 1) refresh.finishRefresh(0, it != null, it != null && it.data.size < 10)
                    it?.let {
                        // A page of 7 videos marks the end. A page of exactly 10 lets one more
                        // request through.
                        noMoreData = it.data.size < 10
                        if (page == 1) adapter.setData(it.data) else adapter.addFoot(it.data)
                        // page rises only on success, so a failed page is asked for again next
                        // time.
                        page++
                    }
                    error?.printStackTrace()
                })
    }

    private fun playCurrent() {
        // The holder is null when that row hasn't been laid out yet. Nothing plays then.
        val holder = rv_tiktok.findViewHolderForAdapterPosition(currentPosition) ?: return
        val player = holder.itemView.findViewById<MyVideoPlayer>(R.id.jzvdStd_tiktok)
        // The play icon is hidden even if the player is already playing.
        holder.itemView.findViewById<View>(R.id.iv_play).visibility = View.INVISIBLE
        if (player.isPlay()) return
        // startVideo is called only once the adapter has given the player a data source.
        if (player.jzDataSource != null) player.startVideo()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the fragment pauses the video, so setStart is needed to play again.
        setPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MyVideoPlayer.releaseAllVideos()
    }

    fun setPause() {
        // Player calls are skipped until the view has been created.
        if (haInit) {
            // Pauses through Jzvd's static call and marks the tab paused, so page changes stop
            // starting videos.
            MyVideoPlayer.goOnPlayOnPause()
            isPaused = true
        }
    }

    fun setStart() {
        // Acts only from the paused state, so repeated setStart calls do nothing.
        if (haInit && isPaused) {
            isPaused = false
            val holder = rv_tiktok.findViewHolderForAdapterPosition(currentPosition)
            val player = holder?.itemView?.findViewById<MyVideoPlayer>(R.id.jzvdStd_tiktok)
            // A paused player resumes where it stopped. Any other state starts the current page
            // through playCurrent.
            if (player != null && player.state == Jzvd.STATE_PAUSE) MyVideoPlayer.goOnPlayOnResume() else playCurrent()
        }
    }

    /**
     * A vertical list that snaps to one page and reports, once scrolling stops, the page left and
     * the page settled on.
     */
    private class PagerLayoutManager(context: Context, val listener: OnViewPagerListener) :
            LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
        /**
         * Makes each fling stop on exactly one page.
         */
        private val snapHelper = PagerSnapHelper()
        /**
         * The page last reported. -1 means the first layout hasn't happened yet.
         */
        private var selected = -1
        private var recyclerView: RecyclerView? = null

        override fun onAttachedToWindow(view: RecyclerView) {
            super.onAttachedToWindow(view)
            recyclerView = view
            // PagerSnapHelper throws if the RecyclerView already has a fling listener, so it is
            // attached only when there is none.
            if (view.onFlingListener == null) snapHelper.attachToRecyclerView(view)
        }

        override fun onLayoutCompleted(state: RecyclerView.State?) {
            super.onLayoutCompleted(state)
            // Fires once, on the first layout that has at least one row.
            if (selected == -1 && childCount > 0) {
                selected = 0
                // Posting waits until the layout pass ends, so the view holders exist when
                // playCurrent looks for them.
                recyclerView?.post { listener.onInitComplete() }
            }
        }

        override fun onScrollStateChanged(state: Int) {
            super.onScrollStateChanged(state)
            // Pages are reported only once scrolling stops, not while a fling is still moving.
            if (state != RecyclerView.SCROLL_STATE_IDLE) return
            val view = snapHelper.findSnapView(this) ?: return
            val position = getPosition(view)
            if (position == selected) return
            // isNext is true when moving down, e.g. from page 2 to page 3.
            if (selected >= 0) listener.onPageRelease(position > selected, selected)
            selected = position
            // With 10 items loaded, settling on position 9 passes isBottom true.
            listener.onPageSelected(position, position == itemCount - 1)
        }
    }
}
