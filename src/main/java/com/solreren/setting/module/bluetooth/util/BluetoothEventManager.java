/*
 * Adapts callbacks of this package onto the shared event manager. Each registered callback gets
 * its own forwarding callback, which wraps every library device through this package's device
 * manager before passing it on. The map keeps that forwarder, so unregistering removes the same
 * object from the shared list. Both methods take this object's lock, so the map and the shared
 * list change together.
 */
package com.solreren.setting.module.bluetooth.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers callbacks of this package with the shared event manager.
 */
public class BluetoothEventManager {

    private final com.solreren.android90library.bluetooth.BluetoothEventManager mEventManager;
    private final CachedBluetoothDeviceManager mDeviceManager;
    /**
     * Key is the callback of this package; value is the forwarder registered on its behalf.
     */
    private final Map<BluetoothCallback, com.solreren.android90library.bluetooth.BluetoothCallback>
            mRegistered = new HashMap<>();

    BluetoothEventManager(com.solreren.android90library.bluetooth.BluetoothEventManager eventManager,
            CachedBluetoothDeviceManager deviceManager) {
        mEventManager = eventManager;
        mDeviceManager = deviceManager;
    }

    public synchronized void registerCallback(final BluetoothCallback callback) {
        if (mRegistered.containsKey(callback)) {
            // Registering twice keeps the first forwarder, so the callback is not told twice.
            return;
        }
        com.solreren.android90library.bluetooth.BluetoothCallback forward =
                new com.solreren.android90library.bluetooth.BluetoothCallback() {
            @Override
            public void onBluetoothStateChanged(int bluetoothState) {
                callback.onBluetoothStateChanged(bluetoothState);
            }

            @Override
            public void onScanningStateChanged(boolean started) {
                callback.onScanningStateChanged(started);
            }

            @Override
            public void onDeviceAdded(com.solreren.android90library.bluetooth.CachedBluetoothDevice cachedDevice) {
                // The device is wrapped on each event, through the device manager of this package.
                callback.onDeviceAdded(mDeviceManager.wrap(cachedDevice));
            }

            @Override
            public void onDeviceDeleted(com.solreren.android90library.bluetooth.CachedBluetoothDevice cachedDevice) {
                callback.onDeviceDeleted(mDeviceManager.wrap(cachedDevice));
            }

            @Override
            public void onDeviceBondStateChanged(
                    com.solreren.android90library.bluetooth.CachedBluetoothDevice cachedDevice, int bondState) {
                callback.onDeviceBondStateChanged(mDeviceManager.wrap(cachedDevice), bondState);
            }

            @Override
            public void onConnectionStateChanged(
                    com.solreren.android90library.bluetooth.CachedBluetoothDevice cachedDevice, int state) {
                callback.onConnectionStateChanged(mDeviceManager.wrap(cachedDevice), state);
            }

            // Events that this package's interface has no method for are dropped.
            @Override
            public void onActiveDeviceChanged(
                    com.solreren.android90library.bluetooth.CachedBluetoothDevice activeDevice, int bluetoothProfile) {
            }

            @Override
            public void onAudioModeChanged() {
            }

            @Override
            public void onProfileConnectionStateChanged(
                    com.solreren.android90library.bluetooth.CachedBluetoothDevice cachedDevice, int state,
                    int bluetoothProfile) {
            }
        };
        // The map entry is what lets unregisterCallback find this anonymous forwarder later.
        mRegistered.put(callback, forward);
        mEventManager.registerCallback(forward);
    }

    public synchronized void unregisterCallback(BluetoothCallback callback) {
        // A callback that was never registered finds no forwarder and changes nothing.
        com.solreren.android90library.bluetooth.BluetoothCallback forward = mRegistered.remove(callback);
        if (forward != null) {
            mEventManager.unregisterCallback(forward);
        }
    }
}
