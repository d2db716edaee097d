/*
 * Renders a RecyclerView list of WifiListItem rows and picks a layout for each row from the item's
 * itemType: Wi-Fi switch, refresh, divider, access point, add network, or empty notice.
 * onCreateViewHolder inflates the row and onBindViewHolder fills it from the item at that
 * position. Every user action goes into one callback set by setOnItemClickListener, which receives
 * the position, the view type, the switch state, and whether DPAD right was pressed. The list is
 * read on every call, so it must be non-null and every item must carry an itemType.
 */
package com.solreren.setting.module.net

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

/**
 * context is used only for inflating layouts and looking up strings. list is held by reference, so
 * changes to it appear once the adapter is notified.
 */
class WifiAdapter @JvmOverloads constructor(
        private var context: Context?,
        private var list: List<WifiListItem>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One callback serves all rows. isChecked carries meaning only for the switch row, and
     * isRightArrow only for DPAD right presses. The callback stays null until
     * setOnItemClickListener is called, and until then clicks do nothing.
     */
    private var onItemClick: ((pos: Int, viewType: Int, isChecked: Boolean, isRightArrow: Boolean) -> Unit)? = null

    /**
     * Bucket count passed to WifiManager.calculateSignalLevel, so the computed level falls in
     * 0..3.
     */
    private val SIGNAL_LEVELS = 4

    init {
        // Stable IDs come from getItemId, which returns the position itself. An ID therefore
        // identifies a slot in the list, not a particular network.
        setHasStableIds(true)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // wifi开关
            WifiListItem.ITEM_ENABLE -> {
                return EnableViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.enable, parent, false))
            }
            // 刷新
            WifiListItem.ITEM_REFRESH -> {
                return RefreshViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.refresh, parent, false))
            }
            // 分割线
            WifiListItem.ITEM_LINE -> {
                return LineViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.line, parent, false))
            }
            // ap
            WifiListItem.ITEM_ACCESS_POINT -> {
                return AccessPointViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.wifi_item, parent, false))
            }
            // 添加网络
            WifiListItem.ITEM_ADD_NETWORK -> {
                return AddNetworkViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.wifi_add_network, parent, false))
            }
            // 空列表
            WifiListItem.ITEM_EMPTY_VIEW -> {
                return EmptyViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.empty_layout, parent, false))
            }
            else -> {
                // An itemType outside the six handled constants fails here, when the row would be
                // inflated.
                throw Exception("not support viewType")


            }
        }


    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder created for that type.
     * Divider and add-network rows get no binding apart from the listeners further down.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            WifiListItem.ITEM_ACCESS_POINT -> {
                // list is force-unwrapped, so binding requires a non-null list with an entry at
                // this position.
                val wifiListItem = list!!.get(position)
                val accessPoint = wifiListItem?.accessPoint
                (holder as AccessPointViewHolder).run {
                    accessPoint?.let { ap ->
                        ssid?.setText(ap.ssid)
                        summary?.setText(ap.getSettingsSummary())

                        // 0表示无密码
                        if (ap.security == 0) {
                            security?.visibility = View.GONE
                        } else {
                            security?.visibility = View.VISIBLE
                            security?.setImageResource(R.drawable.icon_wifi_security)
                        }

                        // This runs after the security branch, so an active connected network
                        // shows the connected icon in place of the lock, open networks too.
                        if (ap.isActive && ap.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                            security?.visibility = View.VISIBLE
                            security?.setImageResource(R.drawable.icon_wifi_connected)
                        }
                        // An rssi of Int.MAX_VALUE counts as having no reading, and the signal
                        // icon level is then set to -1 instead of a bucket.
                        if (ap.rssi != Int.MAX_VALUE
                        ) {

                            // On API 27 (O_MR1) the level is computed here from rssi into
                            // SIGNAL_LEVELS buckets. On every other version the access point's own
                            // level is used.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                                signal?.setImageLevel(WifiManager.calculateSignalLevel(ap.rssi, SIGNAL_LEVELS));
                            } else {
                                signal?.setImageLevel(ap.level)
                            }
                            signal?.setImageResource(R.drawable.icon_wifi_signal)
                        } else {
                            signal?.setImageLevel(-1)
                        }

                        // While the network is connecting, authenticating or obtaining an address,
                        // the arrow is hidden. Otherwise it is shown only for saved networks.
                        if (ap.detailedState == NetworkInfo.DetailedState.CONNECTING ||
                                ap.detailedState == NetworkInfo.DetailedState.AUTHENTICATING ||
                                ap.detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR
                        ) {
                            arrow?.visibility = View.GONE
                        } else if (ap.isSaved) {
                            arrow?.visibility = View.VISIBLE
                        } else {
                            arrow?.visibility = View.GONE
                        }
                    }
                }
            }
            WifiListItem.ITEM_EMPTY_VIEW -> {
                val wifiListItem = list!!.get(position)
                (holder as EmptyViewHolder).run {
                    // The empty row's message depends on whether the item reports an Ethernet
                    // connection.
                    text?.setText(context?.getString(
                            if (wifiListItem.isEthernetConnected)
                                R.string.wifi_list_empty_isEthernetConnected
                            else R.string.wifi_list_empty))
                }
            }
            WifiListItem.ITEM_REFRESH -> {
                // The refresh row's root view is cast to ConfigItem and given a click action that
                // reports through the shared callback. Its refresh child is found by id, and
                // isRefresh is reset to false on each bind.
                holder.itemView.run {
                    (this as ConfigItem).setOnClickAction {
                        onItemClick?.let { f -> f(position, getItemViewType(position), false, false) }
                    }
                    findViewById<ConfigItem>(R.id.refresh).isRefresh = false
                }

            }
            WifiListItem.ITEM_ENABLE -> {
                val wifiListItem = list?.get(position)
                val wifiState = wifiListItem?.wifiState
                Log.d("WifiAdapter", "onBindViewHolder wifiState:" + wifiState)

                (holder as EnableViewHolder).run {
                    // The switch shows as on while Wi-Fi is enabling or enabled. During enabling
                    // or disabling only disableTime is set. In a settled state (disabled or
                    // enabled) the toggle handler is attached, which reports the new isChecked
                    // value and sets disableTime again. A null or other state changes nothing else
                    // here.
                    switchBar?.checked = (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED)
                    if (wifiState != null && (wifiState == WifiManager.WIFI_STATE_ENABLING
                                    || wifiState == WifiManager.WIFI_STATE_DISABLING)) {
                        switchBar?.disableTime = 3000
                    } else if (wifiState != null && (wifiState == WifiManager.WIFI_STATE_DISABLED
                                    || wifiState == WifiManager.WIFI_STATE_ENABLED)) {
                        switchBar?.toggleChanged = { switch, isChecked ->
                            onItemClick?.let { f -> f(position, getItemViewType(position), isChecked, false) }
                            switchBar?.disableTime = 3000
                        }
                    }

                }
            }


        }

        // 开关以外的条目响应点击和右键
        if (getItemViewType(position) != WifiListItem.ITEM_ENABLE) {
            // position is captured when the row is bound, so both listeners report the position
            // the row had at that bind.
            holder.itemView.setOnClickListener {
                onItemClick?.let { f -> f(position, getItemViewType(position), false, false) }

            }
            // DPAD right reports once, on key down, with the right-arrow flag set and consumes
            // the key; every other key is passed on.
            holder.itemView.setOnKeyListener { v, keycode, event ->
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        onItemClick?.let { f -> f(position, getItemViewType(position), false, true) }
                    }
                    true
                } else {
                    false
                }

            }

        }
    }


    override fun getItemCount(): Int {
        // Throws if the list is null. An empty list shows no rows at all, so the empty notice
        // appears only when the list holds an ITEM_EMPTY_VIEW item.
        return list!!.size
    }


    override fun getItemViewType(position: Int): Int {
        // Both the list and the item's itemType are force-unwrapped, so a null itemType fails here
        // before any view is created.
        return list!![position].itemType!!
    }

    fun setOnItemClickListener(onItemClick: ((pos: Int, viewType: Int, isChecked: Boolean, isRightArrow: Boolean) -> Unit)) {
        this.onItemClick = onItemClick
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up the five row views once, when the holder is created. Each cast throws if the
     * inflated layout lacks that id.
     */
    class AccessPointViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ssid: TextView? = null
        var summary: TextView? = null
        var security: ImageView? = null
        var signal: ImageView? = null
        var arrow: ImageView? = null

        init {
            ssid = view.findViewById<View>(R.id.wifi_ssid) as TextView
            summary = view.findViewById<View>(R.id.wifi_summary) as TextView
            security = view.findViewById<View>(R.id.wifi_security) as ImageView
            signal = view.findViewById<View>(R.id.wifi_signal) as ImageView
            arrow = view.findViewById<View>(R.id.wifi_arrow) as ImageView
        }
    }

    class RefreshViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var refreshView: ConfigItem? = null

        init {
            refreshView = view.findViewById<View>(R.id.refresh) as ConfigItem
        }
    }

    class EnableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var switchBar: ConfigItem? = null

        init {
            switchBar = view.findViewById<View>(R.id.enable) as ConfigItem
        }
    }

    class AddNetworkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView? = null
        var text: TextView? = null

        init {
            // The empty-state views are found by ids from skin.support.R rather than the app's own
            // R class.
            icon = view.findViewById<View>(skin.support.R.id.icon) as ImageView
            text = view.findViewById<View>(skin.support.R.id.text) as TextView
        }
    }


}
