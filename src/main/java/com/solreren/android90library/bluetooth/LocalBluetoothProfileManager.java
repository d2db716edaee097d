package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.solreren.setting.x.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles this device uses with remote devices; asks the system for their proxies once.
 */
public class LocalBluetoothProfileManager {

    private final List<LocalBluetoothProfile> mProfiles = new ArrayList<>();

    LocalBluetoothProfileManager(Context context, BluetoothAdapter adapter) {
        mProfiles.add(new LocalBluetoothProfile(BluetoothProfile.A2DP, BluetoothClass.PROFILE_A2DP,
                R.drawable.ic_bt_headphones_a2dp));
        mProfiles.add(new LocalBluetoothProfile(BluetoothProfile.HEADSET,
                BluetoothClass.PROFILE_HEADSET, R.drawable.ic_bt_headset_hfp));
        mProfiles.add(new HidProfile());
        for (LocalBluetoothProfile profile : mProfiles) {
            adapter.getProfileProxy(context, profile, profile.getProfileId());
        }
    }

    /** The profiles a device of this class offers, in A2DP, headset, HID order. */
    List<LocalBluetoothProfile> getProfiles(BluetoothClass btClass) {
        List<LocalBluetoothProfile> profiles = new ArrayList<>();
        for (LocalBluetoothProfile profile : mProfiles) {
            if (profile.isOfferedBy(btClass)) {
                profiles.add(profile);
            }
        }
        return profiles;
    }
}
