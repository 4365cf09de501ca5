/*
 * Shows a footer row whose label switches between loading more comments and collapsing them, based
 * on two flags on LoadMoreBean. On a click, the label is checked first. If it lacks the collapse
 * text, the item is marked clicked and onLoadMore receives the holder, position, item.commentId
 * and the item. If it contains that text, onRemove receives item.data parsed as a length, and
 * loadFinish is cleared. ViewHolder.setData turns the flags back into label text, and both
 * callbacks must be assigned before any click.
 */
package privilin.com.peipei.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import privilin.com.peipei.R
import privilin.com.peipei.model.LoadMoreBean

class LoadMoreAdapter : ItemViewBinder<LoadMoreBean, LoadMoreAdapter.ViewHolder>() {

    /**
     * This is set when a holder is created, and setData's string formatting reads it.
     */
    lateinit var mContext:Context

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_comment_footer, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LoadMoreBean) {
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // 文本含有"收起"时表示已展开，点击则收起；否则加载更多
                if (onLoadMoreInterface != null) {
                    val tv = holder.itemView.findViewById<TextView>(R.id.tv_count)
                        if (tv.text.toString().contains("收起")) {
                        }else {
                            item.hasClicked = true
                            // The early return stops the collapse branch below from also running
                            // on the same click.
                            onLoadMoreInterface.onLoadMore(holder,holder.adapterPosition,item.commentId,item)
                            holder.setData(item)
                            return
                        }
                }

                if (onRemoveCallback != null){
                    val tv = holder.itemView.findViewById<TextView>(R.id.tv_count)
                    if (tv.text.toString().contains("收起") ) {
                        // item.data must hold an integer string, or parseInt throws
                        // NumberFormatException.
                        onRemoveCallback.onRemove(holder,holder.adapterPosition, Integer.parseInt(item.data),item)
                        item.loadFinish = false
                        holder.setData(item)
                    }
                }

            }
        })
        holder.setData(item)//进行UI改变
    }

    /**
     * 加载更多按钮的回调函数
     */
    interface onLoadMore{
        fun onLoadMore(holder: ViewHolder,
                       position:Int,
                       commentId:String,item:LoadMoreBean)
    }

    interface onRemoveListener{
        fun onRemove(holder: ViewHolder, position:Int, length:Int,item:LoadMoreBean)
    }

    lateinit  var onLoadMoreInterface: onLoadMore
    lateinit var onRemoveCallback: onRemoveListener

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * loadFinish takes priority over hasClicked, so when both are true the collapse label is
         * shown. When neither is true, the label is the load_more_comment string formatted with
         * item.data.
         */
        fun setData(item:LoadMoreBean){
            if (item.loadFinish) {
                itemView.findViewById<TextView>(R.id.tv_count).setText("── 收起")
            }else if (item.hasClicked) {
                Log.e("EEEEE","----hasClicked--")
                itemView.findViewById<TextView>(R.id.tv_count).setText("── 查看更多评论")
            }
            else{
                Log.e("EEEEE", "------")
                itemView.findViewById<TextView>(R.id.tv_count).setText(String.format(mContext.getString(R.string.load_more_comment),item.data))
            }
        }
        fun changeData(){

        }

        fun changeState(){

        }
    }
}
