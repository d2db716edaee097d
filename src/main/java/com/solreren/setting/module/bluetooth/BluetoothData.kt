/*
 * Wraps a LocalBluetoothAdapter so settings screens can read and change the radio state, local
 * name and discoverability, and carries the device currently selected in a list. Setters forward
 * each change to the adapter.
 */
package com.solreren.setting.module.bluetooth

import android.bluetooth.BluetoothAdapter
import com.solreren.setting.module.bluetooth.util.CachedBluetoothDevice
import com.solreren.android90library.bluetooth.LocalBluetoothAdapter

class BluetoothData(private val localAdapter: LocalBluetoothAdapter) {

    /**
     * The getter returns the last value set here, not the adapter's live state, so it starts false
     * whatever the radio is doing.
     */
    var bluetoothEnable: Boolean = false
        set(value) {
            localAdapter.setBluetoothEnabled(value)
            field = value
        }

    var bluetoothName: String? = null
        get() = localAdapter.name
        set(value) {
            localAdapter.name = value
            field = value
        }

    var isDiscoverable: Boolean = false
        get() = localAdapter.scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
        set(value) {
            localAdapter.setDiscoverable(value)
            field = value
        }

    var selectBluetoothDevice: CachedBluetoothDevice? = null

    var bluetoothState: Int = 10
        get() = localAdapter.bluetoothState
        set(value) {
            field = value
        }

}
