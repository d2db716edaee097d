/*
 * Reads and changes the Wi-Fi hotspot through the platform WifiManager and ConnectivityManager,
 * using one shared instance created lazily. The getters for hotspot state, SSID, key and security
 * call WifiManager methods looked up by reflection. When such a call throws, they return -1, null
 * or the invalid security ordinal instead. To change settings, getConfig builds a
 * WifiConfiguration, a running hotspot is stopped, and the new configuration is stored. Starting
 * and stopping go through ConnectivityManager tethering. The connected-device count comes from the
 * kernel ARP table rather than from either manager.
 */
package com.solreren.android80library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class WifiAPUtilAndroid80 {
    private static final String TAG = "WifiAPUtilAndroid80";

    public static final boolean DEBUG = true;

    /**
     * This state represents wifi AP is disabling
     */
    public static int WIFI_AP_STATE_DISABLING = 10;
    /**
     * This state represents wifi AP is disabled
     */
    public static int WIFI_AP_STATE_DISABLED = 11;
    /**
     * This state represents wifi AP is enabling
     */
    public static int WIFI_AP_STATE_ENABLING = 12;
    /**
     * This state represents wifi AP is enabled
     */
    public static int WIFI_AP_STATE_ENABLED = 13;
    /**
     * This state represents wifi AP is in the failed state
     */
    public static int WIFI_AP_STATE_FAILED = 14;

    private static final String DEFAULT_AP_PASSWORD = "12345678";

    /**
     * Created by the first getInstance call and then kept, so later calls ignore the context they
     * pass.
     */
    private static WifiAPUtilAndroid80 sInstance = null;
    /**
     * Static although the constructor sets it, so it holds the context from the first getInstance
     * call for as long as the shared instance lives.
     */
    private static Context mContext = null;

    /**
     * Last configuration built by setWifiApConfiguration; null until that method first runs.
     */
    private WifiConfiguration mWifiConfig = null;
    private ConnectivityManager mCm;
    private WifiAPUtilAndroid80(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mCm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the first call's context is used, because the instance already exists on every later
     * call.
     */
    public static WifiAPUtilAndroid80 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiAPUtilAndroid80(context);
        }

        return sInstance;
    }

    @Override
    protected void finalize() {
    }

    /**
     * Callers get these as ordinals from getValidSecurity, so declaration order fixes the numbers:
     * NOPASS 0, WPA 1, WEP 2, INVALID 3, WPA2 4, and reordering changes what callers receive.
     */
    public enum WifiSecurityType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA, WIFICIPHER_WEP, WIFICIPHER_INVALID, WIFICIPHER_WPA2
    }

    public int getWifiAPState() {
        // Stays -1 if the reflective lookup or call throws, which keeps failure apart from the 10
        // to 14 state codes above.
        int state = -1;
        try {
            // The method is found by name at run time, so if it is absent the result is an
            // exception caught below, not a build error.
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            state = ((Integer) method.invoke(mWifiManager)).intValue();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        Log.i("WifiAP", "getWifiAPState.state " + state);
        return state;
    }

    /**
     * Gets the AP's SSID
     */
    public String getValidApSsid() {
        String ssid = null;
        WifiConfiguration configuration;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            configuration = (WifiConfiguration) method.invoke(mWifiManager);
            // A null configuration from the call makes this line throw, and the catch then returns
            // null.
            ssid = configuration.SSID;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return ssid;
        }
        return ssid;
    }

    /**
     * Get the AP's password
     */
    public String getValidPassword() {
        String key = null;
        WifiConfiguration configuration;
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            configuration = (WifiConfiguration) method.invoke(mWifiManager);
            // Uses the same reflective path as getValidSsid; any failure, including a null
            // configuration, yields null.
            key = configuration.preSharedKey;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return key;
        }
        return key;
    }

    /**
     * Gets the AP's Security setting
     */
    public int getValidSecurity() {
        WifiConfiguration configuration;
        // Returned when the reflective call fails, and again when no known key-management bit is
        // set.
        int result = WifiSecurityType.WIFICIPHER_INVALID.ordinal();
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            configuration = (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return result;
        }

        Log.i(TAG, "getSecurity security=" + configuration.allowedKeyManagement);
        // Bits are tested in the order NONE, WPA_PSK, WPA2_PSK and the first set bit wins, so a
        // configuration with both PSK bits set reports WPA; WEP is never returned here.
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            return WifiSecurityType.WIFICIPHER_NOPASS.ordinal();
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WifiSecurityType.WIFICIPHER_WPA.ordinal();
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK)) {
            return WifiSecurityType.WIFICIPHER_WPA2.ordinal();
        }

        return WifiSecurityType.WIFICIPHER_INVALID.ordinal();
    }

    /**
     * Returns the number of entries in /proc/net/arp
     */
    public int getConnectedNum() {
        // The ARP table lists neighbour entries for every interface, not only for hotspot clients.
        int entryNum = 0;
        // Every line after the header is counted. -1 means it could not be read.
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
            // Skips the column header, so a header followed by three entries returns 3.
            br.readLine();
            String lineText = null;
            while ((lineText = br.readLine()) != null) {
                entryNum++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return entryNum;
    }

    /**
     * Set once in the constructor; every reflective getter invokes against it.
     */
    private WifiManager mWifiManager;

    public boolean turnOnWifiAp() {
        // Below Android 8.0 nothing is started. In every case the method returns false, so the
        // outcome only shows up in the callback's log lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            android.net.ConnectivityManager.OnStartTetheringCallback callback = new android.net.ConnectivityManager.OnStartTetheringCallback(){
                @Override
                public void onTetheringStarted() {
                    Log.d(TAG, "onTetheringStarted");
                }

                @Override
                public void onTetheringFailed() {
                    Log.d(TAG, "onTetheringFailed");
                }
            };
            // The callback runs on mHandler.
            mCm.startTethering(ConnectivityManager.TETHERING_WIFI, true, callback, mHandler);
        }
        return false;
    }
 /**
  * Created when the instance is built, so it is tied to the looper of the thread that first calls
  * getInstance; that thread needs a Looper or construction throws.
  */
 private Handler mHandler = new Handler();
    public void closeWifiAp() {

        // Stops Wi-Fi tethering whether or not turnOnWifiAp started it.
        mCm.stopTethering(ConnectivityManager.TETHERING_WIFI);
    }

    /**
     * Builds the configuration, stops a running hotspot, then stores the new settings. The hotspot
     * is not restarted here, so turnOnWifiAp must be called to bring it up with them.
     */
    public void setWifiApConfiguration(String ssid, String password) {
        mWifiConfig = getConfig(ssid, password);
        // Calls getWifiApState directly here, not through the reflective path that getWifiAPState
        // uses.
        if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
            closeWifiAp();
        }

        if (mWifiConfig != null){
            mWifiManager.setWifiApConfiguration(mWifiConfig);
        }
    }

    /**
     * A null or empty password gives an open network with key management NONE. Any other password
     * gives WPA2-PSK, with the password as the pre-shared key and no length check. The SSID is
     * stored as given and the band is fixed at 2.4 GHz. For example, getConfig("Lobby", "") yields
     * an open 2.4 GHz network named Lobby.
     */
    public WifiConfiguration getConfig(String SSID, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = SSID;
        config.apBand = WifiConfiguration.AP_BAND_2GHZ;
        if (password == null || password.equals("")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.preSharedKey = password;
        }

        return config;
    }
}
