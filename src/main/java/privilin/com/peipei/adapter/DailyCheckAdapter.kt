/*
 * Binds one check-in day per row, showing its point reward and name and marking days already
 * checked. A click on the item flagged as today switches its background, shows the check mark and
 * reports the day's points to the listener set through `setListener`. Only the view is changed on
 * click; `Day.is_checked` is not updated here, so the next bind draws whatever the model holds.
 */
package privilin.com.peipei.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.bonus.Day
import privilin.com.peipei.utils.CustomView.OnDailyBounsGet

class DailyCheckAdapter : ItemViewBinder<Day, DailyCheckAdapter.ViewHolder>() {
    lateinit var mContext: Context
    /**
     * Must be set through `setListener` before today's item is clicked; as a lateinit it throws if
     * read unassigned.
     */
    lateinit var mListener: OnDailyBounsGet

    fun setListener(listener: OnDailyBounsGet) {
        this.mListener = listener
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Day) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        mContext = parent.context
        return ViewHolder(inflater.inflate(R.layout.item_checkin, parent, false))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: Day) {
            // The point value is inserted into the `add_population` format string.
            itemView.findViewById<TextView>(R.id.tv_count).text = String.format(mContext.getString(R.string.add_population), data.point)
            itemView.findViewById<TextView>(R.id.tv_day).text = data.name
            // Checked days drop the outlined background and show both the check and highlight
            // images; unchecked days restore the outline and hide both, so recycled rows carry no
            // leftover state.
            if (data.is_checked) {
                itemView.findViewById<ConstraintLayout>(R.id.csl_bg).background = null
                itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_new_bg).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.csl_bg).background = mContext.getDrawable(R.drawable.shape_100white_rectangle_stroke)
                itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.iv_new_bg).visibility = View.INVISIBLE
            }
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Clicks on any day other than today do nothing.
                    if (data.is_today && mListener != null) {
                        // Unlike the checked state drawn at bind, this shows the dark background
                        // but not `iv_new_bg`.
                        itemView.findViewById<ConstraintLayout>(R.id.csl_bg).background = mContext.getDrawable(R.drawable.shape_daily_bouns_black_background)
                        itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                        mListener.onDailyBounsGet(data.point)
                    }
                }
            })
        }
    }
}
