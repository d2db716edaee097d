package com.solreren.setting.host

import android.content.Intent
import android.net.ConnectivityManager
import android.net.IEthernetManager
import android.net.IpConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowWifiManager
import java.lang.reflect.Proxy

/**
 * Stands in for the radio parts of the device that Robolectric leaves out, for the start and the
 * tests (shadows registered in robolectric.properties): the hotspot state and its switch
 * (tethering), forgetting a network, the joined configurations, the Ethernet service (its
 * configuration and on/off) and the SIM data choice.
 */
object NetHost {
    var apState = WifiManager.WIFI_AP_STATE_DISABLED
    val joined = mutableListOf<WifiConfiguration>()
    val tethering = mutableListOf<String>()
    var ethernetConfig = IpConfiguration()
    val ethernetEnabled = mutableListOf<Boolean>()
    val dataEnabled = HashMap<Int, Boolean>()

    /** A device just booted: hotspot off, nothing joined; the Ethernet service answers with DHCP. */
    fun reset() {
        apState = WifiManager.WIFI_AP_STATE_DISABLED
        joined.clear(); tethering.clear(); ethernetEnabled.clear(); dataEnabled.clear()
        ethernetConfig = IpConfiguration().apply { ipAssignment = IpConfiguration.IpAssignment.DHCP }
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IEthernetManager::class.java)) { _, m, args ->
            when (m.name) {
                "getConfiguration" -> IpConfiguration(ethernetConfig)
                "setConfiguration" -> { ethernetConfig = args[1] as IpConfiguration; null }
                "setEthernetEnabled" -> { ethernetEnabled += args[0] as Boolean; null }
                else -> null
            }
        } as IEthernetManager
        ShadowServiceManager.addBinderService("ethernet", IEthernetManager::class.java, service)
    }
}

@Implements(WifiManager::class)
class NetWifiShadow : ShadowWifiManager() {
    @Implementation
    protected fun getWifiApState(): Int = NetHost.apState

    @Implementation
    protected fun forget(netId: Int, listener: WifiManager.ActionListener?) {
        removeNetwork(netId)
    }

    @Implementation
    override fun connect(wifiConfiguration: WifiConfiguration, listener: WifiManager.ActionListener?) {
        NetHost.joined += wifiConfiguration
        super.connect(wifiConfiguration, listener)
    }
}

@Implements(ConnectivityManager::class)
class NetConnectivityShadow : ShadowConnectivityManager() {
    @Implementation
    protected fun startTethering(type: Int, showProvisioningUi: Boolean,
                                 callback: ConnectivityManager.OnStartTetheringCallback, handler: Handler?) {
        NetHost.tethering += "start"
        apStateChanged(WifiManager.WIFI_AP_STATE_ENABLED)
    }

    @Implementation
    protected fun stopTethering(type: Int) {
        NetHost.tethering += "stop"
        apStateChanged(WifiManager.WIFI_AP_STATE_DISABLED)
    }

    private fun apStateChanged(state: Int) {
        NetHost.apState = state
        RuntimeEnvironment.getApplication().sendBroadcast(Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state))
    }
}

@Implements(SubscriptionManager::class)
class NetSubscriptionShadow : ShadowSubscriptionManager() {
    @Implementation
    protected fun setDefaultDataSubId(subId: Int) = setDefaultDataSubscriptionId(subId)
}

@Implements(TelephonyManager::class)
class NetTelephonyShadow : ShadowTelephonyManager() {
    @Implementation
    protected fun setDataEnabled(subId: Int, enable: Boolean) {
        NetHost.dataEnabled[subId] = enable
    }

    @Implementation
    protected fun getDataEnabled(subId: Int): Boolean = NetHost.dataEnabled[subId] ?: false
}
