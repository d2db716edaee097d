/*
 * Reacts to system broadcasts about boot, ethernet connectivity, Wi-Fi supplicant state and Wi-Fi
 * network state. It keeps shared flags in NetCheckState so that connect and disconnect toasts
 * appear only on state changes. An ERROR_AUTHENTICATING supplicant error makes it forget the saved
 * configuration for the affected SSID. From Android P on, that SSID is the one captured at
 * FOUR_WAY_HANDSHAKE, so that broadcast must arrive before the error. After Wi-Fi reports
 * CONNECTED, a coroutine waits three seconds, probes an HTTP endpoint and opens the portal login
 * screen when the reply is not 204.
 */
package com.solreren.setting

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import android.widget.Toast

import com.solreren.android80library.WifiAPUtilAndroid80
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import com.solreren.setting.vm.SettingViewModel
import com.solreren.setting.x.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CaptivePortalReceiver : BroadcastReceiver() {
    /**
     * Reassigned at the start of every onReceive, so removeNetwork and updateConnectionState rely
     * on a broadcast having set it first.
     */
    private var wifiManager: WifiManager? = null
    private val TAG = "CaptivePortalReceiver"
    /**
     * Cleared when the login screen is first launched, so this instance opens it at most once.
     */
    private var first: Boolean = true
    override fun onReceive(context: Context, intent: Intent) {
        wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        Log.d(TAG, "action:" + intent.getAction())
        when (intent.getAction()) {

            // Both services start only when Build.DEVICE contains "H760". The user-event reset
            // below does not depend on that check.
            Intent.ACTION_BOOT_COMPLETED -> {
                val deviceName = Build.DEVICE
                if (deviceName.contains("H760")) {
                    Log.i(TAG, "ACTION_BOOT_COMPLETED------")
                    val setIntent = Intent().apply {
                        setPackage("com.solreren.setting.x")
                        setClass(context, SettingService::class.java)
                        setAction(null)
                    }
                    context.startService(setIntent)

                    val serviceIntent = Intent().apply {
                        setPackage("com.solreren.setting.x")
                        setClass(context, AutoBtRemote::class.java)
                        setAction("android.remote.bluetooh")
                    }
                    context.startService(serviceIntent)

                }

                // The counter reset depends only on parseUserEvent's result.
                if (parseUserEvent()) {
                    initUserEventData(context)
                }
            }

            // The ethernet flag works as an edge detector. The "input" toast fires once when
            // ethernet is connected while the flag is false, and the "output" toast fires once on
            // DISCONNECTED while the flag is true. Repeated broadcasts in the same state show
            // nothing.
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
                ethernetInfo?.apply {
                    if (isConnected && !NetCheckState.hasConnectedEthernet){
                        // Clearing the Wi-Fi flag lets a later Wi-Fi CONNECTED broadcast toast
                        // again. While ethernet is flagged as connected, both Wi-Fi toasts are
                        // suppressed.
                        NetCheckState.hasConnected = false
                        Toast.makeText(context, R.string.input_ethernet, Toast.LENGTH_SHORT).show()
                        val info = context.getString(R.string.input_ethernet)
                        Log.d(TAG, info)
                        NetCheckState.hasConnectedEthernet = true
                    }else if (ethernetInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED
                              && NetCheckState.hasConnectedEthernet){
                        Toast.makeText(context, R.string.output_ethernet, Toast.LENGTH_SHORT).show()
                        val info = context.getString(R.string.output_ethernet)
                        Log.d(TAG, info)
                        NetCheckState.hasConnectedEthernet = false
                    }
                    Log.d(TAG, "info:" + ethernetInfo)
                }

            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                // The cast to a non-null SupplicantState requires the broadcast to carry
                // EXTRA_NEW_STATE.
                val state = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NEW_STATE) as SupplicantState
                val hasError = intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)
                // Defaults to 0 when the extra is absent, so only broadcasts that carry
                // ERROR_AUTHENTICATING enter the removal branches below.
                val err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
                Log.d(TAG, "state=" + state + "-----hasError=" + hasError + "----error=" + err)
                Log.d(
                    TAG,
                    "error=+" + err + ",+wifiinfo=" + wifiManager?.getConnectionInfo()
                )
                // Before P, the SSID is read from the current connection info at the moment of the
                // error.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                    if (err == WifiManager.ERROR_AUTHENTICATING) {
                        val wifiInfo = wifiManager?.connectionInfo
                        val lastConnectSsid = wifiInfo?.ssid
                        Log.d(TAG, "ERROR_AUTHENTICATING removeNetwork:" + lastConnectSsid)
                        // Skips the placeholder SSIDs "<unknown ssid>" and "0x", the text "null"
                        // and a real null. Any other value goes to removeNetwork, which compares
                        // it exactly with WifiConfiguration.SSID.
                        if (lastConnectSsid != "<unknown ssid>" && lastConnectSsid != "0x" && lastConnectSsid != "null" && lastConnectSsid != null) {
                            removeNetwork(lastConnectSsid)
                            Toast.makeText(
                                context,
                                "WiFi " + lastConnectSsid + " " + context.getString(R.string.wifi_password_err),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    if (err == WifiManager.ERROR_AUTHENTICATING) {
                        // From P on, the SSID comes from handshakeSsid, saved at FOUR_WAY_HANDSHAKE,
                        // instead of the current connection info.
                        Log.d(TAG, "androd_p_ERROR_AUTHENTICATING removeNetwork:" + handshakeSsid)
                        if (handshakeSsid != "<unknown ssid>" && handshakeSsid != "0x" && handshakeSsid != "null" && handshakeSsid != null) {
                            removeNetwork(handshakeSsid)
                            Toast.makeText(
                                context,
                                "WiFi " + handshakeSsid + " " + context.getString(R.string.wifi_password_err),
                                Toast.LENGTH_SHORT
                            ).show()
                            // Resetting to the text "null" makes the guard above reject it, so a
                            // second error without a new handshake removes nothing.
                            handshakeSsid = "null"
                        }
                    } else {
                        // remember the SSID during the handshake, the error arrives after it is gone
                        if (state == SupplicantState.FOUR_WAY_HANDSHAKE) {
                            // Overwritten at each handshake, so the error is attributed to the
                            // network most recently being joined.
                            handshakeSsid = wifiManager?.connectionInfo?.ssid
                        }
                    }
                }
            }
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                val info =
                    intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo
                Log.d(TAG, "info.state=======" + info.state)
                // refresh UI
                if (info.state == NetworkInfo.State.CONNECTED) {
                    // Toasts only on the change from not connected to connected, and never while
                    // ethernet is flagged as connected.
                    if (!NetCheckState.hasConnected && !NetCheckState.hasConnectedEthernet) {
                        // Restores the hotspot when the view model's stored Wi-Fi data says it was
                        // open.
                        val lastApState =
                            SettingViewModel.getInstance(context).wifiLiveData.wifiData.wifiApOpened
                        if(lastApState) {
                            WifiAPUtilAndroid80.getInstance(context).turnOnWifiAp()
                        }

                        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        val info: WifiInfo = wm.connectionInfo
                        Log.d(TAG,info.ssid + context.getString(R.string.wifi_connect_success) )
                        NetCheckState.connectWifiName = info.ssid

                        val name = NetCheckState.connectWifiName
                        // A placeholder name skips the toast, but hasConnected is still set to
                        // true below.
                        if (name != "<unknown ssid>" && name != "0x"){
                            Toast.makeText(
                                context,
                                "WIFI : " + info.ssid + context.getString(R.string.wifi_connect_success),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        NetCheckState.hasConnected = true
                    }
                } else if (info.state.toString() == "DISCONNECTED") {
                    // The toast uses the SSID stored at connect time, because the connection info
                    // no longer describes the lost network.
                    if (!NetCheckState.hasConnectedEthernet && NetCheckState.hasConnected) {
                        val disconnect = context.getString(R.string.wifi_disconnect_toast)
                        Log.d(TAG, disconnect)

                        val name = NetCheckState.connectWifiName
                        if (name != "<unknown ssid>" && name != "0x") {
                            Toast.makeText(
                                context,
                                "WIFI : " + NetCheckState.connectWifiName + context.getString(R.string.wifi_disconnect_toast),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        NetCheckState.hasConnected = false

                    }
                }

                // Kept separate from the toast block, so the portal probe is scheduled on every
                // CONNECTED broadcast, even when the toast was suppressed.
                if (info.state == NetworkInfo.State.CONNECTED) {
                    // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, which
                    // keeps the blocking HTTP request off the main thread. The coroutine is not
                    // tied to the receiver's lifetime.
                    GlobalScope.launch {
                        delay(3000L)
                        // The probe runs before first is checked, so every connect event makes a
                        // request, even after the login screen has been shown.
                        if (isWifiSetPortal() && first) {
                            first = false
                            setPortalSignIn(context)
                        }
                    }
                }
            }
        }

    }

    /**
     * With a null context nothing is written. commit writes synchronously, so the reset values are
     * stored before onReceive continues.
     */
    private fun initUserEventData(context: Context?) {
        Log.d(TAG, "initUserEventData")
        val userEventData = context?.getSharedPreferences("user_event_data", Context.MODE_PRIVATE)
            ?.edit()
        userEventData?.apply {
            putBoolean("eventDataReset", true)
            putInt("hdrCount", 0)
            putInt("3dCount", 0)
            commit()
        }
    }

    /**
     * Captive portal
     */
    private fun setPortalSignIn(context: Context?) {
        // The login activity and the dismiss action are sent only when isSignalTop is false.
        val isSignalTop = JgUtils.getJgUtilsInstances(context!!).isSignalTop
        Log.i(TAG, "JgUtils.getJgUtilsInstances(context).isSignalTop=" + isSignalTop)
        if (!JgUtils.getJgUtilsInstances(context!!).isSignalTop) {
            try {
                val intent = Intent()
                intent.setComponent(
                    ComponentName(
                        "com.solreren.setting.x",
                        "com.solreren.setting.CaptivePortalLogin"
                    )
                )
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)

                val dismissIntent = Intent()
                dismissIntent.setPackage("com.solreren.setting.x")
                dismissIntent.setClass(context!!, SettingService::class.java)
                // After the login screen is launched, SettingService receives the SETTINGS_DISMISS
                // action.
                dismissIntent.setAction("android.intent.action.SETTINGS_DISMISS")
                context?.startService(dismissIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isWifiSetPortal(): Boolean {
        var urlConnection: HttpURLConnection? = null
        try {
            Log.i(TAG, " isWifiSetPortal start:")
                urlConnection = URL("http://portal-check.example/generate_204").openConnection() as HttpURLConnection
                // anything other than 204 means the request was intercepted by a portal
                urlConnection.instanceFollowRedirects = false
                // Both timeouts are 10 s, so together with the 3 s delay a stalled probe can take
                // about 23 s before it gives up.
                urlConnection.connectTimeout = 10000
                urlConnection.readTimeout = 10000
                urlConnection.useCaches = false
                // Reading inputStream sends the request, and the response code is read afterwards.
                urlConnection.inputStream
                Log.i(TAG, " urlConnection.getResponseCode():" + urlConnection.responseCode)
                // Example: a 204 reply returns false. A 302 to a login page returns true, because
                // redirects are not followed.
                return urlConnection.responseCode != 204
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect()
            }
        }
        // Any exception, such as a timeout or no route, yields false, so no login screen opens
        // when the probe fails.
        return false
    }

    /**
     * Starts as the text "null", which the P branch treats as no captured SSID.
     */
    private var handshakeSsid: String? = "null"


    /***
     * if unconnect to Wi-Fi
     * @param state
     */
    private fun updateConnectionState(context: Context?, state: NetworkInfo.DetailedState?) {
        // A null state returns at once. Only CONNECTING, which sets hasConnecting, and
        // DISCONNECTED change anything; the other states fall through.
        Log.d(TAG, "state:" + state +" hasConnected:"+ NetCheckState.hasConnected +"  hasConnecting:"+NetCheckState.hasConnecting)
        if (state == null) return
        if (state == DetailedState.CONNECTING) {
            NetCheckState.hasConnecting = true
        }
        if (state == DetailedState.CONNECTED) {

        } else if (state == DetailedState.FAILED) {
        } else if (state == DetailedState.AUTHENTICATING) {

        } else if (state == DetailedState.OBTAINING_IPADDR) {
        } else if (state == DetailedState.DISCONNECTED) {
            // Searches saved configurations for one whose SSID equals the current connection's
            // SSID. The first such entry that is DISABLED decides the outcome.
            val ssid = wifiManager?.getConnectionInfo()?.getSSID()
            val configuredNetworks = wifiManager?.configuredNetworks
            if (configuredNetworks != null) {
                for (existingConfig in configuredNetworks) {
                    if (existingConfig == null) continue
                    if (existingConfig.SSID == ssid) {
                        if (existingConfig.status == WifiConfiguration.Status.DISABLED) {
                            // disableReason is a field of older SDKs, read by reflection.
                            val reasonDisabled = WifiConfiguration::class.java.getField("disableReason").getInt(existingConfig)
                            when (reasonDisabled) {
                                // Reasons 0 to 2 only clear hasConnected. Reason 3 also forgets
                                // the network and shows the password error.
                                0, 1, 2 -> NetCheckState.hasConnected = false
                                // authentication failure
                                3 -> {
                                    Log.i(TAG, " removeNetwork")
                                    removeNetwork(ssid)
                                    Toast.makeText(
                                        context,
                                        "WiFi " + ssid + " " + context?.getString(R.string.wifi_password_err),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    NetCheckState.hasConnected = false
                                }
                                else -> {}
                            }
                            // Returns after the first disabled match, while enabled matches let
                            // the loop continue.
                            return
                        }
                    } else {
                        continue
                    }
                }
            }
        }
    }





    private fun isEtherActive(context: Context?): Boolean {
        val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val etherNetInfo = connectivityManager.activeNetworkInfo
        // True only when the active network has TYPE_ETHERNET. A null active network gives false.
        return etherNetInfo != null && etherNetInfo.type == ConnectivityManager.TYPE_ETHERNET
    }

    private fun removeNetwork(ssid: String?) {
        // Stops at the first configuration whose SSID matches exactly, so at most one entry is
        // forgotten per call, even if several share the SSID.
        wifiManager?.configuredNetworks?.forEach {
            if (it.SSID == ssid){
                wifiManager?.forget(it.networkId, null)
                return
            }
        }
    }

}
