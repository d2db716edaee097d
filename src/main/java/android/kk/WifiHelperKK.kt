package android.kk

import android.content.Context
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkUtils
import android.net.RouteInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiConfiguration.IpAssignment
import android.net.wifi.WifiManager

class WifiHelperKK constructor(context: Context?, networkId: Int) : WifiConfigHelper() {
    private val mLinkProperties = LinkProperties()
    private var mWifiManager: WifiManager? = null
    override var ipAssignment: Boolean
        get() = mConfiguration?.ipAssignment === WifiConfiguration.IpAssignment.STATIC
        set(value) {
            mConfiguration?.ipAssignment = if (value)
                WifiConfiguration.IpAssignment.STATIC
            else
                WifiConfiguration.IpAssignment.DHCP
        }
    private var mConfiguration: WifiConfiguration? = null


    init {
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE)
        // The context must be non-null, because a null service value fails this non-null cast.
        mWifiManager = wifiManager as WifiManager
        // This stays null when no saved network has this id.
        mConfiguration = getWifiConfiguration(networkId)
    }

    private fun getWifiConfiguration(networkId: Int): WifiConfiguration? {
        mWifiManager?.configuredNetworks?.forEach {
            if (it.networkId == networkId) return it
        }
        return null
    }

    override fun processIpSettings(ipAddr: String?, gateway: String?, netMask: String?, dns1: String?): Int {
        return validateIpConfigFieldsKK(ipAddr, gateway, netMask, dns1)
    }

    private fun validateIpConfigFieldsKK(ipAddr: String?, gateway: String?, netMask: String?, dns1: String?): Int {
        // Each call starts from empty properties. A call that returns -1 can still leave partial
        // entries from that same call.
        mLinkProperties.clear()

        try {
            // This is set before any field is checked, so it stays STATIC even when validation
            // fails.
            mConfiguration?.ipAssignment = IpAssignment.STATIC
            val address = NetworkUtils.numericToInetAddress(ipAddr)
            val prefixLength = netmaskToprefix(netMask!!)
            if (prefixLength < 0 || prefixLength > 32) {
                return -1
            }
            mLinkProperties.addLinkAddress(LinkAddress(address, prefixLength))

            val addr = NetworkUtils.numericToInetAddress(gateway)
            mLinkProperties.addRoute(RouteInfo(addr))

            val dns = NetworkUtils.numericToInetAddress(dns1)
            if (mConfiguration == null)
                return -1
            mLinkProperties.addDns(dns)
        } catch (e: IllegalArgumentException) {
            return -1
        } catch (e: ClassCastException) {
            return -1
        }
        // 0 means every field was accepted. The saved configuration is unchanged until
        // updateConfiguration runs.
        return 0
    }

    override fun save(listener: WifiManager.ActionListener) {
        // Save first, then drop and reopen the link so it comes back up with the stored settings.
        mWifiManager?.save(mConfiguration, listener)
        mWifiManager?.disconnect()
        mWifiManager?.connect(mConfiguration, listener)
    }

    override fun updateConfiguration() {
        // The properties are copied so later validation calls do not change the stored
        // configuration.
        mConfiguration?.linkProperties = LinkProperties(mLinkProperties)
    }

    // Prefix length is the number of set bits across all octets of the netmask.
    private fun netmaskToprefix(netmask: String): Int {
        var prefix = 0
        // Kotlin's split keeps trailing empty parts, which toInt would reject, so they are dropped
        // here.
        netmask.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
            prefix += toBin(it.toInt()).reverse().count { it == '1' }
        }

        return prefix
    }


    /**
     * Returns the binary digits of x, least significant first. 0 gives "0" and 6 gives "011".
     */
    private fun toBin(x: Int): StringBuffer {
        val mask = StringBuffer()
        var a = x
        mask.append(a % 2)
        a /= 2

        while (a > 0) {
            mask.append(a % 2)
            a /= 2
        }
        return mask
    }
}
