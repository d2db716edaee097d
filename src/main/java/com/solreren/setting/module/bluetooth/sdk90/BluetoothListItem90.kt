/*
 * Holds one list entry: a row kind, taken from the companion constants, and an optional cached
 * Bluetooth device attached to that row.
 */
package com.solreren.setting.module.bluetooth.sdk90

import com.solreren.android90library.bluetooth.CachedBluetoothDevice

class BluetoothListItem90  {
    var itemType: Int? = null
    var bluetoothDevice: CachedBluetoothDevice? = null

    constructor(itemType: Int,
                 bluetoothDevice: CachedBluetoothDevice?) {
        this.itemType = itemType
        this.bluetoothDevice = bluetoothDevice
    }
    /**
     * Row kind codes are distinct integers from 0 to 9.
     */
    companion object{
        const val ITEM_ENABLE = 0
        const val ITEM_DISCOVERY_ENABLE = 1
        const val ITEM_REFRESH = 2
        const val ITEM_NAME = 3
        const val ITEM_LINE = 4
        const val ITEM_PAIRED_SUB_TITLE = 5
        const val ITEM_AVAILABLE_SUB_TITLE = 6
        const val ITEM_BLUETOOTH_DEVICE = 7
        const val ITEM_EMPTY_VIEW = 8
        const val ITEM_RESET = 9
    }
}
