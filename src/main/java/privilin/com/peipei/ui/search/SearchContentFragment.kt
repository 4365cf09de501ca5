/*
 * Sets up a hot-search list of HomeVideoBean items drawn by HotSearchAdapter through a
 * MultiTypeAdapter, laid out by flexbox so entries flow left to right and wrap onto new lines. All
 * setup happens in onActivityCreated; the item list starts empty here and lazyLoad does nothing.
 */
package privilin.com.peipei.ui.search

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import kotlinx.android.synthetic.main.search_content_fragment.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.model.video.HomeVideoBean

class SearchContentFragment: BaseFragment() {


    companion object {
        fun newInstance() = SearchContentFragment()


    }
    private lateinit var viewModel: SearchContentViewModel
    lateinit var mFlexBoxManager: FlexboxLayoutManager
    lateinit var mAdapter: HotSearchAdapter
    lateinit var mMulititypeAdapter: MultiTypeAdapter
    lateinit var items: MutableList<Any>
    /**
     * Runs after the view exists, which the synthetic rv_hot_search lookup needs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SearchContentViewModel::class.java)
        mFlexBoxManager = FlexboxLayoutManager(context)
        // Row direction with wrapping fills a line before starting the next; items are packed to
        // the start and stretched to the line's height.
        mFlexBoxManager.flexDirection = FlexDirection.ROW
        mFlexBoxManager.flexWrap = FlexWrap.WRAP
        mFlexBoxManager.alignItems = AlignItems.STRETCH
        mFlexBoxManager.justifyContent = JustifyContent.FLEX_START
        rv_hot_search.layoutManager = mFlexBoxManager
        items = mutableListOf()
        mAdapter = HotSearchAdapter()
        // Holds items by reference, so later additions need a notify call.
        mMulititypeAdapter = MultiTypeAdapter(items)
        mMulititypeAdapter.register(HomeVideoBean::class.java, mAdapter)

        rv_hot_search.adapter = mMulititypeAdapter
    }


    override fun setContentView(): Int {
        return R.layout.search_content_fragment
    }

    override fun lazyLoad() {
    }

}
