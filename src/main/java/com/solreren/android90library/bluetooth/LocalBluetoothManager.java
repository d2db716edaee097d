/*
 * Holds one process-wide set of Bluetooth helpers: the adapter wrapper, the profile manager, the
 * device cache and the event manager. getInstance builds them together on first use, and the
 * getters hand out the same objects afterwards, so every page shares one device cache and one
 * broadcast receiver.
 */
package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Process-wide entry to the local Bluetooth adapter, the cache of remote devices, the Bluetooth
 * broadcasts and the profile proxies. Built once with the application context.
 */
public class LocalBluetoothManager {

    /** Told once, when the single instance has been built. */
    public interface BluetoothManagerCallback {
        void onBluetoothManagerInitialized(Context appContext, LocalBluetoothManager bluetoothManager);
    }

    /**
     * Guarded by the class lock that getInstance takes.
     */
    private static LocalBluetoothManager sInstance;

    private final LocalBluetoothAdapter mLocalAdapter;
    private final LocalBluetoothProfileManager mProfileManager;
    private final CachedBluetoothDeviceManager mCachedDeviceManager;
    private final BluetoothEventManager mEventManager;

    /**
     * Returns null when the system has no Bluetooth adapter.
     */
    public static synchronized LocalBluetoothManager getInstance(Context context,
            BluetoothManagerCallback onInitCallback) {
        if (sInstance == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // Nothing is cached on this path, so a later call tries again.
                return null;
            }
            Context appContext = context.getApplicationContext();
            sInstance = new LocalBluetoothManager(appContext, adapter);
            if (onInitCallback != null) {
                // The callback runs only on the call that builds the instance; callbacks passed on
                // later calls are ignored.
                onInitCallback.onBluetoothManagerInitialized(appContext, sInstance);
            }
        }
        return sInstance;
    }

    private LocalBluetoothManager(Context context, BluetoothAdapter adapter) {
        mLocalAdapter = new LocalBluetoothAdapter(adapter);
        mProfileManager = new LocalBluetoothProfileManager(context, adapter);
        mCachedDeviceManager = new CachedBluetoothDeviceManager(context, this);
        // The event manager is built last because it is handed the adapter, cache and profile
        // manager; the cache reaches it back through getEventManager rather than holding it.
        mEventManager = new BluetoothEventManager(context, mLocalAdapter, mCachedDeviceManager,
                mProfileManager);
    }

    public LocalBluetoothAdapter getBluetoothAdapter() {
        return mLocalAdapter;
    }

    public CachedBluetoothDeviceManager getCachedDeviceManager() {
        return mCachedDeviceManager;
    }

    public BluetoothEventManager getEventManager() {
        return mEventManager;
    }

    public LocalBluetoothProfileManager getProfileManager() {
        return mProfileManager;
    }
}
