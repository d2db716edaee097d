/*
 * Builds the system information settings page by inflating its layout, binding each row to a
 * ConfigItem field and filling the rows once from the shared view model. Most values are copied
 * from the single SystemData held by systemLiveData, and the Wi-Fi MAC is copied from
 * wifiLiveData. After the values are set, rows are hidden according to the parse* checks, so a
 * hidden row still holds its value. The values are written only in onViewCreated, so they show
 * whatever the data held at that moment.
 */
package com.solreren.setting.module.system

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.parseDeviceModel
import com.solreren.setting.parseFocusMcuVersion
import com.solreren.setting.parseHardwareVersion
import com.solreren.setting.parseNetOption
import com.solreren.setting.parseSimNum
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.x.R

class SystemInfoCfg(context: Context) : ModuleView(context) {

    private lateinit var systemVersion: ConfigItem
    private lateinit var uiVersion: ConfigItem
    private lateinit var settingVersion: ConfigItem
    private lateinit var mcuVersion: ConfigItem
    private lateinit var focusMcuVersion: ConfigItem
    private lateinit var macAddress: ConfigItem
    private lateinit var wifiMacAddress: ConfigItem
    private lateinit var storageInfo: ConfigItem
    private lateinit var memoryInfo: ConfigItem
    private lateinit var dlpInfo: ConfigItem
    private lateinit var snInfo: ConfigItem
    private lateinit var deviceModel: ConfigItem
    private lateinit var hardwareVersion: ConfigItem
    private lateinit var imei1: ConfigItem
    private lateinit var imei2: ConfigItem

    /**
     * The view is inflated with no parent and attachToRoot false, so the returned root is not
     * attached here.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.system_info_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        val enterAction: (ConfigItem) -> Unit = { }

        (view.findViewById<View>(R.id.third_item_title) as TextView).text =
            resources.getString(R.string.system_info_title)
        // Every lateinit field must be bound here before anything reads it; a missing id makes
        // findViewById return null and the non-null cast then throws, as does a view of another
        // type.
        systemVersion = view.findViewById<View>(R.id.system_info_version) as ConfigItem
        uiVersion = view.findViewById<View>(R.id.system_info_ui_version) as ConfigItem
        settingVersion = view.findViewById<View>(R.id.system_info_setting_version) as ConfigItem
        mcuVersion = view.findViewById<View>(R.id.system_info_mcu_version) as ConfigItem
        focusMcuVersion = view.findViewById<View>(R.id.system_info_focus_mcu_version) as ConfigItem
        macAddress = view.findViewById<View>(R.id.system_info_mac_address) as ConfigItem
        wifiMacAddress = view.findViewById<View>(R.id.system_info_wifiMac_address) as ConfigItem
        storageInfo = view.findViewById<View>(R.id.system_info_storage) as ConfigItem
        memoryInfo = view.findViewById<View>(R.id.system_info_memory) as ConfigItem
        dlpInfo = view.findViewById<View>(R.id.system_info_dlp_version) as ConfigItem
        snInfo = view.findViewById<View>(R.id.system_info_sn) as ConfigItem
        deviceModel = view.findViewById<View>(R.id.system_device_model) as ConfigItem
        hardwareVersion = view.findViewById<View>(R.id.system_info_hardware_version) as ConfigItem
        imei1 = view.findViewById<View>(R.id.system_info_imei1) as ConfigItem
        imei2 = view.findViewById<View>(R.id.system_info_imei2) as ConfigItem

        systemVersion.setOnClickAction(enterAction)

        // systemData is a non-null val created with the singleton, so this block runs on each
        // call.
        settingViewModel.systemLiveData.systemData?.let {
            systemVersion.valueString = it.systemVersion
            uiVersion.valueString = it.uiVersion
            settingVersion.valueString = it.settingVersion
            mcuVersion.valueString = it.mcuVersion
            focusMcuVersion.valueString = it.focusMcuVersion
            macAddress.valueString = it.mac
            storageInfo.valueString = it.storage
            memoryInfo.valueString = it.memory
            // Only the DLP version goes through JgUtils.replaceBlank before display; every other
            // value is shown as stored.
            dlpInfo.valueString = JgUtils.replaceBlank(it.dlpVersion)
            snInfo.valueString = it.sn
            deviceModel.valueString = it.deviceModel
            hardwareVersion.valueString = it.hardwareVersion
            imei1.valueString = it.imei1
            imei2.valueString = it.imei2
        }

        // The Wi-Fi MAC comes from a separate live data object, so it is set even outside the
        // SystemData block.
        wifiMacAddress.valueString = settingViewModel.wifiLiveData.wifiData.wifiMac

        // The Ethernet MAC row stays visible only when the net option string contains "eth", for
        // example "eth,wifi" keeps it.
        if (!parseNetOption().contains("eth")) macAddress.visibility = View.GONE
        if (!parseHardwareVersion()) hardwareVersion.visibility = View.GONE
        // With 0 SIMs both IMEI rows are hidden and with 1 only the second is hidden; 2 or any
        // other count keeps both visible.
        when (parseSimNum()) {
            0 -> {
                imei1.visibility = View.GONE
                imei2.visibility = View.GONE
            }
            1 -> {
                imei2.visibility = View.GONE
            }
            else -> { }
        }
        if (!parseDeviceModel()) deviceModel.visibility = View.GONE
        if (!parseFocusMcuVersion()) focusMcuVersion.visibility = View.GONE
    }
}
