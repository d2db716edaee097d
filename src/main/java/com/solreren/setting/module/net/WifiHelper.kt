/*
 * Edits the IP settings of one saved Wi-Fi network. The constructor finds the WifiConfiguration
 * with a matching networkId and keeps its IpConfiguration, or a fresh one, in mIpConfiguration.
 * processIpSettings parses text fields into a static configuration on mIpConfiguration, and the
 * ipAssignment setter switches between static and DHCP. updateConfiguration attaches
 * mIpConfiguration to the stored configuration, which save then hands to WifiManager, so both
 * calls come after the edits. The getInitial readers report the static values held by the stored
 * configuration.
 */
package com.solreren.setting.module.net

import android.content.Context
import android.kk.WifiConfigHelper
import android.net.IpConfiguration
import android.net.LinkAddress
import android.net.NetworkUtils
import android.net.StaticIpConfiguration
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build

import com.solreren.setting.utils.Log

import java.net.Inet4Address
import java.net.InetAddress

class WifiHelper(context: Context?, networkId: Int) : WifiConfigHelper() {

    private var mWifiManager: WifiManager? = null

    private var mConfiguration: WifiConfiguration? = null

    var mIpConfiguration: IpConfiguration?
            = null

    init {
        mWifiManager = context?.getSystemService(
                android.content.Context.WIFI_SERVICE) as WifiManager
        // Null when no configured network has this networkId, in which case a blank
        // IpConfiguration is edited instead.
        mConfiguration = getWifiConfiguration(networkId)
        mIpConfiguration = if(mConfiguration != null) mConfiguration!!.ipConfiguration else IpConfiguration()
    }

    override var ipAssignment: Boolean
        get() = mIpConfiguration?.ipAssignment == IpConfiguration.IpAssignment.STATIC
        set(isStatic) {
        mIpConfiguration?.ipAssignment = if (isStatic) IpConfiguration.IpAssignment.STATIC
        else
            IpConfiguration.IpAssignment.DHCP
        // Turning DHCP on drops any static addresses so they are not kept alongside it.
        if (!isStatic)
            mIpConfiguration?.staticIpConfiguration = null
    }


    private fun getWifiConfiguration(networkId: Int): WifiConfiguration? {
        val networks = mWifiManager?.configuredNetworks ?: return null
        for (c in networks) {
            if (c.networkId == networkId) {
                return c
            }
        }
        return null
    }

    override fun processIpSettings(ipAddr: String?,
                                   gateway: String?,
                                   netMask: String?,
                                   dns1: String?): Int {
        return validateIpConfigFieldsL(ipAddr, gateway, netMask, dns1)
    }


    private fun validateIpConfigFieldsL(
            ipAddr: String?,
            gateway: String?,
            netMask: String?,
            dns1: String?): Int {

        // The assignment and a new empty static config are set before any parsing, so an input
        // that fails below still leaves the network marked static with a partly filled config.
        mIpConfiguration?.ipAssignment = IpConfiguration.IpAssignment.STATIC
        val staticIpConfiguration = StaticIpConfiguration()
        mIpConfiguration?.staticIpConfiguration = staticIpConfiguration
        try {
            val ip = NetworkUtils.numericToInetAddress(ipAddr) as Inet4Address
            if (netMask == null)
                throw  NullPointerException()
            val networkPrefixLength = netmaskToprefix(netMask)
            Log.d("processIpSettings networkPrefixLength:$networkPrefixLength")
            if (networkPrefixLength < 0 || networkPrefixLength > 32) {
                return -1
            }
            staticIpConfiguration.ipAddress = LinkAddress(ip, networkPrefixLength)
            staticIpConfiguration.gateway = NetworkUtils.numericToInetAddress(gateway) as Inet4Address
            staticIpConfiguration.dnsServers.add(NetworkUtils.numericToInetAddress(dns1) as Inet4Address)
            return 0
        } catch (e: IllegalArgumentException) {
            return -1
        } catch (e : ClassCastException) {
            return -1
        }

    }

    override fun save(listener: WifiManager.ActionListener) {
        // Above N the configuration is applied by disconnecting and reconnecting with it; older
        // levels only save it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Log.i("android  8.0 static ip save ")
            mWifiManager?.disconnect()
            mWifiManager?.connect(mConfiguration, listener)
        } else {
            mWifiManager?.save(mConfiguration, listener)
        }

    }

    override fun updateConfiguration() {
        this.mConfiguration?.ipConfiguration = mIpConfiguration
                }



    /**
     * 获取DNS
     */
    fun getInitialDns(index: Int): InetAddress? {
        // An index past the end of the DNS list yields null rather than throwing.
        return try {
            mConfiguration?.ipConfiguration?.staticIpConfiguration?.dnsServers?.get(index)
        } catch (e: IndexOutOfBoundsException) {
            null
        } catch (e: NullPointerException) {
            null
        }

    }

    /***
     * 获得网关地址
     */
    fun getInitialGateway(): InetAddress? {
        return try {
            mConfiguration?.ipConfiguration?.staticIpConfiguration?.gateway
        } catch (e: NullPointerException) {
            null
        }

    }

    /**
     * 获取IP地址,子网掩码
     */
    fun getInitialLinkAddress(): LinkAddress? {
        return try {
            mConfiguration?.ipConfiguration?.staticIpConfiguration?.ipAddress
        } catch (e: NullPointerException) {
            null
        }

    }


    // Prefix length is the total number of '1' bits over all netmask octets
    private fun netmaskToprefix(netmask: String): Int {
        val octets = netmask.split("""\.""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var prefix = 0
        for (octet in octets) {
            // Reversing puts the bits most significant first, which does not change the count of
            // ones.
            val bits = toBin(octet.toInt()).reverse().toString()
            var ones = 0
            var pos = 0
            while (pos < bits.length) {
                val found = bits.indexOf('1', pos)
                if (found == -1)
                    break
                ones++
                pos = found + 1
            }
            prefix += ones
        }
        return prefix
    }

    /**
     * Builds binary digits least significant first: 6 gives "011" and 0 gives "0".
     */
    private fun toBin(x: Int): StringBuffer {
        val sb = StringBuffer()
        var x = x
        sb.append(x % 2)
        x /= 2
        while (x > 0) {
            sb.append(x % 2)
            x /= 2
        }
        return sb
    }
}
