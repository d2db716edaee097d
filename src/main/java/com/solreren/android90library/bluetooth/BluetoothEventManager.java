/*
 * Receives the system Bluetooth broadcasts on the main thread and turns them into calls on every
 * registered BluetoothCallback. Adapter state and discovery broadcasts go straight to the
 * callbacks. Each device broadcast first looks up its device in the shared
 * CachedBluetoothDeviceManager, adding it when unknown, and tells that device's own callbacks
 * before the event callbacks. The receiver is registered in the constructor, so events can arrive
 * as soon as the object exists, and the device manager calls back in through
 * dispatchDeviceDeleted.
 */
package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the system Bluetooth broadcasts into BluetoothCallback events and keeps the device
 * cache in step with them.
 */
public class BluetoothEventManager {

    private final LocalBluetoothAdapter mLocalAdapter;
    private final CachedBluetoothDeviceManager mDeviceManager;
    private final LocalBluetoothProfileManager mProfileManager;
    /**
     * A copy-on-write list lets a callback register or unregister while a dispatch loop walks the
     * list; the loop sees the list as it was when it began.
     */
    private final List<BluetoothCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is passed on when the broadcast carries no state.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                for (BluetoothCallback callback : mCallbacks) {
                    callback.onBluetoothStateChanged(state);
                }
                return;
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)
                    || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                boolean started = BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action);
                for (BluetoothCallback callback : mCallbacks) {
                    callback.onScanningStateChanged(started);
                }
                return;
            }
            // Every action from here on is a device broadcast; one without a device is dropped.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            CachedBluetoothDevice cachedDevice = mDeviceManager.findDevice(device);
            boolean isNew = cachedDevice == null;
            if (isNew) {
                // The device is cached on any device broadcast, not only on ACTION_FOUND.
                cachedDevice = mDeviceManager.addDevice(mLocalAdapter, mProfileManager, device);
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Short.MIN_VALUE stands for no reading, the same value a cached device starts
                // with. A newly found device is announced once through onDeviceAdded and returns
                // here. A device found again falls through and only has its attributes refreshed,
                // since ACTION_FOUND matches neither branch below.
                cachedDevice.setRssi(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                if (isNew) {
                    for (BluetoothCallback callback : mCallbacks) {
                        callback.onDeviceAdded(cachedDevice);
                    }
                    return;
                }
            }
            // ACL, name and class broadcasts end here, reaching only the device's own callbacks.
            cachedDevice.dispatchAttributesChanged();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                for (BluetoothCallback callback : mCallbacks) {
                    callback.onDeviceBondStateChanged(cachedDevice, bondState);
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                        BluetoothAdapter.ERROR);
                for (BluetoothCallback callback : mCallbacks) {
                    callback.onConnectionStateChanged(cachedDevice, state);
                }
            }
        }
    };

    BluetoothEventManager(Context context, LocalBluetoothAdapter adapter,
            CachedBluetoothDeviceManager deviceManager,
            LocalBluetoothProfileManager profileManager) {
        mLocalAdapter = adapter;
        mDeviceManager = deviceManager;
        mProfileManager = profileManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * A callback already present is not added again, so it hears each event once.
     */
    public void registerCallback(BluetoothCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(BluetoothCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Called by the device manager after it drops devices from its cache, outside its lock.
     */
    void dispatchDeviceDeleted(CachedBluetoothDevice cachedDevice) {
        for (BluetoothCallback callback : mCallbacks) {
            callback.onDeviceDeleted(cachedDevice);
        }
    }
}
