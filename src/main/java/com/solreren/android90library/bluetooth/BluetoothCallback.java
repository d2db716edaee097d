package com.solreren.android90library.bluetooth;

/**
 * Bluetooth events, told on the main thread to the callbacks registered with
 * BluetoothEventManager.
 */
public interface BluetoothCallback {
    /** BluetoothAdapter.STATE_OFF, STATE_TURNING_ON, STATE_ON or STATE_TURNING_OFF. */
    void onBluetoothStateChanged(int bluetoothState);

    /** Discovery started (true) or finished (false). */
    void onScanningStateChanged(boolean started);

    /** Discovery found a device that was not cached yet. */
    void onDeviceAdded(CachedBluetoothDevice cachedDevice);

    /** A device left the cache. */
    void onDeviceDeleted(CachedBluetoothDevice cachedDevice);

    /** BluetoothDevice.BOND_NONE, BOND_BONDING or BOND_BONDED. */
    void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState);

    /** The adapter's connection state towards the device, a BluetoothAdapter.STATE_* value. */
    void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state);

    void onActiveDeviceChanged(CachedBluetoothDevice activeDevice, int bluetoothProfile);

    void onAudioModeChanged();

    void onProfileConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state,
            int bluetoothProfile);
}
