/*
 * Declares what a Wi-Fi IP configuration helper must offer: validating static settings, applying
 * them, saving, and switching assignment.
 */
package android.kk

import android.net.wifi.WifiManager

abstract class WifiConfigHelper {
    abstract fun processIpSettings(ipAddr: String?, gateway: String?, netMask: String?, dns1: String?): Int
    abstract fun updateConfiguration()
    abstract fun save(listener: WifiManager.ActionListener)
    abstract var ipAssignment: Boolean

}
