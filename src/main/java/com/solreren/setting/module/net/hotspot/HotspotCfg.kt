/*
 * Shows and edits portable hotspot settings: an on/off toggle, the hotspot name, the password and
 * the connected-device count. Below Android O the toggle drives WifiAPUtil with the stored name,
 * password and security type; from O onward it uses WifiAPUtilAndroid80. The row values are
 * refilled from wifiLiveData each time it emits. A broadcast receiver registered in onViewCreated
 * and unregistered in onDestroy tracks hotspot state and client changes, so those two calls must
 * stay paired. Name and password rows open their own editing screens only while the hotspot is
 * off.
 */
package com.solreren.setting.module.net.hotspot

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.solreren.android80library.WifiAPUtilAndroid80
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class HotspotCfg(context: Context) : ModuleView(context) {

    private var item_net_hotspot_enable: ConfigItem? = null
    private var item_net_hotspot_name: ConfigItem? = null
    private var item_net_hotspot_pwd: ConfigItem? = null
    private var item_net_hotspot_devices: ConfigItem? = null
    /**
     * Set when the hotspot is switched on while Wi-Fi is enabled. refresh uses it to keep the
     * toggle from being reset by live-data updates that still report the hotspot as off.
     */
    private var mWifiIsOpen: Boolean = false
    var mConnectCount = "0"
    private var wifiStateReceiver: WifiStateBroadcastReceiver? = null
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.hotspot_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(
                view, Observer { t ->
            refresh()
        })
    }

    override fun onViewCreated(root: View) {
        WifiAPUtil.getInstance(mContext)
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED")
        wifiStateReceiver = WifiStateBroadcastReceiver()
        // Registered against mContext, so onDestroy must unregister this same receiver instance.
        mContext.registerReceiver(wifiStateReceiver, intentFilter)
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = resources.getString(R.string.hotspot)
        item_net_hotspot_enable = view.findViewById<View>(R.id.item_net_hotspot_enable) as ConfigItem
        item_net_hotspot_name = view.findViewById<View>(R.id.item_net_hotspot_name) as ConfigItem
        item_net_hotspot_pwd = view.findViewById<View>(R.id.item_net_hotspot_pwd) as ConfigItem
        item_net_hotspot_devices = view.findViewById<View>(R.id.item_net_hotspot_devices) as ConfigItem
        //设置热点开关状态
        item_net_hotspot_enable?.checked = settingViewModel.wifiLiveData.getWifiData().hotspotEnable
        //热点开关切换
        item_net_hotspot_enable?.setOnToggleChanged { toggleButton, checked ->
            item_net_hotspot_name?.isFocusable = false
            item_net_hotspot_name?.isEnabled
            item_net_hotspot_pwd?.isFocusable = false
            item_net_hotspot_pwd?.isEnabled
            if (checked) {
                if (settingViewModel.wifiLiveData.getWifiData()!!.wifiEnable) {
                    mWifiIsOpen = true
                }
                // 8.0及以上版本使用WifiAPUtilAndroid80开启热点
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // A non-null, non-empty stored password selects WPA. A null or empty one
                    // selects an open hotspot, so the WPA call is never made without a password.
                    if (settingViewModel.wifiLiveData.getWifiData().hotspotPwd != null && !settingViewModel.wifiLiveData.getWifiData().hotspotPwd!!.isEmpty()) {
                        Log.i("wifiapstatu=" + WifiAPUtil.getInstance(mContext)
                                .turnOnWifiAp(settingViewModel.wifiLiveData.getWifiData().hotspotName, settingViewModel.wifiLiveData.getWifiData().hotspotPwd, WifiAPUtil.WifiSecurityType.WIFICIPHER_WPA, true))
                    } else {
                        Log.i("wifiapstatu=" + WifiAPUtil.getInstance(mContext)
                                .turnOnWifiAp(settingViewModel.wifiLiveData.getWifiData().hotspotName, settingViewModel.wifiLiveData.getWifiData().hotspotPwd, WifiAPUtil.WifiSecurityType.WIFICIPHER_NOPASS, true))
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later no name, password or security type is passed here, unlike the
                    // older path.
                    WifiAPUtilAndroid80.getInstance(mContext).turnOnWifiAp()
                }
            } else {
                // 8.0及以上版本使用WifiAPUtilAndroid80关闭热点
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    WifiAPUtil.getInstance(mContext).closeWifiAp()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WifiAPUtilAndroid80.getInstance(mContext).closeWifiAp()
                    // Only the O and later path clears wifiApOpened. The pre-O branch leaves it as
                    // it was.
                    settingViewModel.wifiLiveData.getWifiData()!!.wifiApOpened = false
                }
            }
        }
        // 设置热点密码
        item_net_hotspot_pwd?.setOnClickAction { onPasswordClick() }
        // 设置热点名称
        item_net_hotspot_name?.setOnClickAction { onNameClick() }
        // 连接的设备
        item_net_hotspot_devices?.setOnClickAction { onDevicesClick() }
    }

    private fun refresh() {
        Log.i("hotspotEnable refresh" + "   ==" + settingViewModel.wifiLiveData.getWifiData().hotspotEnable)
        // Example: the user turns the hotspot on with Wi-Fi enabled, so mWifiIsOpen is true. An
        // update still reporting hotspotEnable false skips this block and the toggle stays on.
        // Once an update reports true, the toggle is set and the flag is cleared. With the flag
        // false, every update copies hotspotEnable to the toggle.
        if (!mWifiIsOpen || settingViewModel.wifiLiveData.getWifiData().hotspotEnable) {
        item_net_hotspot_enable?.checked = settingViewModel.wifiLiveData.getWifiData().hotspotEnable
        mWifiIsOpen = false
        }
        item_net_hotspot_name?.valueString = (settingViewModel.wifiLiveData.getWifiData().hotspotName)
        item_net_hotspot_pwd?.valueString = settingViewModel.wifiLiveData.getWifiData().hotspotPwd
        // The device count is queried from WifiAPUtil at refresh time, not taken from
        // mConnectCount.
        item_net_hotspot_devices?.valueString = mContext.getString(R.string.connected_num) + "" + WifiAPUtil.getInstance(mContext).getConnectedNum()
    }

    /** 设置热点密码 */
    private fun onPasswordClick() {
        // While the hotspot reports enabled, name and password editing is refused with a toast.
        // Otherwise the editing screen is pushed through MainLiveData.
        if (settingViewModel.wifiLiveData.getWifiData().hotspotEnable!!) {
            Toast.makeText(mContext, mContext.getString(R.string.hotspot_pwd_tip), Toast.LENGTH_SHORT).show()
        } else {
            MainLiveData.instance.setOperation(HotspotPwdCfg(mContext))
        }
    }

    /** 设置热点名称 */
    private fun onNameClick() {
        if (settingViewModel.wifiLiveData.getWifiData().hotspotEnable!!) {
            Toast.makeText(mContext, mContext.getString(R.string.hotspot_name_tip), Toast.LENGTH_SHORT).show()
        } else {
            MainLiveData.instance.setOperation(HotspotNameCfg(mContext))
        }
    }

    override fun onPause() {
        super.onPause()
        // Asks the live data to reload network state when the screen is paused.
        settingViewModel.wifiLiveData.refreshNetState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registerReceiver call in onViewCreated. Both run on mContext with the same
        // receiver object.
        mContext.unregisterReceiver(wifiStateReceiver)
    }

    private inner class WifiStateBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED" == intent.action) {
                // Missing extras read as -1, which matches none of the WifiAPUtil states compared
                // below.
                val apState = intent.getIntExtra("wifi_state", -1)
                Log.i("WifiAPUtils onReceive==" + intent.action + "====apState=" + apState)
                // The toggle handler made the name and password rows unfocusable. They become
                // focusable again once the hotspot reaches enabled, disabled or failed. Any other
                // state leaves them as they are.
                if (apState == WifiAPUtil.WIFI_AP_STATE_ENABLED) {
                    item_net_hotspot_name?.isFocusable = true
                    item_net_hotspot_pwd?.isFocusable = true
                }
                if (apState == WifiAPUtil.WIFI_AP_STATE_DISABLED || apState == WifiAPUtil.WIFI_AP_STATE_FAILED) {
                    item_net_hotspot_name?.isFocusable = true
                    item_net_hotspot_pwd?.isFocusable = true
                }
            } else if ("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED" == intent.action) {
                // Stores the count as a string in the public mConnectCount and writes it straight
                // into the devices row. This updates the row without waiting for a live-data
                // emission.
                mConnectCount = WifiAPUtil.getInstance(mContext).getConnectedNum().toString()
                item_net_hotspot_devices?.valueString = mContext.getString(R.string.connected_num) + mConnectCount
            }
        }
    }

    private fun onDevicesClick() {
    }
}
