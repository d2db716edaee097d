/*
 * Shows and edits the IP settings of one Wi-Fi access point chosen elsewhere, and lets the user
 * connect, disconnect, forget it or save a static IP. onViewCreated binds the widgets and click
 * handlers; onResume then reads the shared wifiData from settingViewModel, and init fills the
 * fields and picks a helper by SDK level. The static toggle drives refreshViews, which relabels
 * the two buttons, so each click handler branches on the toggle state. saveStaticIp checks the
 * fields against the values loaded in init before passing them to the helper, which saves through
 * saveListener.
 */
package com.solreren.setting.module.net

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.kk.WifiConfigHelper
import android.kk.WifiHelperKK
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.ethernet.EthernetUtils
import com.solreren.setting.module.net.wifi.AccessPoint
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class WifiInfoCfg(context: Context) : ModuleView(context) {

    private var title: TextView? = null
    private var operationBtn: Button? = null
    private var ignoreBtn: Button? = null
    private var statusEnable: ConfigItem? = null
    private var ipAdress: ConfigItem? = null
    private var subnetMask: ConfigItem? = null
    private var gateway: ConfigItem? = null
    private var dns1: ConfigItem? = null
    private var dns2: ConfigItem? = null

    private var accessPoint: AccessPoint? = null //connect info
    private var isConnected = false
    private var wifiHelper: WifiConfigHelper? = null
    /**
     * These hold the values shown when init ran while connected, so saveStaticIp can spot an
     * unchanged form. They stay null when not connected, so any valid input then counts as a
     * change. dns2 is not tracked.
     */
    private var loadedIpAddress: String? = null
    private var loadedNetmask: String? = null
    private var loadedGateway: String? = null
    private var loadedDns1: String? = null

    /**
     * The save result is only logged; it changes neither the UI nor the return value of
     * saveStaticIp.
     */
    private val saveListener = object : WifiManager.ActionListener {
        override fun onSuccess() {
            Log.d("WifiInfoCfg", "devtag onSuccess ")
        }

        override fun onFailure(reason: Int) {
            Log.d("WifiInfoCfg", "devtag onFailure ")
        }
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.wifi_info_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
    }

    override fun onResume() {
        super.onResume()
        // The data is read again on each resume, so the fields follow whichever access point is
        // selected now.
        val wifiData = settingViewModel.wifiLiveData.wifiData
        init(wifiData)
    }

    private fun init(wifiData: WifiData?) {
        accessPoint = wifiData?.selectAccessPoint
        // Both helpers are built from the access point's networkId. The !! throws if there is no
        // selected access point or it has no networkId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wifiHelper = WifiHelper(mContext, accessPoint?.networkId!!)
        } else {
            //适配4.4版本
            wifiHelper = WifiHelperKK(mContext, accessPoint?.networkId!!)
        }
        // The helper's ipAssignment sets the toggle: on means static mode, which is the mode the
        // Save path and refreshViews expect.
        statusEnable?.checked = wifiHelper?.ipAssignment!!
        title?.text = accessPoint?.ssid
        // Only the CONNECTED state counts, so an access point that is still connecting takes the
        // not-connected path.
        isConnected = accessPoint?.detailedState == NetworkInfo.DetailedState.CONNECTED
        if (isConnected) {  //联网状态下，获取网络ip dns信息
            ipAdress?.editString = wifiData?.wifiConfig?.ipAddress
            subnetMask?.editString = wifiData?.wifiConfig?.netMask
            gateway?.editString = wifiData?.wifiConfig?.gateway
            dns1?.editString = wifiData?.wifiConfig?.dns1
            dns2?.editString = wifiData?.wifiConfig?.dns2
            loadedIpAddress = wifiData?.wifiConfig?.ipAddress
            loadedNetmask = wifiData?.wifiConfig?.netMask
            loadedGateway = wifiData?.wifiConfig?.gateway
            loadedDns1 = wifiData?.wifiConfig?.dns1
        } else {
            // Only hints are set here, so text already in a field stays.
            ipAdress?.editHint = "0.0.0.0"
            subnetMask?.editHint = "0.0.0.0"
            gateway?.editHint = "0.0.0.0"
            dns1?.editHint = "0.0.0.0"
            dns2?.editHint = "0.0.0.0"
        }

        // This runs after the toggle is set, so the buttons match the loaded mode. statusEnable
        // must already be bound by onViewCreated, or the !! throws.
        refreshViews(statusEnable?.checked!!)
    }

    /**
     * focus is true in static mode: the fields become editable and the buttons read reset and
     * save. Otherwise they read connect or disconnect, and ignore.
     */
    private fun refreshViews(focus: Boolean) {
        ipAdress?.isFocusable = focus
        subnetMask?.isFocusable = focus
        gateway?.isFocusable = focus
        dns1?.isFocusable = focus
        dns2?.isFocusable = focus

        if (focus) {
            operationBtn?.visibility = View.VISIBLE
            operationBtn?.text = mContext.getString(R.string.reset_modify)
            ignoreBtn?.text = mContext.getString(R.string.save)
        } else {
            if (isConnected) {
                operationBtn?.visibility = View.VISIBLE
                operationBtn?.text = mContext.getString(R.string.wifi_disconnect)
            } else {
                // Visibility is not set here, so the button keeps whatever visibility it already
                // had.
                operationBtn?.text = mContext.getString(R.string.wifi_connect)
            }
            ignoreBtn?.text = mContext.getString(R.string.wifi_ignore)
        }
    }

    private fun saveStaticIp(): Boolean {
        val ipAddress = ipAdress?.editString
        val netmask = subnetMask?.editString
        val gatewayAddress = gateway?.editString
        val dns1 = dns1?.editString
        val dns2 = dns2?.editString

        if (ipAddress == "0.0.0.0" || netmask == "0.0.0.0" || gatewayAddress == "0.0.0.0" || dns1 == "0.0.0.0"
            || !EthernetUtils.isValidIpAddress(ipAddress) || !EthernetUtils.isValidIpAddress(netmask) || !EthernetUtils.isValidIpAddress(gatewayAddress) || !EthernetUtils.isValidIpAddress(
                dns1
            )
        ) {
            Toast.makeText(mContext, R.string.ip_check_err, Toast.LENGTH_SHORT).show()
            return false
        } else if (ipAddress == loadedIpAddress && netmask == loadedNetmask && gatewayAddress == loadedGateway && dns1 == loadedDns1) {
            Toast.makeText(mContext, R.string.ip_change_tip, Toast.LENGTH_SHORT).show()
            return false
        }
        // A result of 0 means the helper accepted the input; null (no helper) or any other code
        // shows the error toast.
        val result = wifiHelper?.processIpSettings(ipAddress, gatewayAddress, netmask, dns1)
        if (result != null && result == 0) {
            // The configuration is updated before save, and save reports its outcome to
            // saveListener.
            wifiHelper?.updateConfiguration()
            wifiHelper?.save(saveListener)
        } else {
            Toast.makeText(mContext, R.string.ip_check_err, Toast.LENGTH_SHORT).show()
        }
        Log.d("saveStaticIp result:$result")
        // True only when the helper accepted the input and the settings were saved.
        return result == 0
    }

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.content_layout) as ConfigLinearLayout).requestFocus()
        title = view.findViewById<View>(R.id.third_item_title) as TextView
        operationBtn = view.findViewById<View>(R.id.wifi_operation_btn) as Button
        ignoreBtn = view.findViewById<View>(R.id.wifi_ignore_btn) as Button
        statusEnable = view.findViewById<View>(R.id.status_enable) as ConfigItem
        ipAdress = view.findViewById<View>(R.id.ip_adress) as ConfigItem
        subnetMask = view.findViewById<View>(R.id.subnet_mask) as ConfigItem
        gateway = view.findViewById<View>(R.id.network_car) as ConfigItem
        dns1 = view.findViewById<View>(R.id.dns1) as ConfigItem
        dns2 = view.findViewById<View>(R.id.dns2) as ConfigItem

        //忽略 保存
        ignoreBtn?.setOnClickListener {
            // In static mode this button is Save, and the page closes only when saveStaticIp
            // returns true. Otherwise it is Ignore, which forgets the access point and closes.
            if (statusEnable?.checked!!) {
                if (saveStaticIp()) {
                    onBack()
                }
            } else {
                settingViewModel.wifiLiveData.forget(accessPoint)
                onBack()

            }
        }
        operationBtn?.setOnClickListener {
            // In static mode this button is Reset, which reloads the fields from the current live
            // data without saving.
            if (statusEnable?.checked!!) {
                ipAdress?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.ipAddress
                subnetMask?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.netMask
                gateway?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.gateway
                dns1?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.dns1
                dns2?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.dns2
            } else {
                if (isConnected) {
                    settingViewModel.wifiLiveData.forget(accessPoint)
                } else {
                    // This connects with the access point's stored config. The !! throws if it is
                    // null.
                    settingViewModel.wifiLiveData.connect(accessPoint?.config!!)
                }
                onBack()
            }
        }
        // Turning the toggle on only unlocks the fields, and nothing is saved until Save is
        // pressed. Turning it off restores the live values, clears ipAssignment and saves at once.
        statusEnable?.setOnToggleChanged { _, on ->
            refreshViews(on)
            if (!on) {
                ipAdress?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.ipAddress
                subnetMask?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.netMask
                gateway?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.gateway
                dns1?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.dns1
                dns2?.editString = settingViewModel.wifiLiveData.wifiData?.wifiConfig?.dns2
                wifiHelper?.ipAssignment = false
                wifiHelper?.updateConfiguration()
                wifiHelper?.save(saveListener)
            }
        }
    }
}
