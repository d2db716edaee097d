/*
 * Built by WifiLiveData from the first scan result of each SSID. After construction only the
 * signal reading, the connection state and an open config can change. The list order, saved status
 * and summary are all derived from those three values together with the security code taken from
 * the scan capabilities.
 */
package com.solreren.setting.module.net.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.solreren.setting.x.R;

/**
 * One network of the Wi-Fi list: a scanned SSID with its strongest signal, the saved
 * configuration of that SSID if there is one, and the connection state while it is the current
 * network. Security: 0 open, 1 WEP, 2 PSK, 3 EAP.
 */
public class AccessPoint {
    /**
     * calculateSignalLevel with 4 levels yields 0 to 3.
     */
    private static final int SIGNAL_LEVELS = 4;

    private final Context mContext;
    private final String ssid;
    private final int security;
    /**
     * MAX_VALUE marks that no reading has arrived yet.
     */
    private int rssi = Integer.MAX_VALUE;
    /**
     * Not final, because generateOpenNetworkConfig replaces it.
     */
    private WifiConfiguration config;
    /**
     * Null whenever this is not the current network; isActive depends on that.
     */
    private NetworkInfo.DetailedState detailedState;

    public AccessPoint(Context context, ScanResult result, WifiConfiguration config) {
        mContext = context;
        ssid = result.SSID;
        security = getSecurity(result);
        this.config = config;
    }

    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    static int getSecurity(ScanResult result) {
        // Checked in this order. For example, [WPA2-PSK-CCMP] gives 2, [WPA2-EAP-CCMP] gives 3,
        // and a string with none of the three tokens gives 0.
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        }
        return 0;
    }

    /** Keeps the strongest reading when one SSID is seen on several BSSIDs. */
    public void updateRssi(int level) {
        // The first reading always replaces the sentinel. After that only a larger (stronger)
        // level replaces it: -55 replaces -70, but -80 does not.
        if (rssi == Integer.MAX_VALUE || level > rssi) {
            rssi = level;
        }
    }

    public void setDetailedState(NetworkInfo.DetailedState state) {
        detailedState = state;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSecurity() {
        return security;
    }

    public WifiConfiguration getConfig() {
        return config;
    }

    public int getNetworkId() {
        // -1 marks "no saved config". A freshly built WifiConfiguration also has networkId -1, so
        // the config made by generateOpenNetworkConfig still counts as unsaved.
        return config == null ? -1 : config.networkId;
    }

    public boolean isSaved() {
        return getNetworkId() != -1;
    }

    public boolean isActive() {
        return detailedState != null;
    }

    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    public int getRssi() {
        return rssi;
    }

    public int getLevel() {
        if (rssi == Integer.MAX_VALUE) {
            // -1 means no scan reading yet; it is not a signal level.
            return -1;
        }
        return WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVELS);
    }

    public void generateOpenNetworkConfig() {
        config = new WifiConfiguration();
        // Quoted, matching how saved configs store the SSID.
        config.SSID = convertToQuotedString(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }

    public String getSettingsSummary() {
        // Connection state takes priority over the saved and secured labels. An open, unsaved,
        // inactive network gets an empty summary.
        if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
            return mContext.getString(R.string.connected);
        } else if (detailedState == NetworkInfo.DetailedState.CONNECTING
                || detailedState == NetworkInfo.DetailedState.AUTHENTICATING
                || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            return mContext.getString(R.string.wifi_connecting);
        } else if (isSaved()) {
            return mContext.getString(R.string.wifi_saved);
        } else if (security != 0) {
            return mContext.getString(R.string.wifi_secured);
        }
        return "";
    }
}
