/*
 * Holds one Wi-Fi list row: its type code, an access point for ITEM_ACCESS_POINT rows, and state
 * fields read by the enable and empty rows.
 */
package com.solreren.setting.module.net

import com.solreren.setting.module.net.wifi.AccessPoint

class WifiListItem(itemType: Int, var accessPoint: AccessPoint?) {

    companion object {

        const val ITEM_ENABLE = 0
        const val ITEM_REFRESH = 1
        const val ITEM_LINE = 2
        const val ITEM_ACCESS_POINT = 3
        const val ITEM_ADD_NETWORK = 4
        const val ITEM_EMPTY_VIEW = 5

    }

    var itemType: Int? = itemType
    var wifiState = 4
    var isEthernetConnected = false

}
