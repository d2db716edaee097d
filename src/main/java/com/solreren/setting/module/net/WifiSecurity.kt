package com.solreren.setting.module.net

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

/**
 * Second step of adding a hidden network: the security of the SSID typed on WifiSsidEdit (radio
 * index 0 none, 1 WEP, 2 WPA/WPA2 PSK) and its password. Connect joins the network built by
 * getConfig; a config it refuses (password under 8 characters) shows the password error.
 */
class WifiSecurity(context: Context, ssid: String) : NetworkModuleView(context, ssid, 0) {

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.wifi_security, null)
    }

    override fun onViewCreated(view: View) {
        (view as ConfigLinearLayout).setOnRadioCheckListener { _, _, index ->
            security = index
        }
        val passwordEdit = view.findViewById<View>(R.id.edit_password) as EditText
        view.findViewById<View>(R.id.wifi_connect_btn).setOnClickListener {
            val config = getConfig(ssid, security, if (security == 0) null else passwordEdit.text.toString())
            if (config == null) {
                Toast.makeText(mContext, R.string.wifi_passwork_err, Toast.LENGTH_SHORT).show()
            } else {
                settingViewModel.wifiLiveData.submit(config)
                onBack()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The base constructor runs onViewCreated before ssid is assigned, so the title is set
        // here.
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = ssid
    }
}
