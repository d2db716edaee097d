/*
 * Shows the Wi-Fi settings list on a TV recycler view and keeps it in step with the view model's
 * Wi-Fi live data. onViewCreated builds the fixed header rows and the adapter. onCreate starts a
 * scan and onDestroy stops it. registerObserve routes each state or list change to
 * updateWifiState, which rebuilds the shared wifiItemList and notifies the adapter. Row clicks
 * toggle Wi-Fi, rescan, connect, or hand a selected access point to another screen through
 * MainLiveData.
 */
package com.solreren.setting.module.net

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.wifi.AccessPoint
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.x.R
import com.owen.tvrecyclerview.widget.ListLayoutManager
import com.owen.tvrecyclerview.widget.TvRecyclerView

class WifiListCfg(context: Context) : ModuleView(context) {

    /**
     * Fixed rows are built once in onViewCreated and re-added by reference on each rebuild; only
     * their state fields change between rebuilds.
     */
    private var enableItem: WifiListItem? = null
    private var refreshItem: WifiListItem? = null
    private var lineItem: WifiListItem? = null
    private var addNetworkItem: WifiListItem? = null
    private var emptyItem: WifiListItem? = null

    /**
     * Each rebuild clears and refills this list in place and then notifies the adapter.
     */
    private var wifiItemList: MutableList<WifiListItem>? = null

    private var recyclerView: TvRecyclerView? = null
    private var wifiAdapter: WifiAdapter? = null

    /**
     * Set when Wi-Fi is switched on while the hotspot is on. While it is set, DISABLED and
     * ENABLING updates are ignored, and the next other state clears it.
     */
    private var mWifiApIsOpen: Boolean = false


    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.wifi_list_cfg, null)
    }

    override fun registerObserve(owner: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(owner, Observer<WifiData> {
            when (it?.wifiChangeType) {
                // A state change and a list change both go through the same full rebuild.
                WifiData.WIFI_CHANGE_STATE, WifiData.WIFI_CHANGE_LIST -> {
                    updateWifiState(it!!.wifiState)
                }
                WifiData.WIFI_CHANGE_CONNECTED -> {
                    requestConnectedFocus(it!!.connectInfo)
                }
            }
        })
    }

    override fun onCreate() {
        settingViewModel.wifiLiveData.scanWifi()
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        settingViewModel.wifiLiveData.stopScan()
    }

    /**
     * Moves the selection at most once per request. The flag in wifiData is cleared only when this
     * view is visible, so a hidden view leaves the request pending for a later connecting or
     * connected update.
     */
    private fun requestConnectedFocus(info: NetworkInfo?) {
        Log.d("WifiListCfg", "requestConnectedFocus detailedState:${info?.detailedState}")
        if (
            info?.detailedState == NetworkInfo.DetailedState.CONNECTING ||
            info?.detailedState == NetworkInfo.DetailedState.AUTHENTICATING ||
            info?.detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
            info?.detailedState == NetworkInfo.DetailedState.CONNECTED
        ) {
            if(settingViewModel.wifiLiveData.wifiData.requestConnectingFocus) {
                Log.d(
                    "WifiListCfg",
                    "requestConnectingFocus 3-------------------->>>>>>>>>>>>>>>>>>>"
                )
                if (view.visibility == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                        // Index 3 is the first access point row, after the enable, refresh and
                        // line rows laid out by refreshWifiGroup. The selection is moved only
                        // below O_MR1.
                        recyclerView?.setSelection(3)
                    }
                    settingViewModel.wifiLiveData.wifiData.requestConnectingFocus = false
                }
            }
        }
    }

    /**
     * Steps run in this order: ethernet check, recording the state on the enable row, the hotspot
     * guard, then the list for that state. For WIFI_STATE_ENABLING or any unmatched state, only
     * row 0 is redrawn.
     */
    private fun updateWifiState(state: Int) {
        Log.i("WifiListCfg", "updateWifiState===$state")
        val wifiEthernetConnected = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.isEthernetConnected!!
        // With ethernet connected, the list shrinks to the single empty row flagged for ethernet,
        // and the Wi-Fi state is not applied to the enable row.
        if (wifiEthernetConnected) {
            wifiItemList?.clear()
            emptyItem?.isEthernetConnected = true
            wifiItemList?.add(emptyItem!!)
            wifiAdapter?.notifyDataSetChanged()
            return
        }
        enableItem?.wifiState = state
        // Example: the user turns Wi-Fi on while the hotspot is on. A DISABLED update then returns
        // here with enableItem.wifiState already set but row 0 not redrawn. A later ENABLED update
        // clears the flag and rebuilds the list.
        if (mWifiApIsOpen) {
            if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_ENABLING) {
                return
            }
        }
        mWifiApIsOpen = false
        wifiAdapter?.notifyItemChanged(0)
        when (state) {
            // When Wi-Fi is off, the list holds the enable row, the line and the empty row, with
            // its ethernet flag cleared.
            WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED -> {
                wifiItemList?.clear()
                wifiItemList?.add(enableItem!!)
                wifiItemList?.add(lineItem!!)
                emptyItem?.isEthernetConnected = false
                wifiItemList?.add(emptyItem!!)
                wifiAdapter?.notifyDataSetChanged()
            }

            WifiManager.WIFI_STATE_ENABLED -> {
                val wifiData = settingViewModel.wifiLiveData.wifiData
                refreshWifiGroup(wifiData!!.wifiList)
            }
        }
    }

    /**
     * Rows are laid out as enable, refresh, line, one row per access point in the given order,
     * then add-network last. A null list gives just the four fixed rows.
     */
    private fun refreshWifiGroup(wifiList: List<AccessPoint>?) {
        wifiItemList?.clear()
        wifiItemList?.add(enableItem!!)
        wifiItemList?.add(refreshItem!!)
        wifiItemList?.add(lineItem!!)
        Log.d("WifiListCfg", "refresh wifi list:${wifiList?.size}")
        wifiList?.forEach { accessPoint ->
            val wifiListItem = WifiListItem(WifiListItem.ITEM_ACCESS_POINT, accessPoint)
            wifiItemList?.add(wifiListItem)
        }
        wifiItemList?.add(addNetworkItem!!)
        wifiAdapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(root: View) {
        val textTitle = root.findViewById<TextView>(R.id.third_item_title)
        textTitle.text = resources.getString(R.string.wlan_title)
        recyclerView = root.findViewById(R.id.wifi_list)
        enableItem = WifiListItem(WifiListItem.ITEM_ENABLE, null)
        refreshItem = WifiListItem(WifiListItem.ITEM_REFRESH, null)
        lineItem = WifiListItem(WifiListItem.ITEM_LINE, null)
        addNetworkItem = WifiListItem(WifiListItem.ITEM_ADD_NETWORK, null)
        emptyItem = WifiListItem(WifiListItem.ITEM_EMPTY_VIEW, null)
        wifiItemList = mutableListOf()
        // The list starts with three header rows; the empty and add-network rows appear only after
        // a state update.
        wifiItemList?.add(enableItem!!)
        wifiItemList?.add(refreshItem!!)
        wifiItemList?.add(lineItem!!)
        wifiAdapter = WifiAdapter(mContext, wifiItemList)
        (recyclerView?.layoutManager as ListLayoutManager).isItemPrefetchEnabled = false
        wifiAdapter?.setHasStableIds(true)
        recyclerView?.itemAnimator = null
        recyclerView?.adapter = wifiAdapter
        var margin = resources.getDimension(R.dimen.thirdly_item_height).toInt()
        recyclerView?.setSelectedItemOffset(margin, margin)
        recyclerView?.setSpacingWithMargins(2, 0)
        recyclerView?.requestFocus()
        val isWifiEnable =
            Settings.Global.getInt(mContext.contentResolver, Settings.Global.WIFI_ON, 0)
        // Only raises the flag to true when the system setting reads 1; a 0 leaves wifiEnable as
        // it is.
        if (isWifiEnable == 1) {
            if (!settingViewModel.wifiLiveData.wifiData.wifiEnable) {
                settingViewModel.wifiLiveData.wifiData.wifiEnable = true
            }
        }
        wifiAdapter?.setOnItemClickListener { position, type, enable, connectNow ->
            when (type) {
                WifiListItem.ITEM_ENABLE -> {
                    if (enable) {
                        // Flags an enable made while the hotspot is on, so updateWifiState skips
                        // the interim DISABLED and ENABLING updates.
                        if (settingViewModel.wifiLiveData.wifiData.hotspotEnable) {
                            mWifiApIsOpen = true
                        }
                    }
                    settingViewModel.wifiLiveData.wifiData.wifiEnable = enable
                }
                WifiListItem.ITEM_REFRESH -> {
                    settingViewModel.wifiLiveData.scanWifi()
                }
                WifiListItem.ITEM_ACCESS_POINT -> {
                    // Branch order matters. Secured, unsaved networks go to the password screen
                    // before the connected check. Saved networks connect at once with their
                    // config, unless connectNow opens the info screen. Open networks connect only
                    // when they are unsaved and inactive.
                    val accessPoint = wifiItemList?.get(position)?.accessPoint
                    if (accessPoint?.security != 0 && !accessPoint?.isSaved!!) {
                        // 临时存储AccessPoint
                        onPasswordClick(accessPoint)
                    } else if (accessPoint!!.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        onConnectedClick(accessPoint)
                    } else if (accessPoint.isSaved) {
                        if (connectNow) {
                            onConnectedClick(accessPoint)
                        } else {
                            settingViewModel.wifiLiveData.connect(accessPoint.config!!)
                        }
                    } else if (accessPoint.security == 0) {
                        // open network that is neither saved nor active: create a config and connect
                        if (accessPoint.networkId == -1 && !accessPoint.isActive) {
                            // The generated config is what onOpenNetworkClick passes to connect.
                            accessPoint.generateOpenNetworkConfig()
                            onOpenNetworkClick(accessPoint)
                        }
                    }
                }
                WifiListItem.ITEM_ADD_NETWORK -> {
                    // Clears the selected access point so the SSID edit screen starts with none
                    // selected.
                    settingViewModel.wifiLiveData.changeSelectAccessPoint(null)
                    MainLiveData.instance.setOperation(WifiSsidEdit(mContext))
                }
                else -> {

                }
            }
        }
    }

    private fun onConnectedClick(accessPoint: AccessPoint?) {
        // Clicks are dropped whenever JgUtils.isFastClick(500) returns true.
        if (JgUtils.isFastClick(500)) {
            return
        }
        settingViewModel.wifiLiveData.changeSelectAccessPoint(accessPoint)
        MainLiveData.instance.setOperation(WifiInfoCfg(mContext))
    }

    private fun onSaveClick(accessPoint: AccessPoint?) {
        settingViewModel.wifiLiveData.changeSelectAccessPoint(accessPoint)
        MainLiveData.instance.setOperation(WifiInfoCfg(mContext))
    }

    private fun onPasswordClick(accessPoint: AccessPoint?) {
        settingViewModel.wifiLiveData.changeSelectAccessPoint(accessPoint)
        MainLiveData.instance.setOperation(WifiConnectCfg(mContext))
    }

    /**
     * Selects the access point and connects with its config directly, without opening another
     * screen.
     */
    private fun onOpenNetworkClick(accessPoint: AccessPoint?) {
        settingViewModel.wifiLiveData.changeSelectAccessPoint(accessPoint)
        settingViewModel.wifiLiveData.connect(accessPoint?.config!!)
    }

}
