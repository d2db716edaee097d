/*
 * Exposes the shared local Bluetooth manager and adapter as a process-wide LiveData singleton
 * whose value is one BluetoothData90 built from that adapter. Scanning, callback registration and
 * device lookups go straight to the manager. Name and selection changes mutate that same object
 * and post it again, so observers keep receiving one instance with updated fields. The value is
 * also posted again whenever an observer becomes active.
 */
package com.solreren.setting.module.bluetooth.sdk90

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.solreren.android90library.bluetooth.BluetoothCallback
import com.solreren.android90library.bluetooth.CachedBluetoothDevice
import com.solreren.android90library.bluetooth.LocalBluetoothAdapter
import com.solreren.android90library.bluetooth.LocalBluetoothManager
import com.solreren.setting.utils.Log

class BluetoothLiveData90 private constructor(application: Context) : MutableLiveData<BluetoothData90>() {

    companion object {
        const val TAG = "BluetoothSettings"

        @Volatile
        private var instance: BluetoothLiveData90? = null
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two racing threads from both constructing
         * one.
         */
        fun getInstance(application: Context): BluetoothLiveData90 =
                instance ?: synchronized(this) {

                    instance
                            ?: BluetoothLiveData90(application).also { instance = it }
                }
    }

    val app: Context = application

    private val localManager: LocalBluetoothManager = LocalBluetoothManager.getInstance(app, null)
    private val localAdapter: LocalBluetoothAdapter = localManager.bluetoothAdapter
    /**
     * Assigned in the init block at the end, which sees localAdapter already set because Kotlin
     * runs property initialisers and init blocks in declaration order.
     */
    val bluetoothData90: BluetoothData90

    override fun onActive() {
        super.onActive()
        // postValue hands the value to the main thread for later dispatch, so observers that just
        // became active get the current data.
        postValue(bluetoothData90)
    }

    override fun onInactive() {
        super.onInactive()
    }

    fun startScanning() {
        localAdapter.startScanning(true)
        localManager.cachedDeviceManager.clearNonBondedDevices()
    }

    fun stopScan() {
        localAdapter.stopScanning()
    }


    fun getCachedDevices(): Collection<CachedBluetoothDevice> {
        return localManager.cachedDeviceManager.cachedDevicesCopy
    }

    fun registerCallback(callback: BluetoothCallback) {
        localManager.eventManager.registerCallback(callback)
    }

    fun unregisterCallback(callback: BluetoothCallback) {
        localManager.eventManager.unregisterCallback(callback)
    }

    fun setDeviceName(name: String) {
        bluetoothData90.bluetoothName = name
        postValue(bluetoothData90)
    }

    fun getBondedDevices(): List<CachedBluetoothDevice> {

        // Each bonded device is mapped to its cached wrapper, and addDevice creates one when the
        // cache has none. The result therefore holds one entry per bonded device, in the adapter's
        // order.
        val bondedDevices = localAdapter.bondedDevices
        var list = ArrayList<CachedBluetoothDevice>()
        for (bondedDevice in bondedDevices) {
            Log.d("BluetoothLiveData", "device1============" + bondedDevice.name)
            var device = localManager.cachedDeviceManager.findDevice(bondedDevice)
            Log.d("BluetoothLiveData", "device2============$device")
            if (device == null) {
                device = localManager.cachedDeviceManager.addDevice(localAdapter,
                        localManager.profileManager, bondedDevice)
            }
            list.add(device)
        }

        return list
    }

    /**
     * A null argument clears the selection; observers again receive the same object.
     */
    fun changeSelectBluetoothDevice(bluetoothDevice: CachedBluetoothDevice?) {
        bluetoothData90.selectBluetoothDevice = bluetoothDevice
        postValue(bluetoothData90)

    }

    init {
        bluetoothData90 = BluetoothData90(localAdapter)
    }
}
