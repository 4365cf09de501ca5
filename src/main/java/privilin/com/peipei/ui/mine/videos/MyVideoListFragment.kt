/*
 * Shows a three-column grid of video profiles: the signed-in user's published videos when no user
 * id is given, and another user's videos otherwise. Further pages load as the grid nears its end.
 * The page counter is shared by the scroll listener, the upload-event subscription and getData.
 * The listener moves it forward, an upload resets it to 1, and getData reads it to decide between
 * replacing and appending. getData uses the list, adapter and scroll listener created in
 * onActivityCreated, so that setup has to come first.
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
import privilin.com.peipei.model.event.upLoadVideoEvent
import privilin.com.peipei.model.video.VideoProfileBean
import privilin.com.peipei.utils.CustomView.EndlessRecyclerViewScrollListener
import privilin.com.peipei.utils.GridSpaceItemDecoration

class MyVideoListFragment : BaseFragment() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(MyVideoListViewModel::class.java) }
    /**
     * Null or empty selects the user's own videos; newInstance leaves arguments unset for an empty
     * id, so this reads back as null.
     */
    var userId: String? = ""
    /**
     * One-based page last requested; a result for page 1 replaces the list, and any later page is
     * appended.
     */
    var page: Int = 1
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    lateinit var mAdapter: VideoProfileAdapter
    /**
     * The single list behind the adapter; getData changes it in place and hands the same list back
     * through setItems.
     */
    lateinit var item: MutableList<Any>
    lateinit var disposable: Disposable

    override fun lazyLoad() {
        // The first load comes from onCreateView, before onActivityCreated has read the id.
        userId = arguments?.getString("USERID")
        getData()
    }

    override fun setContentView(): Int {
        return R.layout.my_video_list_fragment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userId = arguments?.getString("USERID")
        // Long clicks are accepted but do nothing here.
        mAdapter = VideoProfileAdapter(object :VideoProfileAdapter.OnLongClickListener{
            override fun onLongClick(position: Int) {
            }

        })
        item = ArrayList()
        mMultiTypeAdapter = MultiTypeAdapter(item)
        mMultiTypeAdapter.register(VideoProfileBean::class.java, mAdapter)
        rv_myvideolist.setAdapter(mMultiTypeAdapter)
        val layoutManager = GridLayoutManager(activity, 3)
        rv_myvideolist.addItemDecoration(GridSpaceItemDecoration(3, 10, false, 0))
        rv_myvideolist.layoutManager = layoutManager
        rv_myvideolist.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            // The listener's own mPage is ignored; the fragment's counter goes from, say, 1 to 2
            // and that page is fetched.
            override fun onLoadMore(mPage: Int, totalItemsCount: Int) {
                page += 1
                getData()
            }
        }.apply { scrollListener = this })
        // Reload from the first page whenever a video upload is announced
        disposable = RxBus.getDefault().toObservable(upLoadVideoEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Going back to page 1 makes getData clear the list instead of appending to
                    // it, so the grid is rebuilt from the first page.
                    page = 1
                    getData()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the upload-event subscription is released here.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    companion object {
        fun newInstance(userId: String?): MyVideoListFragment {
            val fragment = MyVideoListFragment()
            if (!TextUtils.isEmpty(userId)) {
                val bundle = Bundle()
                bundle.putString("USERID", userId)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    fun getData() {
        // Another user's page lists that user's videos, the own page (no id) mine.
        (if (TextUtils.isEmpty(userId)) viewModel.getVideos("published", page) else viewModel.getOtherVideos(userId!!, page))
                .bindLifeCycle(this)
                .subscribe(BiConsumer { response, e ->
                    response?.let {
                        if (page == 1) {
                            item.clear()
                        }
                        item.addAll(it.data.data)
                        mMultiTypeAdapter.setItems(item)
                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                    // A failed request leaves the list unchanged and gives its page back, so the
                    // next load-more asks for it again.
                    if (e != null && page > 1) { page -= 1; scrollListener.resetState() }
                    e?.printStackTrace()
                })
    }
}
