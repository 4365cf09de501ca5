/*
 * Acts on the item picked in the video player's comment options dialog. Index 0 copies the comment
 * text to the clipboard, index 2 opens the abuse report screen, and any other index deletes the
 * comment on the server. After a successful delete, the entry is removed from the activity's item
 * list and adapter, and the total count shown drops once per removed entry.
 */
package privilin.com.peipei.ui.video

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import privilin.com.peipei.R
import privilin.com.peipei.model.comment.Data
import privilin.com.peipei.network.Network
import privilin.com.peipei.ui.report.AbuseTypeActivity

class CommentOptionsClickListener(private val activity: NewAliVideoPlaerActivity, private val content: String, private val id: String, private val position: Int): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {

        if(which==0){
            val clipboard=activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The label only describes the clip; the comment text is what gets pasted.
            clipboard.primaryClip=ClipData.newPlainText("Label",content)
        }else if(which==2){

            val intent= Intent(activity, AbuseTypeActivity::class.java)
            // These extras tell the report screen that it targets a comment, and which one.
            intent.putExtra("ABUSE_FOR_WHAT","comment")
            intent.putExtra("ABUSE_FOR_WHAT_ID",id)
            activity.startActivity(intent)
        }else{

            // The request runs on the io scheduler, and the result is handled on the main thread
            // because the list, adapter and views are touched there.
            Network.getPeipeiAuthApi().deleteComment(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({response,e->
                    if(response != null){
                        if(activity.item[position] is Data && position < activity.item.size){

                            activity.item.removeAt(position)
                            activity.mAdapter.notifyItemRemoved(position)
                            activity.currentTotal-=1
                            activity.findViewById<TextView>(R.id.tv_total).text = "全部评论(${activity.currentTotal})"

                            // Also remove the following non-comment entries until the next comment
                            for (i in position until activity.item.size) {
                                // Each removal shifts the list left, so the same position is
                                // checked on every pass. For example, with [Data A, reply, reply,
                                // Data B] and position 0, both replies go and the loop stops at B,
                                // so the total drops by three.
                                if(activity.item[position] is Data) break
                                activity.item.removeAt(position)
                                activity.mAdapter.notifyItemRemoved(position)
                                activity.currentTotal-=1
                                activity.findViewById<TextView>(R.id.tv_total).text = "全部评论(${activity.currentTotal})"
                            }
                        }else{
                            activity.item.removeAt(position)
                            activity.mAdapter.notifyItemRemoved(position)
                            activity.currentTotal-=1
                            activity.findViewById<TextView>(R.id.tv_total).text = "全部评论(${activity.currentTotal})"
                        }
                    }
                    e?.printStackTrace()
                })
        }
    }
}
