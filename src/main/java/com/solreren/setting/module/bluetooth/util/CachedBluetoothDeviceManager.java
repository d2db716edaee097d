/*
 * Wraps the library's cached Bluetooth devices in this package's CachedBluetoothDevice type and
 * keeps one wrapper per library device. Each lookup or list call goes to the library manager
 * first. Its result then passes through wrap, which makes a wrapper the first time it sees a
 * device and reuses that wrapper afterwards, so callers get the same object for the same device on
 * every call.
 */
package com.solreren.setting.module.bluetooth.util;

import android.bluetooth.BluetoothDevice;

import com.solreren.android90library.bluetooth.LocalBluetoothAdapter;
import com.solreren.android90library.bluetooth.LocalBluetoothProfileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared device cache, each device handed out as one CachedBluetoothDevice of this package.
 */
public class CachedBluetoothDeviceManager {

    private final com.solreren.android90library.bluetooth.CachedBluetoothDeviceManager mManager;
    /**
     * Keyed by the library device object. wrap adds entries and this class never removes any.
     */
    private final Map<com.solreren.android90library.bluetooth.CachedBluetoothDevice, CachedBluetoothDevice>
            mDevices = new HashMap<>();

    CachedBluetoothDeviceManager(com.solreren.android90library.bluetooth.CachedBluetoothDeviceManager manager) {
        mManager = manager;
    }

    /**
     * Synchronized so that two threads wrapping the same new device get one shared wrapper instead
     * of each storing its own. A null device gives null.
     */
    synchronized CachedBluetoothDevice wrap(com.solreren.android90library.bluetooth.CachedBluetoothDevice device) {
        if (device == null) {
            return null;
        }
        CachedBluetoothDevice cachedDevice = mDevices.get(device);
        if (cachedDevice == null) {
            cachedDevice = new CachedBluetoothDevice(device);
            mDevices.put(device, cachedDevice);
        }
        return cachedDevice;
    }

    public void clearNonBondedDevices() {
        mManager.clearNonBondedDevices();
    }

    public Collection<CachedBluetoothDevice> getCachedDevicesCopy() {
        List<CachedBluetoothDevice> devices = new ArrayList<>();
        // A new list is built on each call. Every element goes through wrap, so two copies taken
        // at different times hold the same wrapper objects for the same devices.
        for (com.solreren.android90library.bluetooth.CachedBluetoothDevice device : mManager.getCachedDevicesCopy()) {
            devices.add(wrap(device));
        }
        return devices;
    }

    public CachedBluetoothDevice findDevice(BluetoothDevice device) {
        // If the library lookup returns null, wrap passes that null through.
        return wrap(mManager.findDevice(device));
    }

    public CachedBluetoothDevice addDevice(LocalBluetoothAdapter adapter,
            LocalBluetoothProfileManager profileManager, BluetoothDevice device) {
        return wrap(mManager.addDevice(adapter, profileManager, device));
    }
}
