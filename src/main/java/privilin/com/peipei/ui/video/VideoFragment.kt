/*
 * Shows a vertical feed of videos that the user slides through, one page per item. VideoFragment
 * loads pages of Data from the network into a SimpleListQueue, which keeps a cursor on the current
 * item. It hands that queue to a SlidableLayout through FragmentAdapter; pull-to-refresh replaces
 * the queue and load-more appends to it. The adapter binds a DemoFragment to the item in each
 * slide's direction and moves the cursor when a slide finishes. Each DemoFragment, on becoming
 * visible, builds a new player and surface, fetches a play-auth for its video and starts looping
 * playback once prepared; on becoming invisible it cancels the fetch and releases the player.
 */
package privilin.com.peipei.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.source.VidAuth
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.yy.mobile.widget.SlidableLayout
import com.yy.mobile.widget.SlidableUI
import com.yy.mobile.widget.SlideAdapter
import com.yy.mobile.widget.SlideDirection
import com.yy.mobile.widget.SlideFragmentAdapter
import com.yy.mobile.widget.SlideViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.video.Data
import privilin.com.peipei.model.video.VodAuth
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.matching.SimpleQueue
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog

class VideoFragment: BaseFragment() {

    override fun lazyLoad() {
    }



    override fun onPause() {
        Log.e("EEEEE","-fragment----onPause-")
        super.onPause()
    }

    override fun setContentView(): Int {
        return R.layout.video_fragment
    }

    private var mPlayingPosition = 0

    private var mIsReverseScroll = false

    /**
     * Whether the slidable layout has been given an adapter yet; requestDataAndAddToAdapter reads
     * and sets it.
     */
    var hasInit = false

    /**
     * The DemoFragment most recently bound by the adapter; as a lateinit property it throws if
     * read before the first bind.
     */
    lateinit var mFragment: DemoFragment

    override fun onDestroy() {

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reaches the player through mFragment, so it needs a page that has been bound and made
     * visible at least once; before that, one of the two lateinit reads throws.
     */
    fun pausePlay(){
        mFragment.aliyunVodPlayer.pause()
    }

    private var mCurrentPosition = 0

    /**
     * Number of items in the current queue, used to work out the next page number. For example,
     * after two pages of 10 it is 20, so load-more asks for page 20 / 10 + 1 = 3.
     */
    protected open var offset = 0

    override fun onResume() {
        Log.e("EEEEE","-fragment----onResume-")
        super.onResume()

    }

    private lateinit var viewModel: VideoViewModel


    /**
     * Loads the first page as a load-more (insertToFirst false), which asks for page 0 / 10 + 1 =
     * 1 while offset is still 0, then wires the pull gestures.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel =
            ViewModelProviders.of(this).get(VideoViewModel::class.java)
        requestDataAndAddToAdapter(false)
        initRefreshLayout()
    }

    /**
     * Configures the SmartRefreshLayout around the slidable view: a pull down reloads from page 1
     * and a pull up fetches the next page.
     */
    private fun initRefreshLayout() {

        requireView().findViewById<SmartRefreshLayout>(R.id.swl_video)
            .setEnableNestedScroll(true)
            .setEnableRefresh(true)
            .setEnableLoadMore(true)
            .setRefreshHeader(ClassicsHeader(activity))
            .setRefreshFooter(ClassicsFooter(activity))
            .setOnRefreshListener {
                requestDataAndAddToAdapter(true, delayMills = 1000)
            }
            .setOnLoadMoreListener {
                requestDataAndAddToAdapter(false, delayMills = 1000)
            }
    }

    /**
     * A refresh replaces this queue, and the adapter keeps the queue it was built with, which is
     * why a non-empty refresh sets a new adapter.
     */
    protected open var dataList = SimpleListQueue<Data>()

    /**
     * Fetches one page on the io scheduler, handles it on the main thread, and ties the
     * subscription to this fragment through bindLifeCycle; the callback gets either a response or
     * an error.
     */
    protected open fun requestDataAndAddToAdapter(insertToFirst: Boolean = true, delayMills: Long = 0) {
        // A refresh asks for page 1; a load-more for the page after the items counted in offset.
        Network.getPeipeiAuthApi().getVideoListData(if (insertToFirst) 1 else offset / 10 + 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe { response, e ->
                response?.also {
                    // A page shorter than 10 items is taken as the last. For example, 6 items pass
                    // noMoreData true to finishRefresh or finishLoadMore.
                    val noMoreData = it.data.size < 10
                    if (insertToFirst) {
                        // A refresh starts a new queue, so the new items replace the old ones
                        // instead of adding to them; the queue is empty, so they go in as its
                        // first items, the first of them current.
                        dataList = SimpleListQueue()
                        dataList.addLast(it.data)
                        // Reset before the count at the end adds this page, so offset ends equal
                        // to the refresh page's size.
                        offset = 0
                        requireView().findViewById<SmartRefreshLayout>(R.id.swl_video)
                            .finishRefresh(0,true,noMoreData)
                    } else {
                        // Appends without moving the cursor, so the item on screen stays current.
                        dataList.addLast(it.data)
                        requireView().findViewById<SmartRefreshLayout>(R.id.swl_video)
                            .finishLoadMore(0,true,noMoreData)

                    }
                    // The adapter is set on the first non-empty response, and again for the new
                    // queue of a non-empty refresh; an empty first page leaves the layout without
                    // an adapter until data arrives.
                    if ((!hasInit || insertToFirst) && it.data.size >= 1) {
                        hasInit = true
                        requireView().findViewById<SlidableLayout>(R.id.sl_video).setAdapter(createAdapter(dataList))
                    }
                    // Counts the items of the current queue, from its refresh and its appends.
                    offset += it.data.size
                }
                // A failure ends the refresh or load-more as failed.
                e?.also {
                    it.printStackTrace()
                    requireView().findViewById<SmartRefreshLayout>(R.id.swl_video).run {
                        if (insertToFirst) finishRefresh(0, false, false) else finishLoadMore(0, false, false)
                    }
                }
            }
    }

    /**
     * Builds the adapter on this fragment's child fragment manager, so the video pages live as
     * children of this fragment.
     */
    fun createAdapter(data: SimpleQueue<Data>): SlideAdapter<out SlideViewHolder> {
        return FragmentAdapter(data, childFragmentManager)
    }

    /**
     * Bridges the queue and SlidableLayout. canSlideTo allows a slide only when the queue has an
     * item in that direction, onBindFragment gives the page that item, and finishSlide moves the
     * cursor once the slide completes, which keeps slides from moving the cursor off the list.
     */
    private inner class FragmentAdapter(private val data: SimpleQueue<Data>, fm: FragmentManager) :
        SlideFragmentAdapter(fm) {

        /**
         * Every page starts as a fresh DemoFragment; its data is set later in onBindFragment.
         */
        override fun onCreateFragment(context: Context): Fragment {
            return DemoFragment()
        }

        override fun onBindFragment(fragment: Fragment, direction: SlideDirection) {
            super.onBindFragment(fragment, direction)
            if (fragment is DemoFragment) {
                mFragment = fragment
                // The !! relies on canSlideTo having found an item for this direction.
                fragment.setCurrentData(getData(direction)!!)
            }
        }

        override fun canSlideTo(direction: SlideDirection): Boolean {
            val current = getData(direction)
            return current != null
        }

        override fun finishSlide(direction: SlideDirection) {
            if (direction == SlideDirection.Next) {
                data.moveToNext()
            } else if (direction == SlideDirection.Prev) {
                data.moveToPrev()
            }
        }

        /**
         * Reads without moving the cursor: Next gives the item after it, Prev the item before it,
         * and any other direction the current one; past either end the result is null.
         */
        fun getData(direction: SlideDirection): Data? {
            return if (direction == SlideDirection.Next) {
                data.next()
            } else if (direction == SlideDirection.Prev) {
                data.prev()
            } else {
                data.current()
            }
        }
    }

    /**
     * A list with a cursor, curIdx, on the current item; list reads delegate to actual, and reads
     * around the cursor return null instead of throwing when out of range.
     */
    protected class SimpleListQueue<Element>
    @JvmOverloads
    constructor(private val actual: MutableList<Element> = mutableListOf<Element>()) : SimpleQueue<Element>, List<Element> by actual {

        private var curIdx = 0

        override val size: Int
            get() = actual.size

        /**
         * Shifts the cursor by the count added so it stays on the same element. For example, a
         * cursor at 2 plus 3 prepended items gives a cursor at 5.
         */
        public fun addFirst(data: List<Element>) {
            actual.addAll(0, data)
            curIdx += data.size
        }

        public fun addLast(data: List<Element>) {
            actual.addAll(data)
        }

        override fun next(): Element? {
            return actual.getOrNull(curIdx + 1)
        }

        override fun current(): Element? {
            return actual.getOrNull(curIdx)
        }

        /**
         * Has no bounds check; the adapter calls it only after next() has found an item.
         */
        override fun moveToNext() {
            curIdx++
        }

        override fun prev(): Element? {
            return actual.getOrNull(curIdx - 1)
        }

        /**
         * Also unchecked; the cursor would go negative if this were called while prev() is null.
         */
        override fun moveToPrev() {
            curIdx--
        }

        /**
         * Unlike the step moves, this rejects any index outside 0 until size. With 5 items, 5
         * throws and 4 is accepted.
         */
        fun moveTo(idx: Int) {
            val size = actual.size
            if (idx < 0 || idx >= size) {
                throw IndexOutOfBoundsException("index must between 0 and ${actual.size} but now is $idx")
            }
            curIdx = idx
        }

    }

    /**
     * One page of the feed. It holds its Data item, and for each visible spell owns a player, a
     * SurfaceView and a pending auth request, created in startVisible and freed in invisible.
     */
    class DemoFragment : Fragment(), SlidableUI {

        lateinit var aliyunVodPlayer : AliPlayer

        private var currentInfo: Data? = null
        lateinit var mSurface: Surface
        lateinit var mSurfaceTexture: SurfaceTexture


        override fun preload(direction: SlideDirection) {
            super.preload(direction)

        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {

            return inflater.inflate(R.layout.fragment_play_video, null, false)
        }

        fun setCurrentData(data: Data) {
            currentInfo = data

        }

        lateinit var surfaceView: SurfaceView

        /**
         * Creates a new player on each visit, before the null check, so invisible() always has one
         * to release. When an item is set, a new SurfaceView goes into the play frame; its
         * callbacks attach the player's display once the surface exists, detach it when the
         * surface goes away, and redraw on size changes.
         */
        override fun startVisible(direction: SlideDirection) {

            aliyunVodPlayer = AliPlayerFactory.createAliPlayer(JMRTCInternalUse.getApplicationContext())
            currentInfo?.also {

                surfaceView = SurfaceView(activity)

                val playFrame = requireView().findViewById<FrameLayout>(R.id.playview)
                playFrame.addView(surfaceView)

                surfaceView.holder.addCallback(object : SurfaceHolder.Callback{
                   override fun surfaceChanged(holder: SurfaceHolder,format: Int,width: Int,height: Int) {
                        aliyunVodPlayer.redraw()
                    }

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        aliyunVodPlayer?.setDisplay(null)
                    }

                    override fun surfaceCreated(holder: SurfaceHolder) {
                        aliyunVodPlayer?.setDisplay(holder)
                    }
                })

                // getVideoData's callback sets the data source and prepares the player; the
                // prepared listener below then starts playback.
                getVideoData(it.vod_id)

                requireView().findViewById<ImageView>(R.id.iv_gift).setOnClickListener {
                    GiftBottomSheetDialog.newInstance("video",currentInfo!!.vod_id).show(childFragmentManager,"missile")
                }
                requireView().findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(currentInfo?.avatar_url)


                requireView().findViewById<TextView>(R.id.tv_message).setText(currentInfo?.comment_count.toString())

                requireView().findViewById<TextView>(R.id.tv_star).setText(currentInfo?.like_count.toString())
                requireView().findViewById<TextView>(R.id.tv_share).setText(currentInfo?.play_count.toString())
                requireView().findViewById<TextView>(R.id.tv_gift).setText(currentInfo?.reputation.toString())

                requireView().findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener {
                    val profileIntent = Intent(activity, OtherUserProfileActivity::class.java)
                    profileIntent.putExtra("USERID", currentInfo?.user_id.toString())
                    startActivity(profileIntent)
                }

                // The visibility of iv_play serves as the paused flag. If it is gone (playing), a
                // tap shows it and pauses; otherwise a tap hides it and starts.
                requireView().findViewById<FrameLayout>(R.id.playview).setOnClickListener {
                    if (requireView().findViewById<ImageView>(R.id.iv_play).getVisibility() == View.GONE) {
                        requireView().findViewById<ImageView>(R.id.iv_play).setVisibility(View.VISIBLE)
                        pausePlay()
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_play).setVisibility(View.GONE)
                        startPlay()
                    };
                }


                // Same toggle as the play frame, so tapping the icon itself also resumes.
                requireView().findViewById<ImageView>(R.id.iv_play).setOnClickListener {
                    if (requireView().findViewById<ImageView>(R.id.iv_play).getVisibility() == View.GONE) {
                        requireView().findViewById<ImageView>(R.id.iv_play).setVisibility(View.VISIBLE)
                        pausePlay()
                    } else {
                        requireView().findViewById<ImageView>(R.id.iv_play).setVisibility(View.GONE)
                        startPlay()
                    };
                }


                // Registered after the fetch starts but before its response can be handled on the
                // main thread, so it is in place when prepare() runs. It hides the cover set by
                // getVideoData and starts playback.
                aliyunVodPlayer?.setOnPreparedListener {
                    requireView().findViewById<SimpleDraweeView>(R.id.sdv_cover).setVisibility(View.GONE)
                    startPlay()
                }
            }
        }

        private fun pausePlay() {
            aliyunVodPlayer.pause()

        }

        /**
         * Looping makes the video restart at its end instead of stopping.
         */
        private fun startPlay() {
            aliyunVodPlayer.setLoop(true)

            aliyunVodPlayer.start()
        }



        override fun completeVisible(direction: SlideDirection) {
            Log.e("EEEEE","---completeVisible--")


        }

        /**
         * Undoes startVisible. It removes the surface so the next visit can add a new one,
         * disposes of a pending auth request so its callback cannot prepare a released player, and
         * releases the player.
         */
        override fun invisible(direction: SlideDirection) {
            Log.e("EEEEE","----invisible" )

            requireView().findViewById<FrameLayout>(R.id.playview).removeView(surfaceView)

            authRequest?.dispose()
            aliyunVodPlayer.release()

        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            Log.i("SlidableLayout", "onCreate")
        }

        override fun onHiddenChanged(hidden: Boolean) {
            super.onHiddenChanged(hidden)
            Log.i(
                "SlidableLayout",
                "onHiddenChanged ${if (hidden) "->hidden" else "->show"} " + currentInfo
            )
        }

        override fun onResume() {
            super.onResume()
            Log.e("EEEEE","----onresume99999")

            Log.i("SlidableLayout", "onResume")
        }

        override fun onStop() {
            super.onStop()
            Log.e("EEEEE","----onStop")
            Log.i("SlidableLayout", "onStop")
        }

        override fun onDestroy() {
            super.onDestroy()
            Log.e("EEEEE","----onDestroy")
            Log.i("SlidableLayout", "onDestroy")
        }

        /** The pending play-auth request of this visit; invisible() cancels it with the player. */
        private var authRequest: Disposable? = null

        /**
         * On success, builds a VidAuth from the returned playAuth and vid, shows the returned
         * cover URL, and prepares the player. Errors are only printed, so the page gets no
         * playback.
         */
        fun getVideoData(vid: String) {

            authRequest = Network.getPeipeiAuthApi().getVodAuth(vid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(this)
                .subscribe { response, e ->
                    response?.also {
                        val aliyunPlayAuth = VidAuth()
                        aliyunPlayAuth.playAuth = it.data.playAuth
                        aliyunPlayAuth.vid = vid
                        requireView().findViewById<SimpleDraweeView>(R.id.sdv_cover).setImageURI(it.data.videoMeta.coverURL)
                        prepareVodAuth(aliyunPlayAuth)
                    }
                    e?.printStackTrace()
                }

        }

        /**
         * The source must be set before prepare(), whose completion fires the prepared listener
         * set in startVisible.
         */
        private fun prepareVodAuth(aliyunPlayAuth: VidAuth){
            aliyunVodPlayer.setDataSource(aliyunPlayAuth)
            aliyunVodPlayer.prepare()

        }

        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            Log.i(
                "SlidableLayout",
                "setUserVisibleHint isVisible = $isVisibleToUser " + currentInfo
            )
        }
    }

    companion object {
        fun newInstance(): VideoFragment {
            return VideoFragment()
        }
    }

}
