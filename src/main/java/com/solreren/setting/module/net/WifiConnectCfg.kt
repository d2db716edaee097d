/*
 * Shows the password dialog for a chosen Wi‑Fi network and turns the typed password into a
 * WifiConfiguration. Each change of the shared wifiLiveData calls init, which stores the selected
 * access point and its security type and shows its SSID in the title. When the connect button is
 * pressed, getConfig builds a configuration from the access point and the password. A non-null
 * result is submitted back through wifiLiveData and the dialog closes; null either closes it for
 * an already connected network or shows an error toast. The title only shows the SSID if
 * onViewCreated has found the title view before init runs.
 */
package com.solreren.setting.module.net

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.wifi.AccessPoint
import com.solreren.setting.x.R

/**
 * 点击待连接wifi ssid时，弹出wifi密码输入界面
 */
class WifiConnectCfg(context: Context) : ModuleView(context) {

    private var accessPoint: AccessPoint? = null
    /**
     * Copied from the access point in init; getConfig returns null for any value other than 0, 1
     * or 2.
     */
    private var security: Int = 0
    private var title: TextView? = null
    private var passwordEdit: EditText? = null
    private var connectBtn: Button? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.wifi_password_fragment, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(view, object : Observer<WifiData> {
            override fun onChanged(wifiData: WifiData?) {
                init(wifiData)
            }
        })
    }

    private fun init(wifiData: WifiData?) {
        accessPoint = wifiData?.selectAccessPoint
        security = accessPoint?.security ?: throw NullPointerException()
        title?.text = accessPoint?.ssid
    }

    override fun onViewCreated(view: View) {
        title = view.findViewById(R.id.third_item_title) as TextView
        passwordEdit = view.findViewById(R.id.edit_password) as EditText
        // The keyboard request is deferred by the showSoftInputDelay resource rather than made
        // while the view is still being built.
        Handler().postDelayed({
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            imm.showSoftInput(passwordEdit, 0)
        }, resources.getInteger(R.integer.showSoftInputDelay).toLong())

        connectBtn = view.findViewById(R.id.wifi_connect_btn) as Button
        connectBtn?.setOnClickListener {
            // A null config means either a network with a saved networkId or a rejected password.
            // Only a CONNECTED access point closes the dialog; every other case shows the password
            // error toast.
            if (getConfig() == null) {
                if (accessPoint?.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    onBack()
                } else {
                    Toast.makeText(mContext, R.string.wifi_passwork_err, Toast.LENGTH_SHORT)
                            .show()
                }
            } else {
                settingViewModel.wifiLiveData.submit(getConfig())
                onBack()
            }
        }
    }

    private fun getConfig(): WifiConfiguration? {
        // An access point that already has a networkId (anything but -1) gets no new
        // configuration, so the click handler falls back to its connected-state check.
        if (accessPoint != null && accessPoint?.networkId != -1) {
            return null
        }
        val cfg = WifiConfiguration()
        if (accessPoint == null) {
            cfg.SSID = AccessPoint.convertToQuotedString(
                    title?.text.toString())
            // 没有选中的接入点时，按隐藏SSID的网络处理
            cfg.hiddenSSID = true
        } else if (accessPoint?.networkId == -1) {
            cfg.SSID = AccessPoint.convertToQuotedString(accessPoint?.ssid)
        } else {
            cfg.networkId = accessPoint?.networkId ?: throw NullPointerException()
        }

        when (security) {
            // open
            0 -> {
                cfg.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE)
                return cfg
            }

            // WEP
            1 -> {
                cfg.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE)
                cfg.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN)
                cfg.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED)
                // Passwords under 8 characters are rejected; for example, a 5-character WEP key
                // returns null and the click handler shows the error toast.
                if ((passwordEdit?.length() ?: throw NullPointerException()) < 8) {
                    return null
                } else {
                    // Only a 10, 26 or 58 character all-hex string is stored raw as the key, for
                    // example "0123456789". Anything else, such as "password1", is wrapped in
                    // double quotes as a text key.
                    val length = passwordEdit?.length()
                    val password = passwordEdit?.text.toString()
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*".toRegex())) {
                        cfg.wepKeys[0] = password
                    } else {
                        cfg.wepKeys[0] = "\"$password\""
                    }
                    return cfg
                }
            }

            // PSK
            2 -> {
                cfg.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK)
                // This uses the same 8-character minimum as WEP.
                return if ((passwordEdit?.length() ?: throw NullPointerException()) < 8) {
                    null
                } else {
                    val password = passwordEdit?.text.toString()
                    // A 64-character hex string is stored raw as the pre-shared key, while any
                    // other passphrase, such as "mypassword", is quoted.
                    if (password.matches("[0-9A-Fa-f]{64}".toRegex())) {
                        cfg.preSharedKey = password
                    } else {
                        cfg.preSharedKey = "\"$password\""
                    }
                    cfg
                }
            }

            else -> return null
        }
    }
}
