package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Set;

/**
 * The local Bluetooth adapter. Every read asks the adapter, so the values are current.
 */
public class LocalBluetoothAdapter {

    private final BluetoothAdapter mAdapter;

    LocalBluetoothAdapter(BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    public void enable() {
        setBluetoothEnabled(true);
    }

    public void setBluetoothEnabled(boolean enabled) {
        if (enabled) {
            mAdapter.enable();
        } else {
            mAdapter.disable();
        }
    }

    /** One of BluetoothAdapter.STATE_OFF, STATE_TURNING_ON, STATE_ON, STATE_TURNING_OFF. */
    public int getBluetoothState() {
        return mAdapter.getState();
    }

    public String getName() {
        return mAdapter.getName();
    }

    public void setName(String name) {
        mAdapter.setName(name);
    }

    public int getScanMode() {
        return mAdapter.getScanMode();
    }

    public void setScanMode(int mode) {
        mAdapter.setScanMode(mode);
    }

    /** Discoverable means connectable and discoverable; otherwise connectable only. */
    public void setDiscoverable(boolean discoverable) {
        setScanMode(discoverable ? BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE
                : BluetoothAdapter.SCAN_MODE_CONNECTABLE);
    }

    /**
     * Starts discovery. A discovery already running is restarted when force is true and kept
     * otherwise. Returns true when a new discovery was started.
     */
    public boolean startScanning(boolean force) {
        if (mAdapter.isDiscovering()) {
            if (!force) {
                return false;
            }
            mAdapter.cancelDiscovery();
        }
        return mAdapter.startDiscovery();
    }

    public void stopScanning() {
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
    }

    /** Never null; empty while Bluetooth is off. */
    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        return devices != null ? devices : Collections.<BluetoothDevice>emptySet();
    }
}
