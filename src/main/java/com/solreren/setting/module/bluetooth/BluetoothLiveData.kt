/*
 * A process-wide LiveData that publishes one mutable BluetoothData holder, built from the local
 * Bluetooth adapter. It also fronts LocalBluetoothManager for scanning, cached-device lookup and
 * callback registration. Setters change fields on that same holder and then post it again.
 * Observers therefore always get the same object and must read its fields rather than compare
 * references. The instance is obtained through getInstance.
 */
package com.solreren.setting.module.bluetooth

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.solreren.setting.module.bluetooth.util.BluetoothCallback
import com.solreren.setting.module.bluetooth.util.CachedBluetoothDevice
import com.solreren.android90library.bluetooth.LocalBluetoothAdapter
import com.solreren.setting.module.bluetooth.util.LocalBluetoothManager
import com.solreren.setting.utils.Log

/**
 *蓝牙LiveData单例
 */
class BluetoothLiveData private constructor(val app: Context) : MutableLiveData<BluetoothData>() {
    private val localManager: LocalBluetoothManager =
            LocalBluetoothManager.getInstance(app)
    private val localAdapter: LocalBluetoothAdapter = localManager.bluetoothAdapter
    val bluetoothData: BluetoothData

    init {
        bluetoothData = BluetoothData(localAdapter)
    }

    companion object {
        const val TAG = "BluetoothSettings"
        @Volatile
        private var instance: BluetoothLiveData? = null
        /**
         * Double-checked locking on a volatile field. The first caller's Context is kept for the
         * life of the process, and later arguments are ignored.
         */
        fun getInstance(application: Context): BluetoothLiveData =
                instance ?: synchronized(this) {
                    instance ?: BluetoothLiveData(application).also { instance = it }
                }
    }

    override fun onActive() {
        super.onActive()
        // Reposts the holder each time an observer becomes active, so it sees the current state.
        postValue(bluetoothData)
    }

    override fun onInactive() {
        super.onInactive()

    }

    fun startScanning() {
        // Non-bonded cached devices are cleared only when the adapter reports that scanning
        // started, so a failed start keeps the earlier list.
        if (localAdapter.startScanning(true)){
            localManager.cachedDeviceManager.clearNonBondedDevices()
        }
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
        bluetoothData.bluetoothName = name
        postValue(bluetoothData)
    }

    /**
     * Bonded devices not yet in the cache are added to it, so this call also fills the cache.
     */
    fun getBondedDevices(): List<CachedBluetoothDevice> {
        val bondedDevices = localAdapter.bondedDevices
        val deviceList = ArrayList<CachedBluetoothDevice>()
        for (device in bondedDevices) {
            Log.d("BluetoothLiveData","device1============"+device.name)
            var cachedDevice: CachedBluetoothDevice? =
                    localManager.cachedDeviceManager.findDevice(device)
            Log.d("BluetoothLiveData","device2============"+cachedDevice)
            if (cachedDevice == null) {
                cachedDevice = localManager.cachedDeviceManager.addDevice(localAdapter, localManager.profileManager, device)
            }
            deviceList.add(cachedDevice)
        }
        return deviceList
    }

    /**
     * Passing null clears the selection.
     */
    fun changeSelectBluetoothDevice(bluetoothDevice: CachedBluetoothDevice?) {
        bluetoothData.selectBluetoothDevice = bluetoothDevice
        postValue(bluetoothData)
    }
}
