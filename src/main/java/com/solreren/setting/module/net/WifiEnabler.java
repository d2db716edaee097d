/*
 * Keeps a ConfigItem switch in step with the Wi-Fi radio state and turns user toggles into
 * WifiManager.setWifiEnabled calls. setupSwitchBar has to run first, because it sets the switch
 * and WifiManager that every other method uses. Programmatic check changes pass through
 * setSwitchBarChecked, which raises mStateMachineEvent so that toggle ignores them and acts only
 * on user input. Before Wi-Fi is switched on, an enabling or enabled hotspot is closed. A
 * broadcast receiver sends Wi-Fi state changes to handleWifiStateChanged and records whether the
 * network is connected.
 */
package com.solreren.setting.module.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solreren.setting.module.net.hotspot.WifiAPUtil;
import com.solreren.setting.widget.ConfigItem;

import java.util.concurrent.atomic.AtomicBoolean;

public class WifiEnabler implements ConfigItem.ToggleListener {
    private Context mContext;
    private ConfigItem mSwitchBar;

    /**
     * Written by the receiver from the connection state in NETWORK_STATE_CHANGED broadcasts and
     * read in its supplicant branch.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);

    private WifiManager mWifiManager;
    private IntentFilter mIntentFilter;

    /**
     * True only while setSwitchBarChecked is changing the checked mark, so toggle can tell
     * programmatic changes from user ones.
     */
    private boolean mStateMachineEvent;


    public void setupSwitchBar(Context ctx, ConfigItem sw) {


        mContext = ctx;

        mSwitchBar = sw;
        mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

        // These three actions match the three branches of mReceiver.
        mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // Runs before the listener is attached, so the first sync cannot reach toggle. For
        // example, if Wi-Fi is already enabled, the switch starts checked and enabled.
        handleWifiStateChanged(mWifiManager.getWifiState());

        mSwitchBar.setOnToggleChanged(this);

    }

    /**
     * Only the context is replaced; toggle later passes it to WifiAPUtil.
     */
    public void resume(Context ctx) {
        mContext = ctx;
    }

    public void pause() {

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A broadcast without the extra falls to WIFI_STATE_UNKNOWN, so the default branch
                // shows the switch unchecked and disabled.
                handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                if (!mConnected.get()) {
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                mConnected.set(info.isConnected());
            }
        }

    };

    /**
     * ENABLED and DISABLED enable the switch; the other states leave it disabled. ENABLING and
     * DISABLING keep the current checked mark, and unknown states show it unchecked.
     */
    private void handleWifiStateChanged(int state) {
        switch (state) {
            // While the radio is changing state the switch is disabled, so the user cannot send a
            // second request.
            case WifiManager.WIFI_STATE_ENABLING:
                mSwitchBar.setEnabled(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                setSwitchBarChecked(true);
                mSwitchBar.setEnabled(true);
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                mSwitchBar.setEnabled(false);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                setSwitchBarChecked(false);
                mSwitchBar.setEnabled(true);
                break;
            default:
                setSwitchBarChecked(false);
                mSwitchBar.setEnabled(false);
        }
    }

    private void setSwitchBarChecked(boolean checked) {
        // The flag is set before setChecked and cleared after it, so any toggle callback fired
        // inside setChecked returns early.
        mStateMachineEvent = true;
        mSwitchBar.setChecked(checked);
        mStateMachineEvent = false;
    }

    @Override
    public void toggle(ConfigItem m, boolean isChecked) {

        // Ignores changes made by setSwitchBarChecked, so a state broadcast never feeds back into
        // setWifiEnabled.
        if (mStateMachineEvent) {
            return;
        }

        // Wi-Fi and hotspot cannot run together: turn the hotspot off before enabling Wi-Fi
        int state = mWifiManager.getWifiApState();
        // For example, if the AP state is ENABLED and the user checks the switch, the hotspot is
        // closed first; unchecking never touches the hotspot.
        if (isChecked && ((state == WifiManager.WIFI_AP_STATE_ENABLING) || (state == WifiManager.WIFI_AP_STATE_ENABLED))) {
            WifiAPUtil.getInstance(mContext).closeWifiAp();
        }
        // If setWifiEnabled returns false the switch is set enabled again, and its checked mark
        // stays as the user left it.
        if (!mWifiManager.setWifiEnabled(isChecked)) {
            // Error
            mSwitchBar.setEnabled(true);
        }
    }

}
