/*
 * Broadcasts and UI actions both end in post, which rereads the link snapshot, rebuilds the
 * access-point list in place and then publishes the same WifiData object with a change type. The
 * receiver is registered only between onActive and onInactive. onActive refreshes the state
 * because changes that happened while no receiver was registered were never seen. Scanning is a
 * self-rescheduling runnable on the main looper: scanWifi starts it and stopScan cancels it. The
 * constructor picks the Ethernet helper once, by SDK level.
 */
package com.solreren.setting.module.net;

import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solreren.android90library.EthernetManagerImpl;
import com.solreren.android90library.EthernetManagerImpl28;
import com.solreren.setting.module.net.ethernet.EthernetManagerImpl19;
import com.solreren.setting.module.net.ethernet.EthernetManagerImpl22;
import com.solreren.setting.module.net.ethernet.EthernetUtils;
import com.solreren.setting.module.net.wifi.AccessPoint;
import com.solreren.setting.module.net.wifi.WifiConfig;
import com.solreren.setting.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi LiveData singleton. It holds one mutable WifiData, follows the Wi-Fi, connectivity and
 * hotspot broadcasts while observed, and posts the data with the kind of change in
 * wifiChangeType.
 */
public class WifiLiveData extends MutableLiveData<WifiData> {
    private static final String TAG = "WifiLiveData";
    /**
     * In milliseconds, as postDelayed expects, so a scan is requested every 10 seconds.
     */
    private static final long SCAN_INTERVAL = 10000;

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile WifiLiveData sInstance;

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private final WifiData mWifiData;
    /**
     * Main looper, so the scan runnable runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last Wi-Fi NetworkInfo carried by a broadcast. updateAccessPoints prefers it over querying
     * ConnectivityManager.
     */
    private NetworkInfo mWifiNetworkInfo;

    private final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mWifiManager.startScan();
            // Reschedules itself, so the loop keeps running until removeCallbacks takes it off the
            // handler.
            mHandler.postDelayed(this, SCAN_INTERVAL);
        }
    };

    private final WifiManager.ActionListener mActionListener = new WifiManager.ActionListener() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "action onSuccess");
        }

        @Override
        public void onFailure(int reason) {
            // Failures are only logged; no change type is posted for them.
            Log.d(TAG, "action onFailure reason:" + reason);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Falls back to WIFI_STATE_UNKNOWN when the extra is missing.
                mWifiData.setWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN));
                post(WifiData.WIFI_CHANGE_STATE);
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                post(WifiData.WIFI_CHANGE_LIST);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only Wi-Fi-typed info replaces the cached one. setConnectInfo below still
                // receives whatever came, including null or another network type.
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    mWifiNetworkInfo = info;
                }
                mWifiData.setConnectInfo(info);
                // The rows are rebuilt first, so the focus request of the connection event finds
                // the connecting network at the top of the list.
                post(WifiData.WIFI_CHANGE_LIST);
                post(WifiData.WIFI_CHANGE_CONNECTED);
            } else {
                // Of the registered actions, only the hotspot state change reaches this branch. It
                // rereads the Wi-Fi state and posts WIFI_CHANGE_STATE.
                refreshNetState();
            }
        }
    };

    /**
     * Fills in the initial state without publishing it. Observers first get data when a post or
     * setValue runs.
     */
    private WifiLiveData(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiData = new WifiData(context, mWifiManager);
        // Chosen once here, from the running SDK level.
        mWifiData.setEthernetManager(createEthernetManager(context));
        mWifiData.setWifiState(mWifiManager.getWifiState());
        mWifiData.setWifiConfig(readWifiConfig());
    }

    /**
     * Only the first caller's context is kept.
     */
    public static WifiLiveData getInstance(Context context) {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (sInstance == null) {
            synchronized (WifiLiveData.class) {
                if (sInstance == null) {
                    sInstance = new WifiLiveData(context);
                }
            }
        }
        return sInstance;
    }

    private static EthernetManagerImpl createEthernetManager(Context context) {
        // SDK 28 and up uses the P helper, 21 to 27 uses the Lollipop one, and anything older uses
        // the 19 one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new EthernetManagerImpl28(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new EthernetManagerImpl22(context);
        }
        return new EthernetManagerImpl19(context);
    }

    public WifiData getWifiData() {
        return mWifiData;
    }

    @Override
    protected void onActive() {
        super.onActive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Given as a literal action string for the hotspot state change.
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        mContext.registerReceiver(mReceiver, filter);
        // Broadcasts sent while inactive were missed, so the current state is posted at once.
        refreshNetState();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Pairs with the registration in onActive. Unregistering without a prior registration
        // would throw.
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Scans now and again every SCAN_INTERVAL until stopScan.
     */
    public void scanWifi() {
        // Removing any pending run first keeps repeated calls from starting two loops side by
        // side.
        mHandler.removeCallbacks(mScanRunnable);
        // Run directly, so the first scan happens now on the caller's thread and later scans
        // follow every SCAN_INTERVAL on the main looper.
        mScanRunnable.run();
    }

    public void stopScan() {
        mHandler.removeCallbacks(mScanRunnable);
    }

    public void connect(WifiConfiguration config) {
        // The flag is set before connecting, so it is already in place when the resulting network
        // broadcasts post WIFI_CHANGE_CONNECTED.
        mWifiData.setRequestConnectingFocus(true);
        mWifiManager.connect(config, mActionListener);
    }

    /**
     * Joins a network built on a password page; a null config does nothing.
     */
    public void submit(WifiConfiguration config) {
        if (config != null) {
            connect(config);
        }
    }

    public void forget(AccessPoint accessPoint) {
        if (accessPoint != null) {
            mWifiManager.forget(accessPoint.getNetworkId(), mActionListener);
            // Posts right away rather than waiting for the listener callback.
            post(WifiData.WIFI_CHANGE_LIST);
        }
    }

    public void changeSelectAccessPoint(AccessPoint accessPoint) {
        mWifiData.setSelectAccessPoint(accessPoint);
        // Unlike post, this neither rereads the config nor rebuilds the list; only the selection
        // and change type change.
        mWifiData.setWifiChangeType(WifiData.WIFI_CHANGE_SELECTED);
        // setValue, so this has to be called on the main thread.
        setValue(mWifiData);
    }

    public void refreshNetState() {
        mWifiData.setWifiState(mWifiManager.getWifiState());
        post(WifiData.WIFI_CHANGE_STATE);
    }

    /**
     * Every post publishes the same WifiData object, so observers tell events apart only through
     * the change type set just before setValue.
     */
    private void post(int changeType) {
        mWifiData.setWifiConfig(readWifiConfig());
        updateAccessPoints();
        mWifiData.setWifiChangeType(changeType);
        setValue(mWifiData);
    }

    private WifiConfig readWifiConfig() {
        NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernet = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        // The platform reports the SSID in quotes, and they are stripped here.
        String ssid = wifiInfo == null ? null : removeDoubleQuotes(wifiInfo.getSSID());
        if (dhcpInfo == null) {
            // Without DHCP data an empty DhcpInfo is used, so every address below is read from a
            // zero field.
            dhcpInfo = new DhcpInfo();
        }
        return new WifiConfig(wifi != null && wifi.isConnected(),
                ethernet != null && ethernet.isConnected(), ssid,
                EthernetUtils.getAddress(dhcpInfo.ipAddress), EthernetUtils.getAddress(dhcpInfo.netmask),
                EthernetUtils.getAddress(dhcpInfo.gateway), EthernetUtils.getAddress(dhcpInfo.dns1),
                EthernetUtils.getAddress(dhcpInfo.dns2));
    }

    /**
     * One access point per SSID; the current network comes first, then the saved ones, each
     * group by signal.
     */
    private void updateAccessPoints() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        List<ScanResult> results = mWifiManager.getScanResults();
        Map<String, AccessPoint> found = new LinkedHashMap<>();
        // A null scan list is treated as empty.
        for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
            // Results with no SSID, such as hidden networks, get no row.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            // The first result for an SSID creates the row; later BSSIDs only offer their level.
            // For example, readings of -70 and -55 leave the row at -55.
            AccessPoint accessPoint = found.get(result.SSID);
            if (accessPoint == null) {
                accessPoint = new AccessPoint(mContext, result, findConfig(configs, result.SSID));
                found.put(result.SSID, accessPoint);
            }
            accessPoint.updateRssi(result.level);
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // The cached broadcast info comes first because it may be fresher than the value queried
        // here.
        NetworkInfo wifi = mWifiNetworkInfo != null ? mWifiNetworkInfo
                : mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        List<AccessPoint> list = new ArrayList<>(found.values());
        for (AccessPoint accessPoint : list) {
            // Only the saved row whose network id matches the current connection gets a state, and
            // only while that state is not DISCONNECTED. Every other row keeps a null state, so
            // isActive is false for it.
            if (wifiInfo != null && wifi != null && accessPoint.isSaved()
                    && accessPoint.getNetworkId() == wifiInfo.getNetworkId()
                    && wifi.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED) {
                accessPoint.setDetailedState(wifi.getDetailedState());
            }
        }
        // Active rows come first, then saved rows, then the rest, each group strongest first. For
        // example, an unsaved row at -40 sorts below a saved row at -80.
        list.sort((a, b) -> {
            if (a.isActive() != b.isActive()) {
                return a.isActive() ? -1 : 1;
            } else if (a.isSaved() != b.isSaved()) {
                return a.isSaved() ? -1 : 1;
            }
            return Integer.compare(b.getRssi(), a.getRssi());
        });
        // The list held by WifiData is refilled in place, so anyone holding a reference to it sees
        // the new rows.
        mWifiData.getWifiList().clear();
        mWifiData.getWifiList().addAll(list);
    }

    private static WifiConfiguration findConfig(List<WifiConfiguration> configs, String ssid) {
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configs store the SSID in quotes, so Home is compared as "Home".
                if (AccessPoint.convertToQuotedString(ssid).equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private static String removeDoubleQuotes(String string) {
        // Needs a length above 1 and a quote at each end. A lone quote character is returned as it
        // is; "Home" in quotes becomes Home.
        if (string != null && string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }
}
