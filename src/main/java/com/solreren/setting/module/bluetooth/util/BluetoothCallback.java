package com.solreren.setting.module.bluetooth.util;

/**
 * Bluetooth events for the pages below API 28, told on the main thread.
 */
public interface BluetoothCallback {
    /** BluetoothAdapter.STATE_OFF, STATE_TURNING_ON, STATE_ON or STATE_TURNING_OFF. */
    void onBluetoothStateChanged(int bluetoothState);

    /** Discovery started (true) or finished (false). */
    void onScanningStateChanged(boolean started);

    void onDeviceAdded(CachedBluetoothDevice cachedDevice);

    void onDeviceDeleted(CachedBluetoothDevice cachedDevice);

    /** BluetoothDevice.BOND_NONE, BOND_BONDING or BOND_BONDED. */
    void onDeviceBondStateChanged(CachedBluetoothDevice cachedDevice, int bondState);

    void onConnectionStateChanged(CachedBluetoothDevice cachedDevice, int state);
}
