/*
 * Shows a list of game cards in a RecyclerView: the viewer's own cards when no user id is passed
 * in, another user's cards when one is. onActivityCreated reads the id and builds one mutable list
 * that backs a MultiTypeAdapter, with GameCardAdapter registered to draw each Data item. It then
 * loads cards through UserMatchingViewModel and appends them to that list. Deleting also goes
 * through the view model, and the removed card is taken out of the same list before the adapter is
 * refreshed.
 */
package privilin.com.peipei.ui.mine.match

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.common.utils.ToastUtil
import io.reactivex.functions.BiConsumer
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.game.Data

class UserMatchingFragment : BaseFragment() {
    override fun lazyLoad() {

    }

    override fun setContentView(): Int {
        return R.layout.user_matching_fragment
    }

    private lateinit var viewModel: UserMatchingViewModel
    /**
     * The empty default is replaced in onActivityCreated by the argument value, which may be null;
     * null and empty both mean "show my own cards".
     */
    var userId:String?=""
    /**
     * Shared by the adapter and both callbacks, so adding or removing here and then notifying is
     * what updates the screen.
     */
    lateinit var item:MutableList<Data>
    lateinit var mGameAdapter: GameCardAdapter
    lateinit var mMultiTypeAdapter: MultiTypeAdapter

    companion object {
        /**
         * The id is stored only when it is non-empty, so null or "" leaves arguments unset and the
         * fragment later reads a null id.
         */
        fun newInstance(userId:String?) = UserMatchingFragment().apply {
            if (!TextUtils.isEmpty(userId)){
                val bundle = Bundle()
                bundle.putString("USERID",userId)
                this.arguments = bundle
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(UserMatchingViewModel::class.java)
        userId = arguments?.getString("USERID")
        item = mutableListOf()

        mGameAdapter = GameCardAdapter(true,childFragmentManager)
        mGameAdapter.setDeleteListener(object :GameCardAdapter.onDeleteGameCardListener{
            override fun onDelete(position: Int, id: String) {
                viewModel.deleteGameCard(id)
                    .subscribe(object : BiConsumer<PeiPeiResourceApiResponse<Any>,Throwable>{
                        override fun accept(response: PeiPeiResourceApiResponse<Any>?, e: Throwable?) {
                            // The card is removed locally, by its id, only when the call yields a
                            // response; on error the list stays as is and only the trace is printed.
                            response?.let {
                                item.removeAll { it.id.toString() == id }
                                mMultiTypeAdapter.notifyDataSetChanged()
                                ToastUtil.showToast(activity,"删除成功")
                            }
                            e?.printStackTrace()
                        }

                    })
            }

        })
        mGameAdapter.setListener(object :GameCardAdapter.onChooseListener{
            override fun onChoosed(data: Data) {

            }

        })
        // Assigned after the delete listener that uses it, which works because that listener reads
        // it only when a delete actually happens.
        mMultiTypeAdapter = MultiTypeAdapter(item)
        mMultiTypeAdapter.register(Data::class.java,mGameAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_match).adapter = mMultiTypeAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_match).layoutManager =
            LinearLayoutManager(activity)
        // TextUtils.isEmpty is true for both null and "", so the else branch only runs with a
        // non-null id, which makes the !! below hold.
        if (TextUtils.isEmpty(userId)){//空的是自己查看自己
            bindLifeCycle(viewModel.getGameCard(),this)
                .subscribe(object :BiConsumer<PeiPeiResourceApiResponse<List<Data>>,Throwable>{
                    override fun accept(response: PeiPeiResourceApiResponse<List<Data>>?, e: Throwable?) {
                        response?.let {
                            // Appends rather than replaces; item is recreated just above in
                            // onActivityCreated, so a fresh call starts from an empty list.
                            item.addAll(response.data)
                            mMultiTypeAdapter.setItems(item)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        }
                        e?.printStackTrace()
                    }

                })
        }else{//不为空的是查看别人
            bindLifeCycle(viewModel.getOthersGameCard(userId!!),this)
                .subscribe(object :BiConsumer<PeiPeiResourceApiResponse<List<Data>>,Throwable>{
                    override fun accept(response: PeiPeiResourceApiResponse<List<Data>>?, e: Throwable?) {
                        response?.let {
                            item.addAll(response.data)
                            mMultiTypeAdapter.setItems(item)
                            mMultiTypeAdapter.notifyDataSetChanged()
                        }
                        e?.printStackTrace()
                    }

                })
        }

    }


}
