/*
 * Shows the games for one platform in a five-column grid and hands a tapped game back to the
 * hosting ChooseGameActivity, together with the platform id and name. newInstance puts both values
 * in the arguments bundle, and onViewCreated reads them back. It then builds a MultiTypeAdapter
 * over the item list with GameAdapter registered for Games. Finally it fetches the platform's
 * games and appends them to that list on the main thread. The host activity must be a
 * ChooseGameActivity, because the click callback casts to it.
 */
package privilin.com.peipei.ui.game

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.game.Games
import privilin.com.peipei.network.Network
import privilin.com.peipei.utils.GridSpaceItemDecoration

class GameListFragment : BaseFragment() {
    override fun setContentView(): Int {
        return R.layout.my_video_list_fragment
    }

    override fun lazyLoad() {


    }

    companion object {

        /**
         * Both arguments are required: onViewCreated reads them with !! and throws if either key
         * is missing.
         */
        fun newInstance(
            platformId: String,
            platformName: String
        ): GameListFragment {

            val fragment = GameListFragment()
            val bundle = Bundle()
            bundle.putString("platformId", platformId)
        bundle.putString("platformName",platformName)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var item: MutableList<Any>
    lateinit var mAdapter: GameAdapter
    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val platformId = arguments?.getString("platformId")!!
        val platformName = arguments?.getString("platformName")!!
        item = ArrayList()
        mAdapter = GameAdapter()
        mMultiTypeAdapter =
            MultiTypeAdapter(item)
        mMultiTypeAdapter.register(Games::class.java, mAdapter)
        mAdapter.setListener(object : GameAdapter.onGameChoosed {
            override fun onChoosed(game: Games) {
                (this@GameListFragment.activity as ChooseGameActivity).chooseEventCallback(
                    game,
                    platformId,platformName
                )
            }
        })
        // The span count 5 is given to both the layout manager and the item decoration, so
        // changing one means changing the other.
        var my_video_list = requireView().findViewById<RecyclerView>(R.id.rv_myvideolist)
        my_video_list!!.layoutManager = GridLayoutManager(activity, 5)
        my_video_list.adapter = mMultiTypeAdapter
        my_video_list.addItemDecoration(
            GridSpaceItemDecoration(
                5,
                30,
                true,
                0
            )
        )

        Network.getPeipeiAuthApi().getGamesList(platformId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindLifeCycle(this)
            .subscribe(object :
               BiConsumer<PeiPeiResourceApiResponse<List<Games>>, Throwable> {
                override fun accept(
                    t1: PeiPeiResourceApiResponse<List<Games>>?,
                    t2: Throwable?
                ) {
                    if (t1 != null) {
                        // Items are appended to the list the adapter already holds, so a second
                        // response would add to the grid rather than replace it; setItems and
                        // notifyDataSetChanged then redraw the whole grid.
                        item.addAll(t1.data)
                        mMultiTypeAdapter.setItems(item)
                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                    t2?.printStackTrace()
                }

            })
    }

}
