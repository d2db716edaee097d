/*
 * Declares a network configuration that converts to and from a Parcelable, holds an optional
 * IpConfiguration, saves through a WifiManager.ActionListener, and reports its printable name and
 * type.
 */
package com.solreren.setting.module.net

import android.net.IpConfiguration
import android.net.wifi.WifiManager
import android.os.Parcelable

interface NetworkConfiguration {

    fun fromParcelable(parcelable: Parcelable)

    fun toParcelable(): Parcelable

    fun getIpConfiguration(): IpConfiguration?
    fun setIpConfiguration(ipConfiguration: IpConfiguration?)

    fun save(listener: WifiManager.ActionListener)

    fun getPrintableName(): String?

    fun getNetworkType(): Int

}
