/*
 * Runs a background service that enables the Bluetooth adapter, scans in five-second windows for
 * devices advertising a name listed in REMOTE_CTRS, bonds the strongest one and connects it
 * through the HID host profile. onStartCommand calls start, which calls init; init arms a
 * five-minute TIME_OUT and calls doDiscovery. Each scan window ends by posting SCAN_FINISHED to
 * mHandler, which either calls createBond or starts another window. The Receiver then follows bond
 * and connection broadcasts: once a remembered address is bonded it connects through the HID
 * proxy, and a lost connection starts a new scan. The flags Connected, isExpired, scanEnable and
 * isBtSound are shared by all of these paths and decide whether doDiscovery may start a window.
 */
package com.solreren.setting;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import com.solreren.android90library.bluetooth.CachedBluetoothDevice;
import com.solreren.middleware.projector.JmGODlpManager;
import com.solreren.setting.module.bluetooth.sdk90.BluetoothLiveData90;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * <p>
 * Description: 自动检测配对蓝牙遥控器服务
 *
 */
public class AutoBtRemote extends Service {

    private static final String TAG = "oxqBtRemote";
    /**
     * 300000 ms. When it runs out, the TIME_OUT message sets isExpired, and from then on
     * doDiscovery and the rescan paths refuse to start a new window.
     */
    private static final int DURATION = 5 * 60 * 1000; // 5 minutes in total,when expired, please do manually!
    /**
     * When true, RSSI samples are kept per address and SCAN_FINISHED bonds only if the chosen
     * device's average RSSI is above rssi_threshhold.
     */
    private boolean forFactory = true;
    private String btRemoteName;
    private BluetoothAdapter mAdapter;
    /**
     * HID host proxy. It stays null until InputDeviceServiceListener.onServiceConnected runs, so
     * connect and isConnected check it before use.
     */
    private BluetoothHidHost mService;
    private long pre_onekeytd_time = 0;
    private final Receiver mReceiver = new Receiver();
    private int dialog_type = -1;
    private WindowManager mWindowManager;
    private boolean toast_off;
    /**
     * Message codes for mHandler. DISCONNECT and DISBONDING act as 10-second watchdogs,
     * SCAN_FINISHED ends a scan window, TIME_OUT ends the whole search, and CHECK_BT retries
     * checkBtBonded.
     */
    private final int DISCONNECT = 1;
    private final int DISBONDING = 2;
    private final int SCAN_FINISHED = 3;
    private final int TIME_OUT = 4;
    private final int CHECK_BT = 5;
    /**
     * Advertised names that mark a device as a remote. A name must equal an entry exactly and
     * case-sensitively to match.
     */
    private String[] REMOTE_CTRS;
    private final int START_SCAN = 6;
    /**
     * Length of one scan window. The stop runnable in doDiscovery and, on M and later, the
     * START_SCAN harvest are both delayed by this amount.
     */
    private static final long SCAN_PERIOD = 5 * 1000;
    /**
     * Candidates from the current window, mapping each device to its latest RSSI. It is cleared at
     * the start of each window, and its insertion order decides ties in getPropRemoteDevice.
     */
    private Map<BluetoothDevice, Integer> device_r3;
    /**
     * Set when a remembered address connects over HID, or when an A2DP or headset connection comes
     * from a device whose name is in the remote-name property. It stops scanning and bonding.
     */
    private boolean Connected;
    private boolean isExpired;
    /**
     * In dBm. isRssiMeetNeed requires the average to be strictly greater, so an average of exactly
     * -70 fails.
     */
    private int rssi_threshhold;
    /**
     * Address to RSSI samples from the current window. It is filled only when forFactory is set
     * and is cleared when each window starts.
     */
    private Map<String, List<Integer>> bt_addr_rssis;
    /**
     * Preference store "BtAddr", keyed by device address with the value true. Every matching
     * device seen in a scan is recorded here, and the Receiver uses it to decide whether a
     * broadcast concerns a remote.
     */
    private SharedPreferences sp;
    /**
     * Written from the Receiver and from headsetThread's own thread, which is why it is volatile.
     */
    private volatile boolean isBtA2dpCon = false;
    private JmGODlpManager mJmGODlpManager;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * False while a scan window is open, so that a second doDiscovery call cannot start an
     * overlapping scan.
     */
    private boolean scanEnable = true;
    /**
     * Read once from a system property. It turns on per-advertisement logging in onLeScan.
     */
    private boolean debug = SystemProperties.getBoolean("persist.sys.systemuidebug", false);
    /**
     * True while the a2dpsink connection-state broadcast reports connecting. doDiscovery returns
     * early while it is set.
     */
    private boolean isBtSound = false;

    /**
     * Runs every delayed step of the pairing flow. All shared state changes from here, from the
     * scan callbacks and from the Receiver meet in this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISCONNECT:
                    // Reached only if no further HID state change for a remembered address arrived
                    // within 10 s of a connecting or disconnecting state, because such a change
                    // removes this message.
                    doDiscovery();
                    break;
                case DISBONDING:
                    // A BOND_BONDED broadcast removes this message. Reaching it means bonding took
                    // more than 10 s, so the bond is cancelled and a new window begins.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    device.cancelBondProcess();
                    Log.d(TAG, "Bonding time out, cancel and scan again!");
                    doDiscovery();
                    break;
                case SCAN_FINISHED:
                    // Candidate with the highest RSSI from the window that just ended, or null if
                    // nothing matched.
                    BluetoothDevice prop_device = getPropRemoteDevice();
                    Log.d(TAG, "11111==> " + prop_device);
                    Log.d(TAG, "22222==> " + forFactory);
                    Integer avg_rssi;
                    if (forFactory) {
                        // Null only when prop_device is null, so an empty window goes straight to
                        // a new scan. doDiscovery itself returns if the search has expired or a
                        // remote is connected.
                        avg_rssi = getAvgRssi(prop_device);
                        Log.d(TAG, "33333==> " + avg_rssi);
                        if (avg_rssi == null) {
                            doDiscovery();
                            return;
                        }
                        // Example: samples -60, -65 and -80 sum to -205, and integer division by 3
                        // gives -68, which is above -70, so bonding goes ahead.
                        Log.d(TAG, "Avg Rssi ==> " + avg_rssi + " dbm");
                        if (!isRssiMeetNeed(rssi_threshhold, avg_rssi)) {
                            Log.d(TAG, "Target Bt Device Rssi less than threshhod!So we stop bonding process!");
                            if (isExpired || Connected) {
                                Log.d(TAG, "A Remote device conneted or discovry period expired, so stop!");
                                return;
                            } else {
                                Log.d(TAG, "Because of low rssi,now restart discovery!");
                                doDiscovery();
                                break;
                            }
                        }
                    }
                    if (Connected) {
                        Log.d(TAG, "Already Conneted by RemoteController,stop Bond!");
                    } else if (prop_device == null || prop_device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (isExpired) {
                            return;
                        }
                        if (Connected) {
                            return;
                        }
                        Log.d(TAG, "Still not expired, continue to scan!");
                        doDiscovery();
                    } else {
                        // Starts pairing asynchronously. Progress comes back as
                        // ACTION_BOND_STATE_CHANGED, and the Receiver connects the device once it
                        // reports BOND_BONDED.
                        prop_device.createBond();
                        Log.d(TAG, prop_device.getAddress() + " Create Bond!!  " + prop_device.getAlias());
                    }
                    break;
                case TIME_OUT:
                    isExpired = true;
                    Log.d(TAG, "Auto Bt device detecting is out of time!!");
                    break;
                case CHECK_BT:
                    checkBtBonded(getApplicationContext());
                    break;
                case START_SCAN:
                    // On M and later, scan results are read from BluetoothLiveData90's cached list
                    // once SCAN_PERIOD has passed, rather than delivered through a callback.
                    Collection<CachedBluetoothDevice> devices = bluetoothLiveData90.getCachedDevices();
                    Log.i(TAG, "cachedDevices==== " + devices);
                    if (devices != null) {
                        for (CachedBluetoothDevice cachedDevice : devices) {
                            String name = cachedDevice.getName();

                            // Only devices that match by name and are not yet bonded become
                            // candidates. Each one is also remembered in the preference store so
                            // that later bond and connection broadcasts are recognised.
                            if (matchBtdevice(name) && cachedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                                device_r3.put(cachedDevice.getDevice(), (int) cachedDevice.getRssi());
                                storeBtAddr(cachedDevice.getDevice());
                                if (forFactory) storeRssiForAvg(cachedDevice.getDevice(), (int) cachedDevice.getRssi());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    BluetoothLiveData90 bluetoothLiveData90;
    private BluetoothManager bluetoothManager;

    public AutoBtRemote() {
        super();
    }

    /**
     * Called on every onStartCommand. It gets the projector manager, then init resets state and
     * starts the first scan, and only then is the Receiver registered.
     */
    public void start() {
        Log.d(TAG, "autoBtRemote Service Started");
        mJmGODlpManager = JmGODlpManager.getInstance(this);
        init();
        registerReceiver();
    }

    private void init() {
        // MODE_WORLD_READABLE is used only up to M, because from API 24 passing it throws a
        // SecurityException.
        sp = getSharedPreferences("BtAddr", (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);

        // This property is read into btRemoteName here. The Receiver reads the same property again
        // on its own when it matches A2DP connections.
        btRemoteName = SystemProperties.get("jmgo.value.btRemoteName");
        REMOTE_CTRS = new String[]{"RemoteControl"};
        rssi_threshhold = -70;
        bt_addr_rssis = new HashMap<>();
        device_r3 = new LinkedHashMap<>();
        // bluetoothLiveData90 stays null below M. Every use of it sits behind the same version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothLiveData90 = BluetoothLiveData90.Companion.getInstance(this);
        }

        // enable() is asynchronous. If the adapter was off, the ACTION_STATE_CHANGED STATE_ON
        // broadcast calls doDiscovery again once the adapter is actually on.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mAdapter.isEnabled()) {
            Log.d(TAG, "BlueToothAdapter is not enabled,now enable it");
            mAdapter.enable();
        } else {
            Log.d(TAG, "BlueToothAdapter is enabled!!!!");
        }
        // Asks asynchronously for the HID host proxy. Until the listener receives it, connect and
        // isConnected report failure.
        mAdapter.getProfileProxy(this, new InputDeviceServiceListener(), BluetoothProfile.HID_HOST);
        // Starts the five-minute limit that applies to the whole automatic search.
        mHandler.sendEmptyMessageDelayed(TIME_OUT, DURATION);
        doDiscovery();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        start();
        // The service is not recreated after being killed unless it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is driven only through start commands.
        return null;
    }

    /**
     * Listens for adapter on/off, HID and audio connection changes, bond progress, and two custom
     * actions. The pairing action rechecks bonded remotes, and the a2dpsink action pauses
     * scanning.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("com.solreren.bluetooth_remote_control_pairing");
        filter.addAction("jmgo.bluetooth.a2dpsink.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Returns true if any bonded device's name equals an entry of REMOTE_CTRS, and false when
     * nothing is bonded.
     */
    private boolean isBtConnectList() {
        BluetoothAdapter mBa = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> device = mBa.getBondedDevices();
        Iterator<BluetoothDevice> iterator = device.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next().getName();
            for (int i = 0; i < REMOTE_CTRS.length; i++) {
                if (REMOTE_CTRS[i].equals(name)) {
                    return true;
                }
            }

        }
        return false;
    }

    private String bondedRemoteName;

    /**
     * If the adapter is off, it retries through CHECK_BT every 500 ms. checkBtCount is never
     * reset, so at most 11 retries happen over the life of the service, counting from 0 up to 11.
     * When the adapter is on, the last bonded device whose name matches is kept in
     * bondedRemoteName.
     */
    private void checkBtBonded(Context mContext) {
        BluetoothAdapter mBa = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> device = null;
        if (!mBa.isEnabled()) {
            if (checkBtCount < 11) {
                checkBtCount++;
                Message msg = mHandler.obtainMessage();
                msg.what = CHECK_BT;
                mHandler.sendMessageDelayed(msg, 500);
            }
        } else {
            device = mBa.getBondedDevices();
            Iterator<BluetoothDevice> iterator = device.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next().getName();
                for (int i = 0; i < REMOTE_CTRS.length; i++) {
                    if (REMOTE_CTRS[i].equals(name)) {
                        bondedRemoteName = name;
                    }
                }

            }
        }
    }

    private int checkBtCount = 0;

    /**
     * startDiscovery
     */
    private void doDiscovery() {
        // The guards run in order: the search is over, then a window is already open, then audio
        // sink is connecting. Any one of them ends the call without scanning.
        if (isExpired || Connected) {
            Log.d(TAG, "isExpired || Connected || isBtConnectList()");
            return;
        }
        if (!scanEnable) {
            Log.d(TAG, "now is scanning!!!please wait!!");
            return;
        }
        if (isBtSound) {
            return;
        }
        // Cleared before the stop runnable is scheduled and set again only inside it, so exactly
        // one window is open at a time.
        scanEnable = false;
        // Ends the window after SCAN_PERIOD. scanEnable is set again before SCAN_FINISHED is sent,
        // because otherwise the handler's call to doDiscovery would be refused as still scanning.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Stop Scan!!");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bluetoothLiveData90.stopScan();
                } else {
                    mAdapter.stopLeScan(mLeScanCallback);
                }
                displayDevices();
                if (device_r3.size() > 0) {
                    Log.d(TAG, "Found " + device_r3.size() + " devices!");
                } else {
                    Log.d(TAG, "Found no devices!");
                }
                scanEnable = true;
                Message msg = mHandler.obtainMessage();
                msg.what = SCAN_FINISHED;
                msg.obj = null;
                mHandler.sendMessage(msg);
            }
        }, SCAN_PERIOD);
        Log.d(TAG, "start Scan!!");
        // Results from earlier windows are dropped so that the bonding choice rests only on this
        // window's sightings.
        if (device_r3.size() > 0) {
            device_r3.clear();
        }
        if (forFactory && bt_addr_rssis.size() > 0) {
            bt_addr_rssis.clear();
        }
        // On M and later, scanning goes through BluetoothLiveData90 and results are collected by
        // START_SCAN. Below M, the legacy LE scan fills device_r3 directly through
        // mLeScanCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothLiveData90.startScanning();
            mHandler.sendEmptyMessageDelayed(START_SCAN, SCAN_PERIOD);

        } else {
            mAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * match the bt device
     */
    private boolean matchBtdevice(String str) {
        // A null name returns false, because equals(null) is false for every entry.
        for (String name : REMOTE_CTRS) {
            if (name.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some candidate in the current window has exactly this address string.
     */
    private boolean matchBtAddress(String str) {
        if (device_r3.size() > 0) {
            for (Map.Entry<BluetoothDevice, Integer> entry : device_r3.entrySet()) {
                if (entry.getKey().getAddress().equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }


    private boolean connect(BluetoothDevice device) {
        // Cancels classic discovery before connecting, since a discovery in progress would compete
        // with the connection attempt.
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
        // Connects only when the proxy is ready and the device is fully disconnected. The result
        // is what the HID proxy's connect returns, or false otherwise.
        if (mService != null
                && mService.getConnectionState(device) == BluetoothHidHost.STATE_DISCONNECTED) {
            Log.d(TAG, device.getAddress() + " is bonded but unconnected,now Connecting..............!");
            return mService.connect(device);
        } else {
            Log.d(TAG, "mService is null or conneted state is not disconnected, stop!");
            return false;
        }
    }

    private boolean disconnect(BluetoothDevice device) {
        // Disconnects through the HID proxy and returns its result.
        Log.d(TAG, "Now doing disconnect====>" + device.getName());
        return mService.disconnect(device);
    }

    private boolean isConnected(BluetoothDevice device) {
        // Reports not connected while the HID proxy is unavailable.
        if (mService == null) {
            Log.d(TAG, "mService is null");
            return false;
        }
        return mService.getConnectionState(device) == BluetoothHidHost.STATE_CONNECTED;
    }

    /**
     * get the rssi nearest device
     */
    private BluetoothDevice getPropRemoteDevice() {
        if (device_r3 == null || device_r3.size() == 0)
            return null;
        // Linear search for the maximum. The strict comparison keeps the first-inserted device on
        // a tie, so {A:-72, B:-58, C:-58} yields B.
        int rssi = Integer.MIN_VALUE;
        BluetoothDevice temp = null;
        for (Map.Entry<BluetoothDevice, Integer> entry : device_r3.entrySet()) {
            if (rssi < entry.getValue()) {
                rssi = entry.getValue();
                temp = entry.getKey();
            }
        }
        Log.d(TAG, "Get the Prop device is " + temp.getAddress());
        return temp;
    }

    /**
     * Display scanned devices
     */
    private void displayDevices() {
        // Logs each candidate's name, address and RSSI. Nothing is logged when there are no
        // candidates.
        if (device_r3 == null || device_r3.size() == 0)
            return;
        for (Map.Entry<BluetoothDevice, Integer> entry : device_r3.entrySet()) {
            Log.d(TAG, "name ==> " + entry.getKey().getName() + " \naddr ==> " + entry.getKey().getAddress() + " \nrssi ==> " + entry.getValue() + " \n");
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Log.d(TAG, "onLeScan!");
                    // Below M this is the only path that stops the scan early once a remote is
                    // connected.
                    if (Connected) {
                        mAdapter.stopLeScan(mLeScanCallback);
                        Log.d(TAG, "Already Conneted, Scanning Stopped!");
                        return;
                    }

                    // The name is read from the raw advertising payload and compared against
                    // REMOTE_CTRS.
                    String str = parseName(scanRecord);
                    if (debug) {
                        Log.d(TAG, "found ==> " + str + " , addr ==> " + device.getAddress() + " rssi ==> " + rssi);
                    }
                    // A repeated advertisement replaces the device's RSSI in device_r3 but adds
                    // another sample to bt_addr_rssis, so the average covers every sighting in the
                    // window.
                    if (matchBtdevice(str)) {
                        device_r3.put(device, rssi);
                        storeBtAddr(device);
                        if (forFactory) storeRssiForAvg(device, rssi);
                    }
                }
            };

    // Returns the first (shortened or complete) local name found in the advertising data.
    private String parseName(byte[] adv) {
        // Walks the length-type-value records. Each length byte counts the type byte plus len-1
        // data bytes. Example: {02,01,06,05,09,'a','b','c','d'} skips the first record and returns
        // "abcd".
        int offset = 0;
        while (offset < (adv.length - 2)) {
            int len = adv[offset++] & 0xFF;
            // A zero length marks the end of the meaningful data, for example trailing zero
            // padding.
            if (len == 0)
                break;

            int type = adv[offset++] & 0xFF;
            // Stops when a record claims more bytes than remain in the array, so the copy below
            // never reads past the end.
            if (len - 1 > adv.length - offset)
                break;
            switch (type) {
                case 0x08:
                case 0x09:
                    byte[] name = new byte[len - 1];
                    for (int i = 0; i < name.length; i++) {
                        name[i] = adv[offset++];
                    }
                    // Decoded with the platform default charset. null is returned if no name
                    // record is found.
                    return new String(name);
                default:
                    break;
            }
            offset += (len - 1);
        }
        return null;
    }

    private void storeRssiForAvg(BluetoothDevice key, Integer rssi) {
        // Samples are grouped by address string. The list is created on the first sighting of each
        // address.
        if (!bt_addr_rssis.containsKey(key.getAddress())) {
            bt_addr_rssis.put(key.getAddress(), new ArrayList<Integer>());
        }
        bt_addr_rssis.get(key.getAddress()).add(rssi);
    }

    /**
     * Integer mean of this window's samples. Division truncates toward zero, so -68.33 becomes
     * -68.
     */
    private Integer getAvgRssi(BluetoothDevice device) {
        if (device == null) return null;
        int total_rssi = 0;
        List<Integer> rssis = bt_addr_rssis.get(device.getAddress());
        for (Integer rs : rssis) {
            total_rssi += rs;
        }
        return total_rssi / rssis.size();
    }

    private boolean isRssiMeetNeed(Integer threshhod, Integer rssi) {
        // A null RSSI never meets the threshold.
        if (rssi != null) {
            return rssi > threshhod;
        } else {
            return false;
        }
    }

    private void storeBtAddr(BluetoothDevice device) {
        // commit writes synchronously, so the address is on record before any bond broadcast for
        // the device can be checked. This class never removes entries.
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(device.getAddress(), true);
        edit.commit();
    }

    private boolean isBtCtrAddr(BluetoothDevice device) {
        // False for any address that no scan has recorded.
        return sp.getBoolean(device.getAddress(), false);
    }


    /**
     * Takes the initial A2DP and headset connection state, then polls the projector manager every
     * 3 seconds for as long as it is non-null. An interrupt is only logged and the loop goes on.
     */
    private Thread headsetThread = new Thread(new Runnable() {

        @Override
        public void run() {
            isBtA2dpCon = (mAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)
                    || (mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);
            while (mJmGODlpManager != null) {
                if (mJmGODlpManager.get(144) != 0) {
                    if (isBtA2dpCon) {
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Log.e("infelt", "InterruptedException : " + ex.toString());
                }
            }
        }
    });

    /**
     * Receives the HID host proxy requested in init. The cast matches because only HID_HOST is
     * requested with this listener.
     */
    private final class InputDeviceServiceListener implements BluetoothProfile.ServiceListener {
        public InputDeviceServiceListener() {
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "Bluetooth service connected");
            mService = (BluetoothHidHost) proxy;
        }
    }

    private final class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reports adapter-level connection changes. The "profile" extra decides whether the
            // change is treated as audio or as HID.
            if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int connected_state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                int pre_connected_state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
                int profile = intent.getIntExtra("profile", -1);
                Log.d(TAG, "Receive BroadCast : connected_state==>" + connected_state +
                        "--pre_connected_state==>" + pre_connected_state + "--device ==>" +
                        device.getName() + "--profile==>" + profile);
                // A missing profile extra (-1) is treated like an A2DP or headset change.
                if (profile == BluetoothProfile.A2DP || profile == BluetoothProfile.HEADSET || profile == -1) {
                    if (connected_state == BluetoothProfile.STATE_CONNECTED) {
                        isBtA2dpCon = true;
                        // A substring check: the device counts as the remote if its name appears
                        // anywhere in the property value.
                        if (device.getName() != null && SystemProperties.get("jmgo.value.btRemoteName").contains(device.getName())) {
                            Connected = true;
                        }
                    } else {
                        isBtA2dpCon = false;
                    }
                } else if (profile == BluetoothProfile.HID_HOST) {
                    Log.d(TAG, "BluetoothAdapter connection state changed ===>" + device.getName());
                    // HID changes for addresses that no scan recorded are ignored.
                    if (isBtCtrAddr(device)) {
                        // A fresh state supersedes any pending watchdog. A new one is set below
                        // only for the intermediate states.
                        mHandler.removeMessages(DISCONNECT);
                        if (connected_state == BluetoothAdapter.STATE_CONNECTED) {
                            Connected = true;
                            if (!toast_off) {
                                toast_off = true;
                            }
                            Log.d(TAG, "Connect JmGO Projector Success! ===>" + device.getAddress());
                        } else {
                            Connected = false;
                            if (connected_state == BluetoothAdapter.STATE_DISCONNECTED) {
                                Log.d(TAG, "BluetoothProfile is STATE_DISCONNECTED");
                                if (!isExpired) {
                                    Log.d(TAG, "Connection disconnected, now connecting again.");
                                    // A dropped remote starts a new scan while the search has not
                                    // yet expired.
                                    doDiscovery();
                                } else {
                                    Log.d(TAG, "Expired!Scanning has been disabled already!Please do it manually!");
                                }
                            }
                            // Connecting and disconnecting both arm a 10-second DISCONNECT
                            // watchdog. If no further HID state change for this address arrives in
                            // time, the handler rescans.
                            if (connected_state == BluetoothAdapter.STATE_CONNECTING) {
                                Log.d(TAG, "BluetoothProfile is STATE_CONNECTING");
                                Message msg = mHandler.obtainMessage();
                                msg.what = DISCONNECT;
                                msg.obj = device;
                                mHandler.sendMessageDelayed(msg, 10000);
                            }
                            if (connected_state == BluetoothAdapter.STATE_DISCONNECTING) {
                                Log.d(TAG, "BluetoothProfile is STATE_DISCONNECTING");
                                Message msg = mHandler.obtainMessage();
                                msg.what = DISCONNECT;
                                msg.obj = device;
                                mHandler.sendMessageDelayed(msg, 10000);
                            }
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Log.d(TAG, "ACTION_BOND_STATE_CHANGED...====>");
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                // Bond changes count only for addresses recorded during scanning.
                if (isBtCtrAddr(device)) {
                    if (bond == BluetoothDevice.BOND_BONDED) {
                        // Bonding finished, so the pending DISBONDING timeout is cancelled before
                        // the HID connection is attempted.
                        mHandler.removeMessages(DISBONDING);
                        if (!isConnected(device)) {
                            Log.d(TAG, "Remote device is bonded,try to connect it...====>" + device.getAddress());
                            if (!Connected) {
                                connect(device);
                            } else {
                                Log.d(TAG, "Remote device already conneted!, no need to connect again!====>" + device.getAddress());
                            }
                        }
                    } else if (bond == BluetoothDevice.BOND_BONDING) {
                        Log.d(TAG, "Remote device is bonding...====>" + device.getName());
                        // Starts the 10-second bonding timeout handled by DISBONDING.
                        Message msg = mHandler.obtainMessage();
                        msg.what = DISBONDING;
                        msg.obj = device;
                        mHandler.sendMessageDelayed(msg, 10000);
                    }
                } else {
                    Log.d(TAG, "Address Store contains no such addr!");
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.d(TAG, "BlueToothAdapter is ON, start to find devices!!");
                    // On this device model only, hidden BluetoothAdapter methods are invoked by
                    // reflection. Any failure is printed and ignored, and scanning starts either
                    // way.
                    if (Build.DEVICE.equals("H770")) {
                        try {
                            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
                            setDiscoverableTimeout.setAccessible(true);

                            Method setScanMode =
                                    BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
                            setScanMode.setAccessible(true);

                            setDiscoverableTimeout.invoke(mAdapter, 30000000);
                            setScanMode.invoke(mAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 30000000);
                            Log.d(TAG, "setDiscoverableTimeout is enabled!!!!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    doDiscovery();
                }
            } else if (intent.getAction().equals("com.solreren.bluetooth_remote_control_pairing")) {
                // check bt state
                checkBtBonded(context);
            } else if (intent.getAction().equals("jmgo.bluetooth.a2dpsink.profile.action.CONNECTION_STATE_CHANGED")) {
                // While the audio sink is connecting, the pending bond decision is dropped, scans
                // are stopped and isBtSound blocks new scans. Any other state lifts the block.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Log.d(TAG, "bt_-----jmgo.bluetooth.a2dpsink====" + state);
                if (state == BluetoothProfile.STATE_CONNECTING) {
                    Log.d(TAG, "bt_-----jmgo.bluetooth.a2dpsink====" + mAdapter.isDiscovering());
                    mHandler.removeMessages(SCAN_FINISHED);
                    mAdapter.cancelDiscovery();
                    mAdapter.stopLeScan(mLeScanCallback);
                    isBtSound = true;
                } else {
                    isBtSound = false;
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)
                    || intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // These two actions are only logged.
                Log.i("oxqBtRemote", "oxq66666---ACTION_FOUND");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerReceiver.
        unregisterReceiver(mReceiver);
    }
}
