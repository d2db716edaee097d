/*
 * Wraps a library device for the older pages, passing most calls straight through and adding news
 * of bond changes. On construction the wrapper listens to the wrapped device. Each attributes
 * change it hears is compared with the last bond state it saw, and its own callbacks are told of a
 * bond change before the general change.
 */
package com.solreren.setting.module.bluetooth.util;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.solreren.android90library.bluetooth.LocalBluetoothProfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A cached remote device for the pages below API 28: the summary is a string resource id and
 * callbacks also hear of bond changes.
 */
public class CachedBluetoothDevice {

    public interface Callback {
        void onDeviceAttributesChanged();

        void onBondingStateChanged(int bondState);
    }

    private final com.solreren.android90library.bluetooth.CachedBluetoothDevice mDevice;
    private final Set<Callback> mCallbacks = new LinkedHashSet<>();
    /**
     * The bond state seen at the last dispatch, starting from the state at construction.
     */
    private int mBondState;

    CachedBluetoothDevice(com.solreren.android90library.bluetooth.CachedBluetoothDevice device) {
        mDevice = device;
        mBondState = device.getBondState();
        device.registerCallback(new com.solreren.android90library.bluetooth.CachedBluetoothDevice.Callback() {
            @Override
            public void onDeviceAttributesChanged() {
                dispatchAttributesChanged();
            }
        });
    }

    private void dispatchAttributesChanged() {
        int bondState = getBondState();
        // For example, a device last seen at BOND_BONDING that reads BOND_BONDED now makes each
        // callback get onBondingStateChanged(BOND_BONDED) and then onDeviceAttributesChanged; with
        // no change, only the second call is made.
        boolean bondChanged = bondState != mBondState;
        // Updated before any callback runs, so a dispatch started from inside a callback does not
        // report the same change again.
        mBondState = bondState;
        List<Callback> callbacks;
        synchronized (mCallbacks) {
            // Callbacks run on a copy and outside the lock, so one may register another without
            // changing the set being walked.
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (Callback callback : callbacks) {
            if (bondChanged) {
                callback.onBondingStateChanged(bondState);
            }
            callback.onDeviceAttributesChanged();
        }
    }

    public BluetoothDevice getDevice() {
        return mDevice.getDevice();
    }

    public String getName() {
        return mDevice.getName();
    }

    public int getBondState() {
        return mDevice.getBondState();
    }

    public BluetoothClass getBtClass() {
        return mDevice.getBtClass();
    }

    public List<LocalBluetoothProfile> getProfiles() {
        return mDevice.getProfiles();
    }

    public boolean isConnected() {
        return mDevice.isConnected();
    }

    public boolean isBusy() {
        return mDevice.isBusy();
    }

    /** String resource of the state to show under the name, 0 for none. */
    public int getConnectionSummary() {
        return mDevice.getConnectionSummaryRes();
    }

    public boolean startPairing() {
        return mDevice.startPairing();
    }

    public void connect(boolean connectAllProfiles) {
        mDevice.connect(connectAllProfiles);
    }

    public void disconnect() {
        mDevice.disconnect();
    }

    public void unpair() {
        mDevice.unpair();
    }

    public void registerCallback(Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }
}
