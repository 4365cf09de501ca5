/*
 * Shows a three-column grid of bookmarked videos, loading one page at a time, either the default
 * bookmark list or another user's list when a user id was passed in. newInstance stores the id in
 * the arguments, and onActivityCreated reads it back and wires item, the MultiTypeAdapter and an
 * endless-scroll listener that raises page and calls getData. getData picks one of two view-model
 * calls and appends each page's rows to item, which the adapter shares. An upload event on RxBus
 * resets page to 1 and empties item before reloading, and onDestroy disposes that subscription.
 */
package privilin.com.peipei.ui.mine.videos

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import cn.finalteam.rxgalleryfinal.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.my_video_list_fragment.*
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.NormalDataBean
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.video.BookmarkVideo
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.GridSpaceItemDecoration

class MyBookmarkVideoFragment : BaseFragment() {
    override fun setContentView(): Int {
        return R.layout.my_video_list_fragment
    }

    /**
     * Holds null after onActivityCreated when newInstance got an empty id, since no arguments are
     * set then; getData treats null and empty alike.
     */
    var userId: String? = ""

    lateinit var mAdapter: BookmarkVideoAdapter

    private val viewModel by lazy { ViewModelProviders.of(this).get(MyBookmarkVideoViewModel::class.java) }

    lateinit var mMultiTypeAdapter: MultiTypeAdapter

    /**
     * Backing list for every row; the adapter is built on this same list, so appending here and
     * calling notifyDataSetChanged updates the grid.
     */
    lateinit var item: MutableList<Any>

    /**
     * The 1-based page to request next: load-more raises it, an upload event resets it to 1, and a
     * failed load above page 1 steps it back.
     */
    var page = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    lateinit var disposable: Disposable

    companion object {
        fun newInstance(userId: String?): MyBookmarkVideoFragment {
            val fragment = MyBookmarkVideoFragment()
            if (!TextUtils.isEmpty(userId)) {
                val bundle = Bundle()
                bundle.putString("USERID", userId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userId = arguments?.getString("USERID")

        mAdapter = BookmarkVideoAdapter()
        item = mutableListOf()
        mMultiTypeAdapter = MultiTypeAdapter(item)
        mMultiTypeAdapter.register(BookmarkVideo::class.java, mAdapter)
        rv_myvideolist.adapter = mMultiTypeAdapter

        val gridLayoutManager = GridLayoutManager(activity, 3)
        rv_myvideolist.addItemDecoration(GridSpaceItemDecoration(3, 10, false, 0))
        rv_myvideolist.layoutManager = gridLayoutManager
        rv_myvideolist.addOnScrollListener(object : EndlessRecyclerViewScrollListener(gridLayoutManager) {
            override fun onLoadMore(mPage: Int, totalItemsCount: Int) {
                // The listener's own mPage is ignored and page is advanced here instead, so after
                // page 1 has loaded, scrolling to the end requests page 2.
                page++
                getData()
            }

        }.apply { scrollListener = this })
        // Reload from the first page when a video upload is announced
        disposable = RxBus.getDefault().toObservable(upLoadVideoEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    page = 1
                    item.clear()
                    getData()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This only disposes the RxBus subscription; the network calls are each passed through
        // bindLifeCycle with this fragment.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun lazyLoad() {


        // Requests whatever page currently holds, which is 1 on a fresh fragment.
        getData()
    }

    fun getData(){
        // A null or empty userId selects the default bookmark list; otherwise the other user's
        // list is used, so userId!! below cannot throw.
        if (TextUtils.isEmpty(userId)) {
            viewModel.getBookmarkVideo(page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this).subscribe(BiConsumer<PeiPeiResourceApiResponse<NormalDataBean<List<BookmarkVideo>>>, Throwable?> { response, e ->
                        response?.let {
                            // Rows are appended, never replaced, so reloading page 1 relies on the
                            // caller clearing item first, as the upload handler does.
                            item.addAll(it.data.data)
                            mMultiTypeAdapter.setItems(item)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        }
                        // On failure item keeps its rows and the page is given back, so the next
                        // load-more asks for it again.
                        if (e != null && page > 1) { page--; scrollListener.resetState() }
                        e?.printStackTrace()
                    })
        } else {
            viewModel.getOtherBookmarkVideo(userId!!, page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindLifeCycle(this).subscribe(BiConsumer<PeiPeiResourceApiResponse<NormalDataBean<List<BookmarkVideo>>>, Throwable?> { response, e ->
                        response?.let {
                            item.addAll(it.data.data)
                            mMultiTypeAdapter.setItems(item)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        }
                        if (e != null && page > 1) { page--; scrollListener.resetState() }
                        e?.printStackTrace()
                    })
        }
    }
}
