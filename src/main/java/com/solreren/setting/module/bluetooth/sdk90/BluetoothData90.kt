/*
 * Wraps a LocalBluetoothAdapter so that setting the enabled state, the name or discoverability
 * writes through to the adapter. Name, discoverability and state are read live from the adapter.
 * selectBluetoothDevice is plain held state that other code reads.
 */
package com.solreren.setting.module.bluetooth.sdk90

import android.bluetooth.BluetoothAdapter
import com.solreren.android90library.bluetooth.CachedBluetoothDevice
import com.solreren.android90library.bluetooth.LocalBluetoothAdapter

class BluetoothData90(private val  localAdapter: LocalBluetoothAdapter){
    /**
     * The getter returns only the last value assigned here (false at first), not the adapter's
     * real on/off state.
     */
    var bluetoothEnable:Boolean = false
        set(value) {
            localAdapter.setBluetoothEnabled(value)
            field = value
        }
    var bluetoothName:String? = null
        get() =  localAdapter.name
        set(value) {
            localAdapter.name = value
            field = value
        }

    var isDiscoverable:Boolean = false
    /**
     * Reads true only in connectable-discoverable mode; connectable-only reads false.
     */
    get    () = localAdapter.scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
        set(value) {
            localAdapter.scanMode = if(value) {
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
            }else {
                // Clearing uses SCAN_MODE_NONE, so the device also stops being connectable, not
                // just hidden.
                BluetoothAdapter.SCAN_MODE_NONE
            }
            field = value
        }
    var selectBluetoothDevice: CachedBluetoothDevice? = null
    var bluetoothState: Int = BluetoothAdapter.STATE_OFF ; get() =  localAdapter.bluetoothState
}
