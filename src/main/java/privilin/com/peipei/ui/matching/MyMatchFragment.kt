/*
 * Lists the user's game cards from UserMatchingViewModel in a RecyclerView through
 * MultiTypeAdapter, with pull-to-refresh, delete, and an add button that opens PostMatchActivity.
 * The mutable list item is shared by the adapter and every loader: getData replaces its contents
 * and the delete callback removes from it, each followed by a full notifyDataSetChanged. When the
 * "CHOOSE" argument is true, tapping a card posts ChooseGameCardEvent on the RxBus so the host
 * activity can return it. A shared-preference flag lets another screen request a reload on the
 * next resume.
 */
package privilin.com.peipei.ui.matching

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.finalteam.rxgalleryfinal.rxbus.RxBus

import com.aliyun.common.utils.ToastUtil

import kotlinx.android.synthetic.main.fragment_mymatch.*

import me.drakeet.multitype.MultiTypeAdapter

import privilin.com.peipei.R
import privilin.com.peipei.base.BaseFragment
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.model.event.ChooseGameCardEvent
import privilin.com.peipei.model.game.Data
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.ui.mine.match.GameCardAdapter
import privilin.com.peipei.ui.mine.match.UserMatchingViewModel
import privilin.com.peipei.utils.SharedPreferenceUtils

class MyMatchFragment : BaseFragment() {


    private lateinit var viewModel: UserMatchingViewModel
    lateinit var item: MutableList<Data>
    lateinit var mMultiTypeAdapter: MultiTypeAdapter
    lateinit var mGameAdapter: GameCardAdapter


    var choose = false

    override fun setContentView(): Int {
        return R.layout.fragment_mymatch
    }

    companion object {
         /**
          * The flag is stored in the arguments bundle, so it survives the fragment being recreated
          * by the system; onViewCreated reads it back.
          */
         fun newInstance(choose: Boolean): MyMatchFragment {
            val args = Bundle()
            args.putBoolean("CHOOSE",choose)
            val fragment = MyMatchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because of the non-null assertion, the fragment must be created through newInstance, or
        // this line throws.
        choose=arguments!!.getBoolean("CHOOSE")

        viewModel =
                ViewModelProviders.of(this).get(UserMatchingViewModel::class.java)

        item = mutableListOf<Data>()
        // The same GameCardAdapter instance is registered for Data and receives both listeners set
        // below.
        mGameAdapter = GameCardAdapter(false, childFragmentManager)
        mMultiTypeAdapter = MultiTypeAdapter(item)
        mMultiTypeAdapter.register(Data::class.java, mGameAdapter)
        rv_my_match.adapter = mMultiTypeAdapter
        val layoutManager = LinearLayoutManager(activity)
        rv_my_match.layoutManager = layoutManager
        // The list is emptied and redrawn before the request, so the user sees an empty list until
        // getData fills it; getData also stops the spinner.
        swl_match.setOnRefreshListener {
            item.clear()
            mMultiTypeAdapter.notifyDataSetChanged()
            getData()
        }

        mGameAdapter.setListener(object : GameCardAdapter.onChooseListener {


            override fun onChoosed(data: Data) {


                // Outside selection mode, tapping a card posts nothing.
                if (choose){
                    RxBus.getDefault().post(ChooseGameCardEvent(data))
                }

            }

        })


        mGameAdapter.setDeleteListener(object : GameCardAdapter.onDeleteGameCardListener {
            override fun onDelete(position: Int, id: String) {

                // The first lambda argument is the response on success and the second is the
                // error; only one of them is non-null for each result.
                viewModel.deleteGameCard(id).subscribe { t1, t2 ->
                    if (t1 != null) {
                        // Removes the card by its id (the position may have moved or be unknown
                        // by now), then redraws the whole list.
                        item.removeAll { it.id.toString() == id }
                        mMultiTypeAdapter.notifyDataSetChanged()
                        ToastUtil.showToast(activity,"删除成功")
                    }
                    if (t2 != null) {
                        ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                        t2.printStackTrace()
                    }

                }

            }
        })

        fl_add.setOnClickListener {

            // Returning from PostMatchActivity does not reload the list by itself; the list is
            // refreshed only through the flag checked in onResume or by pulling to refresh.
            startActivity(Intent(activity, PostMatchActivity::class.java))
        }

        getData()
    }

    override fun onResume() {
        super.onResume()
        Log.e("EEEEEE","--onResume---getmatch-"+SharedPreferenceUtils.getBoolean("POST_MATCH",activity!!))
        // The "POST_GAME" flag requests a reload 500 ms after resuming. It is cleared once the
        // reload starts, so later resumes skip it; a fragment gone by then leaves it set.
        if (SharedPreferenceUtils.getBoolean("POST_GAME",activity!!)){
            Handler().postDelayed({
                // The callback can run after the fragment has been detached; returning here keeps
                // activity!! below from throwing.
                if (!isAdded) return@postDelayed
                Log.e("EEEEE","-mymatch-onResume-postDelayed-")
                getData()
                SharedPreferenceUtils.puBoolean("POST_GAME",false,activity!!)
            },500)
        }
    }


    override fun lazyLoad() {

    }

    fun getData(){
        // The request is tied to the activity's lifecycle. On success the list contents are
        // replaced, not appended; on error, the server's message is shown. Either way a running
        // pull-to-refresh is stopped.
        viewModel.getGameCard().bindLifeCycle(activity!!).subscribe { t1, t2 ->
            if(t1 !=null){
                item.clear()
                item.addAll(t1.data)
                // This assigns the same list object the adapter already holds, so only the notify
                // call changes what is shown.
                mMultiTypeAdapter.items = item
                mMultiTypeAdapter.notifyDataSetChanged()
                if (swl_match.isRefreshing){
                    swl_match.isRefreshing = false
                }
            }
            if(t2 !=null){
                swl_match.isRefreshing = false
                ToastUtil.showToast(requireContext(), HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                t2.printStackTrace()
            }

        }

    }
}
