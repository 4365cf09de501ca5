/*
 * Shows a vertically paged list of videos with pull-to-refresh and load-more, and plays the one a
 * user taps. getData fetches a numbered page and either replaces or extends the adapter's list,
 * ending the refresh or load-more gesture with the outcome. The fragment owns one player and one
 * surface, shared by every page. A tap that starts a page not yet loaded moves the surface into
 * that page, fetches a play auth, sets the source and prepares it, and the prepared listener
 * starts it looping. playingVodId records which page is loaded, so later taps on that page only
 * resume it.
 */
package privilin.com.peipei.ui.video

import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.source.VidAuth
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.video.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity

class NewVideoFragment :BaseFragment() {

    companion object {
        fun newInstance(): NewVideoFragment {
            return NewVideoFragment()
        }
    }

    /**
     * One-based page number sent to getVideoListData. Refresh resets it to 1 and load-more raises
     * it before the request. For example, after pages 1 and 2 a load-more asks for page 3; if that
     * fails it drops back to 2.
     */
    var page = 1
    private lateinit var viewModel: VideoViewModel
    internal lateinit var adapter: Adapter

    /**
     * Created on the first prepare and then moved from page to page; it is never made per page.
     */
    lateinit var surfaceView: SurfaceView
    lateinit var aliyunVodPlayer: AliPlayer
    /** The vod_id of the page the player was last given as its source. */
    private var playingVodId: String? = null

    override fun lazyLoad() {
    }

    override fun setContentView() = R.layout.fragment_new_video

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel =
            ViewModelProviders.of(this).get(VideoViewModel::class.java)


        adapter = Adapter()
        // Pages come from this adapter, and each page is one fragment_play_video item.
        view!!.findViewById<ViewPager2>(R.id.page2).adapter = adapter

        // One player per fragment; every page's play and pause taps drive this same instance. It
        // starts, looping, once a page's source is prepared.
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(activity);
        aliyunVodPlayer.setOnPreparedListener { aliyunVodPlayer.isLoop = true; aliyunVodPlayer.start() }
        view!!.findViewById<SmartRefreshLayout>(R.id.swl_match).run {
            setEnableNestedScroll(true)
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setRefreshHeader(ClassicsHeader(activity))
            setRefreshFooter(ClassicsFooter(activity))
            // Resetting to 1 makes getData replace the list rather than append to it.
            setOnRefreshListener {
                page = 1
                getData()
            }
            setOnLoadMoreListener {
                page++
                getData()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
    }

    /** The player made with this view is stopped and released with it; a new view makes a new one. */
    override fun onDestroyView() {
        super.onDestroyView()
        aliyunVodPlayer.stop()
        aliyunVodPlayer.release()
        // A player made for a new view has no source, so clearing this makes the first tap there
        // prepare instead of calling start.
        playingVodId = null
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread.
     * bindLifeCycle ties it to this fragment. The value of page when the answer arrives decides
     * between replacing and appending.
     */
    fun getData() {
        Network.peipeiAuthApi.getVideoListData(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            // Only one of response and e is non-null for a given result.
            .subscribe(
                BiConsumer { response, e ->
                    response?.let {
                        // fewer than 10 items means there is nothing more to load
                        val noMoreData = response.data.size < 10
                        if (page == 1) {
                            adapter.setData(response.data)
                            // The arguments are a delay of 0, a success flag, and whether more
                            // data remains. For example, 7 items gives noMoreData true, so the
                            // footer stops offering load-more.
                            view!!.findViewById<SmartRefreshLayout>(R.id.swl_match).finishRefresh(0, true, noMoreData)
                        } else {
                            adapter.addFoot(response.data)
                            view!!.findViewById<SmartRefreshLayout>(R.id.swl_match).finishLoadMore(0, true, noMoreData)
                        }
                    }
                    // A failure ends the refresh or load-more as failed, and a load-more asks for the
                    // same page next time.
                    e?.let {
                        it.printStackTrace()
                        if (page == 1) {
                            view!!.findViewById<SmartRefreshLayout>(R.id.swl_match).finishRefresh(0, false, false)
                        } else {
                            page--
                            view!!.findViewById<SmartRefreshLayout>(R.id.swl_match).finishLoadMore(0, false, false)
                        }
                    }
                }
            )
    }

    /**
     * Keeps the Data list behind the pages. Every change calls notifyDataSetChanged, so all
     * visible pages are bound again.
     */
    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        var list = mutableListOf<Data>()

        lateinit var surfaceView: SurfaceView
        lateinit var mSurfaceTexture: SurfaceTexture
        lateinit var mSurface: Surface
        lateinit var aliyunVodPlayer: AliPlayer

        fun setData(mList: List<Data>) {
            list.clear()
            list.addAll(mList)
            notifyDataSetChanged()
        }

        /**
         * Inserts at index 0, which shifts every existing page's position by one.
         */
        fun addHead(data: Data) {
            list.add(0, data)
            notifyDataSetChanged()
        }

        fun addFoot(items: List<Data>) {
            list.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_play_video, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bindData(list[position])
        }

        override fun getItemCount(): Int = list.size
    }


    /**
     * This is an inner class of the fragment, not of Adapter. Its player, surfaceView and
     * playingVodId references resolve to the fragment's fields.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(currentInfo: Data) {

            itemView.findViewById<ImageView>(R.id.iv_gift).setOnClickListener {

            }
            // Holders are reused across items, so the playview is made visible again on each bind.
            itemView.findViewById<FrameLayout>(R.id.playview).run {
                visibility = View.VISIBLE
            }
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(
                currentInfo.avatar_url
            )
            itemView.findViewById<TextView>(R.id.tv_message).text =
                currentInfo.comment_count.toString()
            itemView.findViewById<TextView>(R.id.tv_star).text =
                currentInfo.like_count.toString()
            itemView.findViewById<TextView>(R.id.tv_share).text =
                currentInfo.play_count.toString()
            itemView.findViewById<TextView>(R.id.tv_gift).text =
                currentInfo.reputation.toString()

            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener {
                val intent = Intent(activity, OtherUserProfileActivity::class.java)
                intent.putExtra("USERID", "${currentInfo.user_id}")
                startActivity(intent)
            }

            // The visibility of iv_play is the page's play state: GONE means playing. A tap while
            // it is GONE shows it and pauses; otherwise it hides it and starts this page's video.
            itemView.findViewById<FrameLayout>(R.id.playview).setOnClickListener {
               if (itemView.findViewById<ImageView>(R.id.iv_play).visibility == View.GONE) {
                   itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                   pausePlay()
               } else {
                   itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                   startPlay(currentInfo)
               }
            }
            // The icon gets the same toggle as the playview, so tapping either one has the same
            // effect.
            itemView.findViewById<ImageView>(R.id.iv_play).setOnClickListener {
                if (itemView.findViewById<ImageView>(R.id.iv_play).visibility == View.GONE) {
                    itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                    pausePlay()
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                    startPlay(currentInfo)
                }
            }
        }
        /**
         * When the page is already the player's source, the player is only resumed with looping on
         * and nothing is fetched.
         */
        fun startPlay(currentInfo: Data) {
            // A page that is not the player's source yet is prepared first; the prepared listener
            // then starts it.
            if (playingVodId != currentInfo.vod_id) return prepare(currentInfo)
            aliyunVodPlayer.isLoop = true
            aliyunVodPlayer.start()
        }

        /**
         * Gives the player this page's video: the one surface moves into this page's playview,
         * and the play auth with the vod_id is the source it prepares. A failed auth leaves the
         * page without a source, so the next tap asks again; an answer after the view (and its
         * player) is gone is dropped.
         */
        private fun prepare(currentInfo: Data) {
            // This is set before the auth request, so a second tap while waiting takes the resume
            // path instead of preparing again.
            playingVodId = currentInfo.vod_id
            // This halts whatever the previous page was playing before its surface is taken away.
            aliyunVodPlayer.stop()
            // The check is on the fragment's lateinit field, so the surface and its callback are
            // built only once per fragment instance.
            if (!this@NewVideoFragment::surfaceView.isInitialized) {
                surfaceView = SurfaceView(activity)
                surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                    // The player draws only while the surface exists: it gets the holder when the
                    // surface is created and loses it when the surface is destroyed.
                    override fun surfaceCreated(holder: SurfaceHolder) = aliyunVodPlayer.setDisplay(holder)
                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = aliyunVodPlayer.redraw()
                    override fun surfaceDestroyed(holder: SurfaceHolder) = aliyunVodPlayer.setDisplay(null)
                })
            }
            (surfaceView.parent as ViewGroup?)?.removeView(surfaceView)
            // Index 0 puts the surface beneath the playview's other children, so the play icon
            // stays drawn on top.
            itemView.findViewById<FrameLayout>(R.id.playview).addView(surfaceView, 0)
            Network.peipeiAuthApi.getVodAuth(currentInfo.vod_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(viewLifecycleOwner)
                .subscribe(BiConsumer { response, e ->
                    response?.let {
                        // The player is given the video as a VidAuth built from the fetched
                        // playAuth and this page's vod_id.
                        aliyunVodPlayer.setDataSource(VidAuth().apply { playAuth = response.data.playAuth; vid = currentInfo.vod_id })
                        aliyunVodPlayer.prepare()
                    }
                    e?.let { it.printStackTrace(); playingVodId = null }
                })
        }

        /**
         * This pauses the shared player whichever page was tapped.
         */
        fun pausePlay() {
            aliyunVodPlayer.pause()
        }
    }

}
