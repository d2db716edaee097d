/*
 * Singleton of mutable network-connection flags and a Wi-Fi name, shared across the process.
 */
package com.solreren.setting

object NetCheckState {
    var hasConnected = false
    var hasConnecting = false
    var hasPwdError = false
    var hasConnectedEthernet = false
    var hasdisConnectedEthernet = true
    var connectWifiName = "WIFI"
}
