package com.solreren.setting.module.net

import android.content.Intent
import android.net.ConnectivityManager
import android.net.IEthernetManager
import android.net.IpConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.solreren.android80library.WifiAPUtilAndroid80
import com.solreren.setting.Harness
import com.solreren.setting.NetCheckState
import com.solreren.setting.module.net.hotspot.WifiAPUtil
import com.solreren.setting.module.net.sim.SimLiveData
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.vm.SettingViewModel
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowWifiManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/**
 * The radio parts Robolectric leaves out, played for the net tests: the hotspot state and its
 * switch (tethering), forgetting a network, the joined configurations, the Ethernet service and
 * the SIM data choice.
 */
object NetDevice {
    var apState = WifiManager.WIFI_AP_STATE_DISABLED
    val joined = mutableListOf<WifiConfiguration>()
    val tethering = mutableListOf<String>()
    var ethernetConfig = IpConfiguration()
    val ethernetEnabled = mutableListOf<Boolean>()
    val dataEnabled = HashMap<Int, Boolean>()

    /** Fresh net singletons and device state; the Ethernet service answers with DHCP. */
    fun reset(props: Map<String, String> = emptyMap()) {
        ReflectionHelpers.setStaticField(SettingViewModel::class.java, "instance", null)
        ReflectionHelpers.setStaticField(WifiLiveData::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WifiAPUtil::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WifiAPUtilAndroid80::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(SimLiveData::class.java, "instance", null)
        ReflectionHelpers.setStaticField(JgUtils::class.java, "lastClickTime", 0L)
        NetCheckState.hasConnected = false
        NetCheckState.hasConnectedEthernet = false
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
        Harness.boot(props)
    }

    fun broadcast(intent: Intent) {
        Harness.app.sendBroadcast(intent)
        Harness.drain()
    }

    /** Lets the coroutines on the background dispatchers finish. */
    fun settle() = repeat(15) { Harness.drain(); Thread.sleep(20) }
}

@Implements(WifiManager::class)
class NetWifiShadow : ShadowWifiManager() {
    @Implementation
    protected fun getWifiApState(): Int = NetDevice.apState

    @Implementation
    protected fun forget(netId: Int, listener: WifiManager.ActionListener?) {
        removeNetwork(netId)
    }

    @Implementation
    override fun connect(wifiConfiguration: WifiConfiguration, listener: WifiManager.ActionListener?) {
        NetDevice.joined += wifiConfiguration
        super.connect(wifiConfiguration, listener)
    }
}

@Implements(ConnectivityManager::class)
class NetConnectivityShadow : ShadowConnectivityManager() {
    @Implementation
    protected fun startTethering(type: Int, showProvisioningUi: Boolean,
                                 callback: ConnectivityManager.OnStartTetheringCallback, handler: Handler?) {
        NetDevice.tethering += "start"
        apStateChanged(WifiManager.WIFI_AP_STATE_ENABLED)
    }

    @Implementation
    protected fun stopTethering(type: Int) {
        NetDevice.tethering += "stop"
        apStateChanged(WifiManager.WIFI_AP_STATE_DISABLED)
    }

    private fun apStateChanged(state: Int) {
        NetDevice.apState = state
        Harness.app.sendBroadcast(Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state))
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
        NetDevice.dataEnabled[subId] = enable
    }

    @Implementation
    protected fun getDataEnabled(subId: Int): Boolean = NetDevice.dataEnabled[subId] ?: false
}
