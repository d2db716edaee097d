/*
 * Fills a network settings panel with live status for wireless, ethernet, mobile data, hotspot and
 * MAC address, and opens the matching config screen when a row is clicked. registerObserve
 * subscribes to the view model's wifi and SIM live data: wifi changes rerun refreshNetState, and
 * SIM changes rebuild the mobile row's carrier label. The ConfigItem fields are null until
 * onViewCreated runs initView, so every write to them goes through ?. and is skipped before then.
 * checkSupport hides the rows whose key is absent from parseNetOption(). Focus handlers push a tip
 * view to popLiveData and clear it again when focus is lost.
 */
package com.solreren.setting.module.net

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.hotspot.HotspotCfg
import com.solreren.setting.module.net.sim.SimCfg
import com.solreren.setting.parseNetOption
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetModule(context: Context, owner: LifecycleOwner) : ModuleView(context, owner) {
    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(view, Observer {
            refreshNetState()
        })
        // simLiveData is nullable, so without it no SIM observer is registered and the mobile row
        // keeps its layout text.
        settingViewModel.simLiveData?.observe(view, Observer {
            it?.let { sd ->
                MainScope().launch {
                    // The subscription lookup runs on the IO dispatcher, and the coroutine waits
                    // for it on the main scope, so the label is set on the main thread.
                    val subInfo = async(Dispatchers.IO) {
                        sd.defaultDataSubscriptionInfo
                    }.await()
                    // Mobile data off gives the close text. With data on, slot 0 or 1 gives that
                    // SIM's label joined to the display name by "_", for example slot 1 with name
                    // N gives the sim2 text + "_N". Any other slot, or no subscription, gives
                    // sim_error.
                    val carrierName: String =
                            if (!sd.enableData) {
                                mContext.getString(R.string.close)
                            } else {
                                async {
                                    when (subInfo?.simSlotIndex) {
                                        0 -> {
                                            mContext.getString(R.string.sim1) + "_" + subInfo?.displayName?.toString()
                                        }
                                        1 -> {
                                            mContext.getString(R.string.sim2) + "_" + subInfo?.displayName?.toString()
                                        }
                                        else -> {
                                            mContext.getString(R.string.sim_error)
                                        }
                                    }
                                }.await()
                            }

                    item_net_mobile?.valueString = carrierName
                }

            }
        })
    }

    private fun refreshNetState() {
        MainScope().launch {
            // The MAC read starts on Default and runs alongside the other reads. It is awaited
            // only at the end, so the MAC row is filled last.
            val wifiMac = async(Dispatchers.Default) { settingViewModel.wifiLiveData.getWifiData()?.wifiMac }
            // Both connection flags use !!, so getWifiData() and its wifiConfig must be non-null
            // whenever this runs, or a NullPointerException is thrown.
            val isWifiConnected = settingViewModel.wifiLiveData.getWifiData()?.wifiConfig?.isWifiConnected()
            if (isWifiConnected!!) {
                item_net_wlan?.valueString =
                        settingViewModel.wifiLiveData.getWifiData()?.wifiConfig?.getWifiSsid()
            } else {
                item_net_wlan?.valueString = resources.getString(R.string.disconnected)
            }
            // ethernet
            val isEthernetConnected =
                    settingViewModel.wifiLiveData.getWifiData()?.wifiConfig?.isEthernetConnected()
            if (isEthernetConnected!!) {
                item_net_ethernet?.valueString = resources.getString(R.string.connected)
            } else {
                item_net_ethernet?.valueString = resources.getString(R.string.disconnected)
            }
            // hotspot
            if (parseNetOption().contains("hotspot")) {
                Log.i("NetModule", "net_hotpoint")
                // A null hotspotEnable counts as closed, because it is compared with == true.
                if (settingViewModel.wifiLiveData.getWifiData()?.hotspotEnable == true) {
                    item_net_hotpoint?.valueString = resources.getString(R.string.open)
                } else {
                    item_net_hotpoint?.valueString = resources.getString(R.string.had_closed)
                }

            }
            item_net_macAddress?.valueString = wifiMac.await()
        }
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        // The view is inflated without a parent, so no layout params come from a container.
        return inflater.inflate(R.layout.net_module_layout, null)
    }

    /**
     * These rows are assigned only in initView. The observers and the coroutine work reach them
     * through ?. because they can run before then.
     */
    private var item_net_macAddress: ConfigItem? = null
    private var item_net_wlan: ConfigItem? = null
    private var item_net_ethernet: ConfigItem? = null
    private var item_net_mobile: ConfigItem? = null
    private var item_net_check: ConfigItem? = null
    private var item_net_hotpoint: ConfigItem? = null
    /**
     * initView must run first so that the rows checkSupport hides already exist when its
     * main-thread steps run.
     */
    override fun onViewCreated(view: View) {
        initView(view)
        checkSupport()
    }

    private fun checkSupport() {
        // parseNetOption() is read on IO. Each visibility change then hops back to Main, because
        // views may only be changed there.
        MainScope().launch(Dispatchers.IO) {
            val parseNetOption = parseNetOption()
            // Rows are only ever hidden here and never set back to visible, so removing an option
            // takes effect, but adding one back needs a new view.
            if (!parseNetOption.contains("wlan")) {
                withContext(Dispatchers.Main) {
                    item_net_wlan?.visibility = View.GONE
                }
            }
            if (!parseNetOption.contains("eth")) {
                withContext(Dispatchers.Main) {
                    item_net_ethernet?.visibility = View.GONE
                }
            }
            if (!parseNetOption.contains("mobile")) {
                withContext(Dispatchers.Main) {
                    item_net_mobile?.visibility = View.GONE
                }
            }
            if (!parseNetOption.contains("netCheck")) {
                withContext(Dispatchers.Main) {
                    item_net_check?.visibility = View.GONE
                }
            }
            if (!parseNetOption.contains("hotspot")) {
                withContext(Dispatchers.Main) {
                    item_net_hotpoint?.visibility = View.GONE
                }
            }
        }

    }

    private fun initView(it: View) {
        // Only a ConfigLinearLayout root is marked active; other root types are left as they are.
        if (it is ConfigLinearLayout) {
            it.active = true
        }
        // The cast is to a non-null ConfigItem, so a missing id or a different view type throws
        // here.
        item_net_macAddress = it.findViewById<View>(R.id.item_net_macAddress) as ConfigItem

        /**无线/有线网络列表**/
        item_net_wlan = it.findViewById<View>(R.id.item_net_wlan) as ConfigItem
        // A click queues the wifi list screen as the current operation and records the clicked
        // row's id as the module item.
        item_net_wlan?.setOnClickAction { v ->
            MainLiveData.instance
                    .setOperation(WifiListCfg(mContext))
            MainLiveData.instance
                    .data.mModuleItemId = v.id
        }
        item_net_ethernet = it.findViewById<View>(R.id.item_net_ethernet) as ConfigItem
        item_net_ethernet?.setOnClickAction { v ->
            MainLiveData.instance
                    .setOperation(EthernetCfg(mContext))
            MainLiveData.instance
                    .data.mModuleItemId = v.id
        }

        /**运营商/SIM**/
        item_net_mobile = it.findViewById<View>(R.id.item_net_mobile) as ConfigItem
        // Inside this lambda, it is the lambda's own argument, which hides the initView parameter,
        // so it.id is the id of the clicked row.
        item_net_mobile?.setOnClickAction {
            MainLiveData.instance
                    .setOperation(SimCfg(mContext))
            MainLiveData.instance
                    .data.mModuleItemId = it.id
        }
        // Gaining focus shows a tip anchored to the row. Losing focus clears the tip with false, 0
        // and two nulls.
        item_net_mobile?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val tipView = inflater.inflate(R.layout.pop_layout, null)
                val guideT = tipView.findViewById<TextView>(R.id.guide_title)
                guideT.text = this.resources.getText(R.string.tip_mobile_net)
                settingViewModel.popLiveData.setPopData(
                        true,
                        1,
                        tipView,
                        v
                )
            } else {
                settingViewModel.popLiveData.setPopData(
                        false,
                        0,
                        null,
                        null
                )
            }
        }

        /**联网检测**/
        item_net_check = it.findViewById<View>(R.id.item_net_check) as ConfigItem
        // The net check row has no click action; it only shows a tip on focus.
        item_net_check?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val tipView = inflater.inflate(R.layout.pop_layout, null)
                val guideT = tipView.findViewById<TextView>(R.id.guide_title)
                guideT.text = this.resources.getText(R.string.tip_net_check)
                settingViewModel.popLiveData.setPopData(
                        true,
                        1,
                        tipView,
                        v
                )
            } else {
                settingViewModel.popLiveData.setPopData(
                        false,
                        0,
                        null,
                        null
                )
            }
        }
        // Hotspot works like the other rows: a click opens HotspotCfg and records the row id.
        item_net_hotpoint = it.findViewById<View>(R.id.item_net_hotpoint) as ConfigItem
        item_net_hotpoint?.setOnClickAction { v ->
            MainLiveData.instance
                    .setOperation(HotspotCfg(mContext))
            MainLiveData.instance
                    .data.mModuleItemId = v.id
        }
        item_net_hotpoint?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val tipView = inflater.inflate(R.layout.pop_layout, null)
                val guideT = tipView.findViewById<TextView>(R.id.guide_title)
                // The tip text is chosen while the row has focus. If the options contain mobile,
                // the SIM tip is used. Otherwise, a Build.DEVICE containing the model string
                // checked here gets the wifi tip, and every other device gets the plain hotspot
                // tip.
                guideT.text = v.resources.getText(
                        if (parseNetOption().contains("mobile")) {
                            R.string.tip_hotspot_sim
                        } else {
                            if (Build.DEVICE.contains("H760")) {
                                R.string.tip_hotspot_wifi
                            } else {
                                R.string.tip_hotspot
                            }
                        }
                )
                settingViewModel.popLiveData.setPopData(
                        true,
                        1,
                        tipView,
                        v
                )
            } else {
                settingViewModel.popLiveData.setPopData(
                        false,
                        0,
                        null,
                        null
                )
            }
        }
    }
}
