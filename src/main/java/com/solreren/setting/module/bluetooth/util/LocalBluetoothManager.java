/*
 * Process-wide adapter over the library's LocalBluetoothManager. getInstance gets the library
 * manager and builds one CachedBluetoothDeviceManager and one BluetoothEventManager around it. The
 * adapter and profile manager are returned as the library gives them, while devices go through the
 * wrapping device manager.
 */
package com.solreren.setting.module.bluetooth.util;

import android.content.Context;

import com.solreren.android90library.bluetooth.LocalBluetoothAdapter;
import com.solreren.android90library.bluetooth.LocalBluetoothProfileManager;

/**
 * The pages below API 28 see the shared android90library Bluetooth state through this class; its
 * devices and callbacks take the shapes those pages were written for.
 */
public class LocalBluetoothManager {

    private static LocalBluetoothManager sInstance;

    private final com.solreren.android90library.bluetooth.LocalBluetoothManager mManager;
    private final CachedBluetoothDeviceManager mCachedDeviceManager;
    private final BluetoothEventManager mEventManager;

    /**
     * Synchronized, so concurrent first calls build only one instance. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized LocalBluetoothManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBluetoothManager(
                    com.solreren.android90library.bluetooth.LocalBluetoothManager.getInstance(context, null));
        }
        return sInstance;
    }

    private LocalBluetoothManager(com.solreren.android90library.bluetooth.LocalBluetoothManager manager) {
        mManager = manager;
        // The device manager has to exist before the event manager, which receives this same
        // instance, so both work with one wrapper map.
        mCachedDeviceManager = new CachedBluetoothDeviceManager(manager.getCachedDeviceManager());
        mEventManager = new BluetoothEventManager(manager.getEventManager(), mCachedDeviceManager);
    }

    public LocalBluetoothAdapter getBluetoothAdapter() {
        // Returned unwrapped, unlike devices.
        return mManager.getBluetoothAdapter();
    }

    public CachedBluetoothDeviceManager getCachedDeviceManager() {
        return mCachedDeviceManager;
    }

    public BluetoothEventManager getEventManager() {
        return mEventManager;
    }

    public LocalBluetoothProfileManager getProfileManager() {
        return mManager.getProfileManager();
    }
}
