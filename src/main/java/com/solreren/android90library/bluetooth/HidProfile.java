/*
 * Provides the HID host profile, with its icon chosen by device class rather than the fixed icon
 * the base class keeps.
 */
package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothProfile;

import com.solreren.setting.x.R;

/**
 * The HID host profile: keyboards, pointing devices and remote controls.
 */
public class HidProfile extends LocalBluetoothProfile {

    HidProfile() {
        super(BluetoothProfile.HID_HOST, BluetoothClass.PROFILE_HID, R.drawable.ic_bt_misc_hid);
    }

    @Override
    public int getDrawableResource(BluetoothClass btClass) {
        return getHidClassDrawable(btClass);
    }

    /** The icon for a peripheral's device class. */
    public static int getHidClassDrawable(BluetoothClass btClass) {
        // Keyboards, with or without pointing, share the keyboard icon; for example
        // PERIPHERAL_KEYBOARD_POINTING returns ic_bt_keyboard_hid, and any other class falls to
        // the misc icon.
        switch (btClass.getDeviceClass()) {
            case BluetoothClass.Device.PERIPHERAL_KEYBOARD:
            case BluetoothClass.Device.PERIPHERAL_KEYBOARD_POINTING:
                return R.drawable.ic_bt_keyboard_hid;
            case BluetoothClass.Device.PERIPHERAL_POINTING:
                return R.drawable.ic_bt_pointing_hid;
            default:
                return R.drawable.ic_bt_misc_hid;
        }
    }
}
