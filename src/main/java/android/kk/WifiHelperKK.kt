/*
 * Edits the IP settings of one saved Wi-Fi network, reaching WifiConfiguration fields and
 * LinkProperties.addDns by reflection. The constructor finds the configuration by network id.
 * processIpSettings switches it to static assignment and fills a private LinkProperties with
 * address, prefix, gateway route and DNS. updateConfiguration copies that into the configuration,
 * and save stores it, disconnects and reconnects. Calls must come in that order, because only
 * updateConfiguration moves the link properties into the configuration.
 */
package android.kk

import android.content.Context
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkUtils
import android.net.RouteInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import java.net.InetAddress

class WifiHelperKK constructor(context: Context?, networkId: Int) : WifiConfigHelper() {
    /**
     * Working set rebuilt on every processIpSettings call; it reaches the configuration only
     * through updateConfiguration.
     */
    private val mLinkProperties = LinkProperties()
    private var mWifiManager: WifiManager? = null
    /**
     * True only when the reflected field holds the STATIC constant; with no configuration found
     * this reads false, and the setter does nothing.
     */
    override var ipAssignment: Boolean
        get() = mConfiguration?.let { WifiConfiguration::class.java.getField("ipAssignment").get(it) } === ipAssignmentOf("STATIC")
        set(value) {
            setConfigField("ipAssignment", if (value)
                ipAssignmentOf("STATIC")
            else
                ipAssignmentOf("DHCP"))
        }
    private var mConfiguration: WifiConfiguration? = null


    init {
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE)
        mWifiManager = wifiManager as WifiManager
        mConfiguration = getWifiConfiguration(networkId)
    }

    private fun getWifiConfiguration(networkId: Int): WifiConfiguration? {
        // Returns the first saved network whose id matches; null when none matches or the list is
        // null.
        mWifiManager?.configuredNetworks?.forEach {
            if (it.networkId == networkId) return it
        }
        return null
    }

    override fun processIpSettings(ipAddr: String?, gateway: String?, netMask: String?, dns1: String?): Int {
        return validateIpConfigFieldsKK(ipAddr, gateway, netMask, dns1)
    }

    private fun validateIpConfigFieldsKK(ipAddr: String?, gateway: String?, netMask: String?, dns1: String?): Int {
        // Cleared first so a repeated call does not keep addresses, routes or DNS from an earlier
        // call.
        mLinkProperties.clear()

        try {
            // Set before any check, so the configuration stays STATIC even when this method
            // returns -1.
            setConfigField("ipAssignment", ipAssignmentOf("STATIC"))
            val address = NetworkUtils.numericToInetAddress(ipAddr)
            val prefixLength = netmaskToprefix(netMask!!)
            // Counting bits does not check mask shape, so five octets of 255 give 40 and are
            // rejected here.
            if (prefixLength < 0 || prefixLength > 32) {
                return -1
            }
            mLinkProperties.addLinkAddress(LinkAddress(address, prefixLength))

            val addr = NetworkUtils.numericToInetAddress(gateway)
            mLinkProperties.addRoute(RouteInfo(addr))

            val dns = NetworkUtils.numericToInetAddress(dns1)
            // Reached only after address and route are already added to mLinkProperties.
            if (mConfiguration == null)
                return -1
            LinkProperties::class.java.getMethod("addDns", InetAddress::class.java).invoke(mLinkProperties, dns)
        } catch (e: IllegalArgumentException) {
            return -1
        } catch (e: ClassCastException) {
            return -1
        }
        return 0
    }

    override fun save(listener: WifiManager.ActionListener) {
        // Saved first, then disconnected and reconnected so the network comes back up with the new
        // settings.
        mWifiManager?.save(mConfiguration, listener)
        mWifiManager?.disconnect()
        mWifiManager?.connect(mConfiguration, listener)
    }

    override fun updateConfiguration() {
        // A copy is stored so the next processIpSettings, which clears mLinkProperties, leaves the
        // saved configuration unchanged.
        setConfigField("linkProperties", LinkProperties(mLinkProperties))
    }

    // WifiConfiguration.IpAssignment and the ipAssignment and linkProperties fields exist only up
    // to KitKat, so they are reached by reflection.
    private fun ipAssignmentOf(name: String): Any =
            Class.forName("android.net.wifi.WifiConfiguration\$IpAssignment").getField(name).get(null)

    /**
     * Does nothing when no configuration was found for the network id.
     */
    private fun setConfigField(name: String, value: Any?) {
        mConfiguration?.let { WifiConfiguration::class.java.getField(name).set(it, value) }
    }

    // Prefix length is the number of set bits across all octets of the netmask.
    private fun netmaskToprefix(netmask: String): Int {
        var prefix = 0
        netmask.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
            prefix += toBin(it.toInt()).reverse().count { it == '1' }
        }

        return prefix
    }


    /**
     * Emits binary digits least significant first, always at least one, so 0 gives "0" and 6 gives
     * "011".
     */
    private fun toBin(x: Int): StringBuffer {
        val digits = StringBuffer()
        var rest = x
        digits.append(rest % 2)
        rest /= 2

        while (rest > 0) {
            digits.append(rest % 2)
            rest /= 2
        }
        return digits
    }
}
