package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;

/**
 * One Bluetooth profile (A2DP, headset or HID host) reached through its system proxy. Until the
 * proxy is connected, connect and disconnect do nothing and every device reads disconnected.
 */
public class LocalBluetoothProfile implements BluetoothProfile.ServiceListener {

    private final int mProfile;
    private final int mClassProfile;
    private final int mDrawableRes;
    private BluetoothProfile mService;

    /**
     * profile is a BluetoothProfile id, classProfile the BluetoothClass.PROFILE_* value a device
     * class must match.
     */
    LocalBluetoothProfile(int profile, int classProfile, int drawableRes) {
        mProfile = profile;
        mClassProfile = classProfile;
        mDrawableRes = drawableRes;
    }

    int getProfileId() {
        return mProfile;
    }

    boolean isOfferedBy(BluetoothClass btClass) {
        return btClass != null && btClass.doesClassMatch(mClassProfile);
    }

    /** The icon of a device using this profile, 0 for none. */
    public int getDrawableResource(BluetoothClass btClass) {
        return mDrawableRes;
    }

    boolean connect(BluetoothDevice device) {
        if (mService == null) {
            return false;
        }
        switch (mProfile) {
            case BluetoothProfile.A2DP:
                return ((BluetoothA2dp) mService).connect(device);
            case BluetoothProfile.HEADSET:
                return ((BluetoothHeadset) mService).connect(device);
            default:
                return ((BluetoothHidHost) mService).connect(device);
        }
    }

    boolean disconnect(BluetoothDevice device) {
        if (mService == null) {
            return false;
        }
        switch (mProfile) {
            case BluetoothProfile.A2DP:
                return ((BluetoothA2dp) mService).disconnect(device);
            case BluetoothProfile.HEADSET:
                return ((BluetoothHeadset) mService).disconnect(device);
            default:
                return ((BluetoothHidHost) mService).disconnect(device);
        }
    }

    int getConnectionStatus(BluetoothDevice device) {
        return mService == null ? BluetoothProfile.STATE_DISCONNECTED
                : mService.getConnectionState(device);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        mService = proxy;
    }

    @Override
    public void onServiceDisconnected(int profile) {
        mService = null;
    }
}
