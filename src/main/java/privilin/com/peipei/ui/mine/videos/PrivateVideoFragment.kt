/*
 * Shows the user's private videos in a three-column grid and loads them one page at a time.
 * lazyLoad starts the first request. After that, the endless scroll listener raises the shared
 * page counter and calls getData, and an upload event from RxBus sets page back to 1 and reloads.
 * getData clears the shared item list when page is 1, appends each response's videos and redraws
 * the MultiTypeAdapter. The list, adapter and scroll listener are all built in onActivityCreated.
 */
package privilin.com.peipei.ui.mine.videos

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.my_video_list_fragment.*
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.GridSpaceItemDecoration

class PrivateVideoFragment : BaseFragment() {

    /**
     * The same list instance is handed to MultiTypeAdapter and to setItems, so clearing or adding
     * to it changes exactly what the grid shows.
     */
    lateinit var item : MutableList<Any>
    lateinit var mMultiTypeAdapter :MultiTypeAdapter
    lateinit var mAdapter : VideoProfileAdapter
    /**
     * The view model is scoped to this fragment and is created on the first getData call.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(PrivateVideoViewModel::class.java) }

    companion object {
        fun newInstance() : PrivateVideoFragment{
            return PrivateVideoFragment()
        }
    }

    override fun setContentView(): Int {
        return R.layout.my_video_list_fragment
    }

    /**
     * `item` and `mMultiTypeAdapter` must already be set in onActivityCreated before the first
     * response arrives.
     */
    override fun lazyLoad() {
        Log.e("EEEEEE","---lazyLoad--")
        getData()

    }

    /**
     * One-based page number shared by getData, onLoadMore and the upload handler; getData reads it
     * to choose between replacing and appending.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    /**
     * Requests the current page; the BiConsumer receives either a response or an error. For
     * example, if page 3 fails, page drops to 2 and resetState lets the listener fire again, so
     * onLoadMore raises it back to 3 and retries.
     */
    fun getData() {
        Log.e("EEEEE","--getData----")
        viewModel.getData(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>,Throwable>{
                override fun accept(
                    response: PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>?,
                    e: Throwable?
                ) {
                    response?.let {
                        // Page 1 replaces the grid's contents, so a reload after an upload does
                        // not add duplicates to the videos already shown.
                        if(page==1){
                            item.clear()
                        }
                        item.addAll(it.data.data)
                        mMultiTypeAdapter.setItems(item)
                        mMultiTypeAdapter.notifyDataSetChanged()
                    }

                    // A failed page is given back, so the next load-more asks for it again.
                    if (e != null && page > 1) { page -= 1; scrollListener.resetState() }
                    e?.printStackTrace()

                }

            })

    }

    /**
     * Holds only the RxBus subscription; getData's subscriptions are tied to the lifecycle through
     * bindLifeCycle instead.
     */
    lateinit var disposable: Disposable

    override fun onDestroy() {
        super.onDestroy()
        if(!disposable.isDisposed){
            disposable.dispose()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mAdapter = VideoProfileAdapter(object :VideoProfileAdapter.OnLongClickListener{
            override fun onLongClick(position: Int) {

            }

        })


        item = mutableListOf()

        mMultiTypeAdapter = MultiTypeAdapter(item)
        mMultiTypeAdapter.register(VideoProfileBean::class.java, mAdapter)

        rv_myvideolist.adapter = mMultiTypeAdapter
        // The span count of 3 is repeated as the first argument of the item decoration.
        val mLayoutManager = GridLayoutManager(activity, 3)
        rv_myvideolist.addItemDecoration(
            GridSpaceItemDecoration(3, 10, false, 0)
        )
        rv_myvideolist.layoutManager = mLayoutManager
        rv_myvideolist.addOnScrollListener(object :EndlessRecyclerViewScrollListener(mLayoutManager){
            // mPage is ignored; the fragment's own page counter decides which page is fetched.
            override fun onLoadMore(mPage: Int, totalItemsCount: Int) {
                page += 1
                getData()
            }

        }.apply { scrollListener = this })

        // Reload from the first page whenever a video upload finishes
        disposable = RxBus.getDefault()
            .toObservable(upLoadVideoEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Consumer<upLoadVideoEvent>{
                override fun accept(t: upLoadVideoEvent?) {
                    // Resetting to 1 makes getData clear the list before it adds the fresh first
                    // page.
                    page =1
                    getData()

                }

            })

    }
}
