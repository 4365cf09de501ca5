/*
 * Binds DataXX game cards into search-result rows that show an image, the account, the game name
 * and the server. Tapping the image opens OtherUserProfileActivity. The share icon turns the whole
 * item into JSON with Gson and shows a share bottom sheet on the fragment manager passed to the
 * constructor. The star icon sends applyMatch on an IO thread and shows a toast on the main
 * thread. All of these handlers use mContext, which onCreateViewHolder sets, so holders must be
 * created before any click can act.
 */
package privilin.com.peipei.ui.search.match

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.aliyun.common.utils.ToastUtil
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.PeiPeiResourceApiResponse
import privilin.com.peipei.model.search.DataXX
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.profile.OtherUserProfileActivity
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog

class SearchMactchAdapter(childFragmentManager: FragmentManager) : ItemViewBinder<DataXX, SearchMactchAdapter.ViewHolder>() {

    /**
     * Kept for the adapter's whole life and handed to each holder at bind time, so that share
     * dialogs are shown on this manager.
     */
    var fragmentManager:FragmentManager = childFragmentManager
    override fun onBindViewHolder(holder: ViewHolder, item: DataXX) {
        holder.setData(item,fragmentManager)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_searchresult_match, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: DataXX, childFragmentManager: FragmentManager) {
            // The image view named after the avatar is filled from background_url, which is also
            // the image passed to the share dialog.
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(item.background_url)
            itemView.findViewById<TextView>(R.id.tv_name).text = item.game_account
            itemView.findViewById<TextView>(R.id.tv_game).text = item.game.name
            itemView.findViewById<TextView>(R.id.tv_servcer).text = item.server
            itemView.findViewById<SimpleDraweeView>(R.id.sdv_avatar).setOnClickListener {
                var intent = Intent(mContext, OtherUserProfileActivity::class.java)
                // USERID is put as a String, so the receiving activity has to read it with
                // getStringExtra rather than as a number.
                intent.putExtra("USERID",item.user_id.toString())
                mContext.startActivity(intent)
            }
            itemView.findViewById<ImageView>(R.id.iv_share).setOnClickListener {
                var gson = Gson()
                // The share dialog reads the whole card from the JSON and its id from the string.
                var cardJson = gson.toJson(item)
                // The arguments are the card JSON, the fixed type tag "GAME_CARD", the card id as
                // text, the image URL, the game name and the server, and the dialog is shown under
                // the tag "missile".
                HomeBottomSheethomeShareDialog.newInstance(
                    cardJson,
                    "GAME_CARD",
                    item.id.toString(),
                    item.background_url,
                    item.game.name,
                    item.server
                ).show(childFragmentManager, "missile")


            }
            itemView.findViewById<ImageView>(R.id.cb_star).setOnClickListener {
                val peipeiAuthApi = Network.getPeipeiAuthApi()
                // subscribeOn keeps the network call off the main thread, and observeOn brings the
                // result back to it so that the toasts can touch the UI.
                peipeiAuthApi.applyMatch(item.id.toString()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BiConsumer<PeiPeiResourceApiResponse<Any>, Throwable>{
                        // On success response carries the result and on error e carries the failure.
                        override fun accept(response: PeiPeiResourceApiResponse<Any>?, e: Throwable?) {
                            response?.let{
                                // A response with null data counts as a refusal and shows the
                                // server's message, while any non-null data shows a fixed success
                                // string.
                                if (it.data ==null){
                                    ToastUtil.showToast(mContext,it.message)
                                }else{
                                    ToastUtil.showToast(mContext,"匹配成功")
                                }
                            }
                            // On the error path the stack trace is printed and a fixed failure
                            // toast is shown in place of any server message.
                            e?.let{
                                it.printStackTrace()
                                ToastUtil.showToast(mContext,"无法匹配")

                            }
                        }

                    })

            }
        }
    }

    /**
     * Shared by every holder, and reassigned by each onCreateViewHolder call.
     */
    lateinit var mContext: Context
}
