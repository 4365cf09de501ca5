/*
 * Shows a vertical RecyclerView list that renders Games entries through a MultiTypeAdapter. The
 * view model, the backing list and both adapters are all created in onActivityCreated, so none of
 * them can be used before that callback has run.
 */
package privilin.com.peipei.ui.game

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.model.game.Games

class GamesFragment : BaseFragment() {

    private lateinit var viewModel: GamesViewModel

    companion object {
        fun newInstance() = GamesFragment()
    }

    override fun setContentView(): Int {
        return R.layout.games_fragment
    }

    override fun lazyLoad() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same GamesViewModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(GamesViewModel::class.java)
        item = ArrayList<Any>()
        gameAdapter = GameAdapter()
        // The adapter reads from item, which starts empty, so no rows appear until entries are
        // added to it.
        multiTypeAdapter = MultiTypeAdapter(item)
        // Each Games entry in item is bound by gameAdapter.
        multiTypeAdapter.register(Games::class.java, gameAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_games).adapter = multiTypeAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_games).layoutManager = LinearLayoutManager(
            activity
        )
    }

    lateinit var item: List<Any>
    lateinit var gameAdapter: GameAdapter
    lateinit var multiTypeAdapter: MultiTypeAdapter
}
