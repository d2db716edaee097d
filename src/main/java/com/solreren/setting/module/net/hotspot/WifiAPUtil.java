package com.solreren.setting.module.net.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.solreren.android80library.WifiAPUtilAndroid80;

import java.lang.reflect.Method;

/**
 * Hotspot helper of the net pages. State, name, password and client count come from
 * WifiAPUtilAndroid80; turnOnWifiAp and closeWifiAp drive the hotspot below Android O through
 * the old setWifiApEnabled call, reached by reflection.
 */
public class WifiAPUtil {
    private static final String TAG = "WifiAPUtil";

    public static final int WIFI_AP_STATE_DISABLED = WifiAPUtilAndroid80.WIFI_AP_STATE_DISABLED;
    public static final int WIFI_AP_STATE_ENABLING = WifiAPUtilAndroid80.WIFI_AP_STATE_ENABLING;
    public static final int WIFI_AP_STATE_ENABLED = WifiAPUtilAndroid80.WIFI_AP_STATE_ENABLED;
    public static final int WIFI_AP_STATE_FAILED = WifiAPUtilAndroid80.WIFI_AP_STATE_FAILED;

    public enum WifiSecurityType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA
    }

    private static WifiAPUtil sInstance = null;

    private final WifiManager mWifiManager;
    private final WifiAPUtilAndroid80 mWifiAPUtil80;

    private WifiAPUtil(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiAPUtil80 = WifiAPUtilAndroid80.getInstance(context);
    }

    public static WifiAPUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiAPUtil(context);
        }
        return sInstance;
    }

    public int getWifiAPState() {
        return mWifiAPUtil80.getWifiAPState();
    }

    /**
     * An empty name when no hotspot configuration can be read.
     */
    public String getValidApSsid() {
        String ssid = mWifiAPUtil80.getValidApSsid();
        return ssid == null ? "" : ssid;
    }

    public String getValidPassword() {
        return mWifiAPUtil80.getValidPassword();
    }

    public int getConnectedNum() {
        return mWifiAPUtil80.getConnectedNum();
    }

    /**
     * Builds the hotspot configuration (open or WPA2 with the password) and starts the hotspot
     * with it, or with enable false only stores it.
     */
    public boolean turnOnWifiAp(String ssid, String password, WifiSecurityType type, boolean enable) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (type == WifiSecurityType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.preSharedKey = password;
        }
        if (!enable) {
            return mWifiManager.setWifiApConfiguration(config);
        }
        return setWifiApEnabled(config, true);
    }

    public void closeWifiAp() {
        setWifiApEnabled(null, false);
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(mWifiManager, config, enabled);
        } catch (Exception e) {
            Log.e(TAG, "setWifiApEnabled " + e);
            return false;
        }
    }
}
