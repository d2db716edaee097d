package com.solreren.android90library.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.solreren.setting.x.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A remote device as the settings pages see it: its name, bond and connection state, and the
 * profiles it is connected through. Ordered by signal strength, then by name.
 */
public class CachedBluetoothDevice implements Comparable<CachedBluetoothDevice> {

    /** Told, on the main thread, when the name, bond, connection or busy state may have changed. */
    public interface Callback {
        void onDeviceAttributesChanged();
    }

    private final Context mContext;
    private final LocalBluetoothAdapter mLocalAdapter;
    private final LocalBluetoothProfileManager mProfileManager;
    private final BluetoothDevice mDevice;
    private final Set<Callback> mCallbacks = new LinkedHashSet<>();
    private short mRssi = Short.MIN_VALUE;

    CachedBluetoothDevice(Context context, LocalBluetoothAdapter adapter,
            LocalBluetoothProfileManager profileManager, BluetoothDevice device) {
        mContext = context;
        mLocalAdapter = adapter;
        mProfileManager = profileManager;
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return nameOf(mDevice);
    }

    /** The alias, else the advertised name, else the address. */
    static String nameOf(BluetoothDevice device) {
        String name = device.getAlias();
        if (TextUtils.isEmpty(name)) {
            name = device.getName();
        }
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

    public int getBondState() {
        return mDevice.getBondState();
    }

    public BluetoothClass getBtClass() {
        return mDevice.getBluetoothClass();
    }

    /** The profiles the device class offers; none while the class is unknown. */
    public List<LocalBluetoothProfile> getProfiles() {
        return mProfileManager.getProfiles(getBtClass());
    }

    /** True while any profile is connected. */
    public boolean isConnected() {
        for (LocalBluetoothProfile profile : getProfiles()) {
            if (profile.getConnectionStatus(mDevice) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /** True while pairing, or while a profile connects or disconnects. */
    public boolean isBusy() {
        if (getBondState() == BluetoothDevice.BOND_BONDING) {
            return true;
        }
        for (LocalBluetoothProfile profile : getProfiles()) {
            int status = profile.getConnectionStatus(mDevice);
            if (status == BluetoothProfile.STATE_CONNECTING
                    || status == BluetoothProfile.STATE_DISCONNECTING) {
                return true;
            }
        }
        return false;
    }

    /** String resource of the state to show under the name, 0 for none. */
    public int getConnectionSummaryRes() {
        if (getBondState() == BluetoothDevice.BOND_BONDING) {
            return R.string.bluetooth_pairing;
        }
        return isConnected() ? R.string.connected : 0;
    }

    /** The state to show under the name, null for none. */
    public String getConnectionSummary() {
        int resId = getConnectionSummaryRes();
        return resId == 0 ? null : mContext.getString(resId);
    }

    /** Starts bonding; false when it cannot start. */
    public boolean startPairing() {
        // Discovery slows pairing down, so it is stopped first.
        mLocalAdapter.stopScanning();
        return mDevice.createBond();
    }

    /** Connects every profile, or only until the first one accepts. */
    public void connect(boolean connectAllProfiles) {
        mLocalAdapter.stopScanning();
        for (LocalBluetoothProfile profile : getProfiles()) {
            if (profile.connect(mDevice) && !connectAllProfiles) {
                return;
            }
        }
    }

    public void disconnect() {
        for (LocalBluetoothProfile profile : getProfiles()) {
            if (profile.getConnectionStatus(mDevice) == BluetoothProfile.STATE_CONNECTED) {
                profile.disconnect(mDevice);
            }
        }
    }

    /** Cancels a bond in progress or removes the bond. */
    public void unpair() {
        int state = getBondState();
        if (state == BluetoothDevice.BOND_BONDING) {
            mDevice.cancelBondProcess();
        }
        if (state != BluetoothDevice.BOND_NONE) {
            mDevice.removeBond();
        }
    }

    public void registerCallback(Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    void setRssi(short rssi) {
        mRssi = rssi;
    }

    /** The signal strength the last scan found the device at, Short.MIN_VALUE if none. */
    public short getRssi() {
        return mRssi;
    }

    void dispatchAttributesChanged() {
        List<Callback> callbacks;
        synchronized (mCallbacks) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (Callback callback : callbacks) {
            callback.onDeviceAttributesChanged();
        }
    }

    @Override
    public int compareTo(CachedBluetoothDevice another) {
        int comparison = another.mRssi - mRssi;
        return comparison != 0 ? comparison : getName().compareTo(another.getName());
    }
}
