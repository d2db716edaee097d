package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The remote devices met so far: bonded ones and the ones found by discovery.
 */
public class CachedBluetoothDeviceManager {

    private final Context mContext;
    private final LocalBluetoothManager mBtManager;
    private final List<CachedBluetoothDevice> mCachedDevices = new ArrayList<>();

    CachedBluetoothDeviceManager(Context context, LocalBluetoothManager localBtManager) {
        mContext = context;
        mBtManager = localBtManager;
    }

    /** A snapshot, safe to walk while the cache changes. */
    public synchronized Collection<CachedBluetoothDevice> getCachedDevicesCopy() {
        return new ArrayList<>(mCachedDevices);
    }

    public synchronized CachedBluetoothDevice findDevice(BluetoothDevice device) {
        for (CachedBluetoothDevice cachedDevice : mCachedDevices) {
            if (cachedDevice.getDevice().equals(device)) {
                return cachedDevice;
            }
        }
        return null;
    }

    public synchronized CachedBluetoothDevice addDevice(LocalBluetoothAdapter adapter,
            LocalBluetoothProfileManager profileManager, BluetoothDevice device) {
        CachedBluetoothDevice newDevice =
                new CachedBluetoothDevice(mContext, adapter, profileManager, device);
        mCachedDevices.add(newDevice);
        return newDevice;
    }

    /** The name to show for a device; null for no device. */
    public String getName(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        return CachedBluetoothDevice.nameOf(device);
    }

    /** Drops every device that is not bonded and tells the callbacks each one is gone. */
    public void clearNonBondedDevices() {
        List<CachedBluetoothDevice> removed = new ArrayList<>();
        synchronized (this) {
            for (int i = mCachedDevices.size() - 1; i >= 0; i--) {
                if (mCachedDevices.get(i).getBondState() == BluetoothDevice.BOND_NONE) {
                    removed.add(mCachedDevices.remove(i));
                }
            }
        }
        for (CachedBluetoothDevice cachedDevice : removed) {
            mBtManager.getEventManager().dispatchDeviceDeleted(cachedDevice);
        }
    }
}
