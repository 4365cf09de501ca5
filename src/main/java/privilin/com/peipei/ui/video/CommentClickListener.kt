/*
 * Posts the text in the hosting activity's comment box as a top-level comment or a reply, then
 * inserts the returned comment into the activity's list. It reads and updates the activity's
 * et_context, comment, commentId, replyUserId, currentPosition, item, mAdapter and currentTotal.
 * Requests run on the io scheduler, and results are handled on the main thread for as long as
 * bindLifeCycle keeps the activity bound.
 */
package privilin.com.peipei.ui.video

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.aliyun.common.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privilin.com.peipei.R
import privilin.com.peipei.base.bindLifeCycle
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil
import privilin.com.peipei.utils.hideSoftInput

class CommentClickListener(private val activity: NewAliVideoPlaerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Holds the ids of users mentioned through atwatcher. It stays empty when no one is
        // mentioned and is still sent.
        var list = ArrayList<String>()
        if (activity.atwatcher.callUsers != null && activity.atwatcher.callUsers.size > 0) {
            activity.comment = activity.et_context!!.text.toString();
            for (i in 0 until activity.atwatcher.callUsers.size) {
                Log.e("EEEEEE", "---size-----");
                list.add(activity.atwatcher.callUsers[i].userId.toInt().toString())
            }
        } else {
            activity.comment = activity.et_context!!.text.toString()
        }
        // A null or empty commentId selects the top-level endpoint. Any other value means the text
        // replies to an existing comment.
        if (TextUtils.isEmpty(activity.commentId)) {//调用顶层评论接口
            Network.getPeipeiAuthApi().postComment(activity.mVidId, activity.comment, activity.commentId, activity.replyUserId, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(activity)
                .subscribe { t1, t2 ->
                    if (t1 != null) {
                        // On success the box is cleared, the new comment goes to index 0, and the
                        // total goes up by one: 12 becomes 全部评论(13).
                        activity.et_context!!.setText("")
                        activity.item.add(0, t1.data)
                        activity.mAdapter.notifyItemInserted(0)
                        hideSoftInput(activity)
                        activity.currentTotal += 1
                        activity.findViewById<TextView>(R.id.tv_total).text = "全部评论(" + activity.currentTotal + ")"
                    }
                    // On failure the parsed error message is toasted, and the list and total stay
                    // unchanged.
                    if (t2 != null) {
                        ToastUtil.showToast(activity, HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                        t2.printStackTrace()
                    }
                }
        } else {//调用子评论接口
            Network.getPeipeiAuthApi()
                .postSubComment(activity.mVidId, activity.comment, activity.commentId, activity.replyUserId, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifeCycle(activity)
                .subscribe { t1, t2 ->
                    if (t1 != null) {
                        activity.et_context!!.setText("")
                        // The reply goes just below the comment being answered: with
                        // currentPosition 3 it lands at index 4, and later items shift down.
                        activity.item.add(activity.currentPosition + 1, t1.data)
                        activity.mAdapter.notifyItemInserted(activity.currentPosition + 1)
                        hideSoftInput(activity)
                        activity.currentTotal += 1
                        activity.findViewById<TextView>(R.id.tv_total).text = "全部评论(" + activity.currentTotal + ")"
                    }
                    if (t2 != null) {
                        ToastUtil.showToast(activity, HttpExceptionMessageBodyUtil.getErrorMessage(t2))
                        t2.printStackTrace()
                    }
                }
        }
    }
}
