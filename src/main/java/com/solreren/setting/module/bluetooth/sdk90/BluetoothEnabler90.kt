package com.solreren.setting.module.bluetooth.sdk90

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.solreren.android90library.bluetooth.LocalBluetoothManager
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import java.io.IOException

/**
 * Binds the Bluetooth on/off switch row and runs shell commands after pairing changes.
 */
class BluetoothEnabler90(context: Context) {

    private val localAdapter = LocalBluetoothManager.getInstance(context, null).bluetoothAdapter

    fun setupSwitchBar(context: Context?, switchBar: ConfigItem?) {
        switchBar?.checked = localAdapter.bluetoothState == BluetoothAdapter.STATE_ON
        switchBar?.setOnToggleChanged { _, on -> localAdapter.setBluetoothEnabled(on) }
    }

    /**
     * Starts the command without waiting for it; "sync" writes the new pairing data to storage.
     */
    fun doExec(cmd: String) {
        try {
            Runtime.getRuntime().exec(cmd)
        } catch (e: IOException) {
            Log.e("BluetoothEnabler", "doExec $cmd: $e")
        }
    }
}
