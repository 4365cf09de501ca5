/*
 * Shows the user's video drafts in a three-column grid and pages through them. lazyLoad triggers
 * the first fetch, and reaching the end of the list increments page and fetches again. Each
 * response replaces the list when page is 1 and appends to it otherwise. An upload event received
 * over RxBus resets page to 1 and reloads. A long-press opens UpLoadVideoActivity for that draft.
 * The fetch callback relies on item, mMultiTypeAdapter and scrollListener, which are all set in
 * onActivityCreated.
 */
package privilin.com.peipei.ui.mine.videos

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.ui.video.uploadVideo.UpLoadVideoActivity
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.GridSpaceItemDecoration

class DraftFragment : BaseFragment() {


    companion object {
        fun newInstance(): DraftFragment {
            return DraftFragment()
        }
    }

    /**
     * The fragment-scoped ViewModel is created on first use, which is the first call to getData.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(DraftViewModel::class.java) }

    /**
     * This same list instance backs mMultiTypeAdapter and is indexed by long-press positions, so
     * it must stay in the same order as the adapter.
     */
    lateinit var item: MutableList<VideoProfileBean>
    lateinit var mAdapter: VideoProfileAdapter
    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    /**
     * The page counter starts at 1, and a value of 1 means the next response replaces the list. It
     * is changed by the scroll listener, the error path and upload events.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var disposable: Disposable


    override fun lazyLoad() {
        getData()
    }

    fun getData() {
        Log.e("EEEEE", "--getData--data---")
        // The request runs on the io scheduler, and the result is delivered on the main thread.
        // bindLifeCycle ties the subscription to this fragment.
        viewModel.getMyDraft(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this@DraftFragment)
            .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>?, Throwable?> {
                // In this two-argument callback form, the response arrives when the request
                // succeeds and the error when it fails.
                override fun accept(response: PeiPeiResourceApiResponse<NormalDataBean<List<VideoProfileBean>>>?, error: Throwable?) {

                    response?.apply {
                        // Clearing on page 1 lets a refresh, such as one after an upload event,
                        // drop the old rows instead of duplicating them.
                        if (page == 1)
                            item.clear()
                        item.addAll(response.data.data)
                        // setItems receives the list the adapter already holds, and
                        // notifyDataSetChanged redraws every tile.
                        mMultiTypeAdapter.setItems(item)
                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                    // On an error the list keeps its previous contents and the page is given back,
                    // so the next load-more asks for it again.
                    if (error != null && page > 1) { page--; scrollListener.resetState() }
                    error?.printStackTrace()
                }

            })
    }

    override fun setContentView(): Int {
        return R.layout.my_video_list_fragment
    }

    /**
     * Disposes the RxBus subscription so that upload events stop triggering loads once the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null)
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // position indexes into item. Request code 100 identifies the result when
        // UpLoadVideoActivity returns.
        mAdapter = VideoProfileAdapter(object : VideoProfileAdapter.OnLongClickListener {
            override fun onLongClick(position: Int) {
                val intent = Intent(mContext, UpLoadVideoActivity::class.java)
                intent.putExtra("VideoFilePath", item[position].play_url)
                intent.putExtra("datas", item[position])
                startActivityForResult(intent, 100)
            }
        })

        // The list is created here, so no fetch result may be handled before this point.
        item = mutableListOf<VideoProfileBean>()
        mMultiTypeAdapter = MultiTypeAdapter(item)

        mMultiTypeAdapter.register(VideoProfileBean::class.java, mAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_myvideolist).adapter = mMultiTypeAdapter

        // The span count of 3 matches the first argument of GridSpaceItemDecoration, so the
        // spacing lines up with the columns.
        val mGridLayoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.rv_myvideolist).addItemDecoration(GridSpaceItemDecoration(3, 10, false, 0))
        requireView().findViewById<RecyclerView>(R.id.rv_myvideolist).layoutManager = mGridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_myvideolist).addOnScrollListener(object : EndlessRecyclerViewScrollListener(mGridLayoutManager) {
            override fun onLoadMore(mPage: Int, totalItemsCount: Int) {

                // The fragment keeps its own page counter and ignores mPage. The error path in
                // getData undoes this increment.
                page++
                getData()

            }
        }.apply { scrollListener = this })

        // Reload the drafts from the first page after an upload event
        disposable = RxBus.getDefault().toObservable(upLoadVideoEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Consumer<upLoadVideoEvent>{
                override fun accept(t: upLoadVideoEvent?) {
                    // Setting page to 1 makes the fetch callback clear the list and refill it from
                    // the first page.
                    page = 1
                    getData()
                }

            })



    }
}
