/*
 * Robolectric shadows for Wi-Fi, hotspot, Ethernet and mobile data keep their state in NetHost,
 * which reset() restores while serving a proxy Ethernet service. Wi-Fi connects and drops set the
 * shadowed connection, DHCP and connectivity state and broadcast it; tethering sets and broadcasts
 * the hotspot state.
 */
package com.solreren.setting.host

import android.content.Intent
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.IEthernetManager
import android.net.IpConfiguration
import android.net.NetworkInfo
import android.net.NetworkUtils
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import java.lang.reflect.Proxy
import java.net.Inet4Address

/**
 * Stands in for the radio parts of the device that Robolectric leaves out, for the start and the
 * tests (shadows registered in robolectric.properties): the hotspot state, its switch
 * (tethering) and its default configuration, joining (saving and connecting), disconnecting and
 * forgetting a network with its IP settings, the Ethernet service (its configuration and on/off)
 * and the SIM data choice. Each call that changes something is printed, as the middleware
 * stand-ins do.
 */
object NetHost {
    var apState = WifiManager.WIFI_AP_STATE_DISABLED
    val joined = mutableListOf<WifiConfiguration>()
    val tethering = mutableListOf<String>()
    var ethernetConfig = IpConfiguration()
    val ethernetEnabled = mutableListOf<Boolean>()
    val dataEnabled = HashMap<Int, Boolean>()

    /**
     * A device just booted: hotspot off with its default configuration (a name and a WPA2
     * password), nothing joined; the Ethernet service answers with DHCP.
     */
    fun reset() {
        apState = WifiManager.WIFI_AP_STATE_DISABLED
        joined.clear(); tethering.clear(); ethernetEnabled.clear(); dataEnabled.clear()
        val random = java.util.Random()
        Shadow.extract<NetWifiShadow>(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)).defaultAp(WifiConfiguration().apply {
            SSID = "AndroidAP_" + (1000 + random.nextInt(9000))
            preSharedKey = (1..10).map { "abcdefghijkmnpqrstuvwxyz23456789"[random.nextInt(32)] }.joinToString("")
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
        })
        ethernetConfig = IpConfiguration().apply { ipAssignment = IpConfiguration.IpAssignment.DHCP }
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IEthernetManager::class.java)) { _, m, args ->
            when (m.name) {
                "getConfiguration" -> IpConfiguration(ethernetConfig)
                "setConfiguration" -> { ethernetConfig = args[1] as IpConfiguration; println("EthernetManager.setConfiguration(${args[1]})"); null }
                "setEthernetEnabled" -> { ethernetEnabled += args[0] as Boolean; println("EthernetManager.setEthernetEnabled(${args[0]})"); null }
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

    /** Forgetting the connected network disconnects it. */
    @Implementation
    protected fun forget(netId: Int, listener: WifiManager.ActionListener?) {
        // The listener is never told here, while the platform's WifiManager reports success or
        // failure to it.
        println("WifiManager.forget($netId)")
        removeNetwork(netId)
        if (getConnectionInfo().networkId == netId) drop()
    }

    @Implementation
    protected fun disconnect(): Boolean {
        println("WifiManager.disconnect()")
        drop()
        return true
    }

    private fun drop() {
        setConnectionInfo(ShadowWifiInfo.newInstance())
        setDhcpInfo(DhcpInfo())
        reportWifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED)
    }

    /** Saves the configuration (adds it, or updates the saved one with its id), then connects it. */
    @Implementation
    override fun connect(wifiConfiguration: WifiConfiguration, listener: WifiManager.ActionListener?) {
        println("WifiManager.connect(${wifiConfiguration.SSID})")
        NetHost.joined += wifiConfiguration
        val saved = getConfiguredNetworks().any { it.networkId == wifiConfiguration.networkId }
        connect(if (saved) updateNetwork(wifiConfiguration) else addNetwork(wifiConfiguration), listener)
    }

    /** Connects a saved network: the connection info, the connectivity state and the broadcast say so. */
    @Implementation
    override fun connect(networkId: Int, listener: WifiManager.ActionListener?) {
        val config = getConfiguredNetworks().firstOrNull { it.networkId == networkId }
            ?: run { listener?.onFailure(0 /* WifiManager.ERROR */); return }
        super.connect(config, listener)
        setDhcpInfo(ipSettings(config))
        reportWifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED)
    }

    /**
     * The IP settings of a connected network in the platform's byte order: its static ones, or
     * else a lease on a private network.
     */
    private fun ipSettings(config: WifiConfiguration) = DhcpInfo().apply {
        fun int(address: Any?): Int = when (address) {
            is String -> int(NetworkUtils.numericToInetAddress(address))
            is Inet4Address -> NetworkUtils.inetAddressToInt(address)
            else -> 0
        }
        val ip = config.ipConfiguration.staticIpConfiguration
        if (ip?.ipAddress != null) {
            ipAddress = int(ip.ipAddress.address)
            netmask = NetworkUtils.prefixLengthToNetmaskInt(ip.ipAddress.prefixLength)
            gateway = int(ip.gateway)
            dns1 = int(ip.dnsServers.getOrNull(0))
            dns2 = int(ip.dnsServers.getOrNull(1))
        } else {
            ipAddress = int("192.168.1.${100 + config.networkId}")
            netmask = int("255.255.255.0")
            gateway = int("192.168.1.1")
            dns1 = gateway
            serverAddress = gateway
            leaseDuration = 86400
        }
    }

    /**
     * The connectivity state and its broadcast change at once, with no connecting or disconnecting
     * step between, where on a device they come later from the Wi-Fi service.
     */
    private fun reportWifi(detailed: NetworkInfo.DetailedState, state: NetworkInfo.State) {
        val app = RuntimeEnvironment.getApplication()
        val info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info)
        if (state == NetworkInfo.State.CONNECTED) shadowOf(cm).setActiveNetworkInfo(info)
        else if (cm.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
    }

    internal fun defaultAp(config: WifiConfiguration) = super.setWifiApConfiguration(config)

    @Implementation
    override fun setWifiApConfiguration(config: WifiConfiguration): Boolean {
        println("WifiManager.setWifiApConfiguration(${config.SSID}, ${config.preSharedKey})")
        return super.setWifiApConfiguration(config)
    }
}

@Implements(ConnectivityManager::class)
class NetConnectivityShadow : ShadowConnectivityManager() {
    /**
     * The callback is never called and the hotspot turns enabled at once for any type, where the
     * platform answers through the callback and reports enabling first.
     */
    @Implementation
    protected fun startTethering(type: Int, showProvisioningUi: Boolean,
                                 callback: ConnectivityManager.OnStartTetheringCallback, handler: Handler?) {
        NetHost.tethering += "start"
        println("ConnectivityManager.startTethering($type)")
        apStateChanged(WifiManager.WIFI_AP_STATE_ENABLED)
    }

    @Implementation
    protected fun stopTethering(type: Int) {
        NetHost.tethering += "stop"
        println("ConnectivityManager.stopTethering($type)")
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
    protected fun setDefaultDataSubId(subId: Int) {
        println("SubscriptionManager.setDefaultDataSubId($subId)")
        setDefaultDataSubscriptionId(subId)
    }
}

@Implements(TelephonyManager::class)
class NetTelephonyShadow : ShadowTelephonyManager() {
    @Implementation
    protected fun setDataEnabled(subId: Int, enable: Boolean) {
        println("TelephonyManager.setDataEnabled($subId, $enable)")
        NetHost.dataEnabled[subId] = enable
    }

    @Implementation
    protected fun getDataEnabled(subId: Int): Boolean = NetHost.dataEnabled[subId] ?: false
}
