/*
 * A row of the Bluetooth list: an item type code that picks the row kind, plus a cached device for
 * device rows.
 */
package com.solreren.setting.module.bluetooth

import com.solreren.setting.module.bluetooth.util.CachedBluetoothDevice

class BluetoothListItem (itemType:Int,bluetoothDevice:CachedBluetoothDevice?){
    var itemType:Int? =itemType
    var bluetoothDevice:CachedBluetoothDevice? =bluetoothDevice

    /**
     * In the list screen, ITEM_BLUETOOTH_DEVICE rows carry a device and every other type passes
     * null.
     */
    companion object {
        const val ITEM_ENABLE: Int =0
        const val ITEM_DISCOVERY_ENABLE: Int =1
        const val ITEM_REFRESH: Int =2
        const val ITEM_NAME: Int =3
        const val ITEM_LINE: Int =4
        const val ITEM_PAIRED_SUB_TITLE: Int =5
        const val ITEM_AVAILABLE_SUB_TITLE: Int =6
        const val ITEM_BLUETOOTH_DEVICE: Int =7
        const val ITEM_EMPTY_VIEW: Int =8
    }
}
