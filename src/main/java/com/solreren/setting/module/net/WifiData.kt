/*
 * Holds the Wi‑Fi, hotspot and Ethernet state that the settings screens share through
 * wifiLiveData, together with the scanned access point list and the current selection. Most
 * getters query WifiManager or WifiAPUtil on each read instead of returning a stored value, so
 * reads follow the live system state. The companion constants name the kinds of change an update
 * carries in wifiChangeType, which starts at -1.
 */
package com.solreren.setting.module.net

import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import com.solreren.android90library.EthernetManagerImpl
import com.solreren.setting.module.net.hotspot.WifiAPUtil
import com.solreren.setting.module.net.wifi.AccessPoint
import com.solreren.setting.module.net.wifi.WifiConfig
import com.solreren.setting.x.R

class WifiData(private val context: Context, private val wifiManager: WifiManager) {
    var wifiEnable: Boolean = false
        get() = wifiManager.isWifiEnabled
        set(value) {
            // When Wi‑Fi is enabled while the hotspot is enabling or enabled, below Android O the
            // hotspot is closed through WifiAPUtil first. From O on, only wifiApOpened is set to
            // true.
            val state: Int = wifiManager.getWifiApState()
            if (value && (state == WifiManager.WIFI_AP_STATE_ENABLING || state == WifiManager.WIFI_AP_STATE_ENABLED)) {
                if (Build.VERSION.SDK_INT.compareTo(Build.VERSION_CODES.O) < 0) {
                    WifiAPUtil.getInstance(context).closeWifiAp()
                } else {
                    wifiApOpened = true
                }
            }
            wifiManager.setWifiEnabled(value)
            field = value
        }

    var wifiApOpened: Boolean = false

    var hotspotEnable: Boolean = false
        get() {
            val wifiApUtil: WifiAPUtil = WifiAPUtil.getInstance(context)
            // A hotspot that is still enabling counts as on, so this reads true before the access
            // point finishes starting.
            if (wifiApUtil.getWifiAPState() == WifiAPUtil.WIFI_AP_STATE_ENABLED
                    || wifiApUtil.getWifiAPState() == WifiAPUtil.WIFI_AP_STATE_ENABLING) {
                return true
            }
            return false
        }
        set(result) {
            field = result
        }

    var wifiState: Int = WifiManager.WIFI_STATE_DISABLED

    var hotspotName: String = "ExampleAP"
        get() {
            val wifiApUtil: WifiAPUtil = WifiAPUtil.getInstance(context)
            // The value is read from WifiAPUtil each time, so the stored field and its initial
            // value are not what reads return.
            return wifiApUtil.getValidApSsid()
        }
        set(result) {
            field = result
        }

    var hotspotPwd: String? = null
        get() {
            val wifiApUtil: WifiAPUtil = WifiAPUtil.getInstance(context)
            return wifiApUtil.getValidPassword()
        }
        set(result) {
            field = result
        }

    var ethernetManager: EthernetManagerImpl? = null

    var wifiMac: String? = null
        get() {
            val wifiInfo = wifiManager.getConnectionInfo()
            var wifiMac: String?
            if ((wifiInfo != null && !TextUtils.isEmpty(wifiInfo.macAddress) && wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLED)) {
                wifiMac = wifiInfo.macAddress
            } else {
                wifiMac = context.getString(R.string.wifi_not_connected)
            }
            return wifiMac
        }
        set(result) {
            field = result
        }

    /**
     * The list reference cannot be replaced, so updates must change its contents in place.
     */
    val wifiList: MutableList<AccessPoint> = ArrayList<AccessPoint>()

    var requestConnectingFocus: Boolean = false

    /**
     * Read by WifiConnectCfg.init to pick the network whose password is entered.
     */
    var selectAccessPoint: AccessPoint? = null

    var wifiChangeType: Int = -1

    var wifiConfig: WifiConfig? = null

    var connectInfo: NetworkInfo? = null

    companion object {
        //wifi 状态改变
        const val WIFI_CHANGE_STATE: Int = 0
        //wifi 连接状态改变
        const val WIFI_CHANGE_CONNECTED: Int = 1
        //连接列表发生改变
        const val WIFI_CHANGE_LIST: Int = 2
        //点击选择改变
        const val WIFI_CHANGE_SELECTED: Int = 3
    }
}
