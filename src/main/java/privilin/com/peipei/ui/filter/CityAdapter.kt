/*
 * Binds City items into rows of a multitype list. onCreateViewHolder inflates a row and records
 * the parent's context. Each ViewHolder shows the city name, and a tap passes the name and id to
 * that context, cast to CityChooseActivity.
 */
package privilin.com.peipei.ui.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.ItemViewBinder

import privilin.com.peipei.R
import privilin.com.peipei.model.city.City

class CityAdapter : ItemViewBinder<City, CityAdapter.ViewHolder>(){
    lateinit var mContext: Context



    override fun onBindViewHolder(holder: ViewHolder, item: City) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
                    // Every new holder overwrites this field, and the click handlers read it only
                    // when a row is tapped.
                    mContext=parent.context

        val v=inflater.inflate(R.layout.item_city,parent,false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {
        fun setData(city: City) {
            itemView.findViewById<TextView>(R.id.tv_name).text=city.name
            // Set again on every bind, so a recycled row reports the city it currently shows.
            itemView.setOnClickListener {
                (mContext as CityChooseActivity).onLocationClicked(city.name,city.id)
            }

        }
    }

}
