/*
 * Binds each string of datas to a ConfigItem row and passes row clicks, by position, to the
 * listener set through setOnItemClickListener.
 */
package com.solreren.setting.module.system

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class TimeZoneAdapter(var context: Context, var datas: ArrayList<String>) :
    RecyclerView.Adapter<TimeZoneAdapter.MyViewHolder>() {
    private var onItemClick : ((position: Int) -> Unit)? = null

    fun setOnItemClickListener(l: (position: Int) -> Unit) {
        this.onItemClick = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated without a parent, so RecyclerView supplies default layout params for the row
        // root.
        val view = View.inflate(context, R.layout.system_timezone_item, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.item.mTitleString = datas.get(position)
        holder.item.icon = null
        // The lambda captures the position from this bind; if no listener was set, clicks do
        // nothing.
        holder.item.setOnClickAction {
            onItemClick?.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Ids equal positions, matching setHasStableIds(true) in TimeCfg.
     */
    override fun getItemId(position: Int): Long {
       return position.toLong()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item: ConfigItem = itemView.findViewById<View>(R.id.item_time_zone) as ConfigItem
    }
}
