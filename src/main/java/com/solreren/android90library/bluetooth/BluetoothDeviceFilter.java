package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Tests for which devices a list shows.
 */
public final class BluetoothDeviceFilter {

    public interface Filter {
        boolean matches(BluetoothDevice device);
    }

    /** Matches bonded devices; no device matches nothing. */
    public static final Filter BONDED_DEVICE_FILTER = new Filter() {
        @Override
        public boolean matches(BluetoothDevice device) {
            return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
        }
    };

    private BluetoothDeviceFilter() {
    }
}
