/*
 * Edits the hotspot password. The field is prefilled from WifiData, the keyboard is raised after a
 * delay, and the button sorts the input into three cases by length. An empty password is saved and
 * starts an open hotspot. One to seven characters only shows a tip. Eight or more is saved and
 * starts a WPA hotspot. Both saving cases write WifiData first, then call the utility, refresh the
 * network state and leave.
 */
package com.solreren.setting.module.net.hotspot

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.solreren.android80library.WifiAPUtilAndroid80
import com.solreren.setting.ModuleView
import com.solreren.setting.module.net.WifiData
import com.solreren.setting.module.net.wifi.AccessPoint
import com.solreren.setting.utils.Log
import com.solreren.setting.x.R

class HotspotPwdCfg(context: Context) : ModuleView(context) {

    private var title: TextView? = null

    private var passwordEdit: EditText? = null
    private var connectBtn: Button? = null
    private var security = 0
    private var accessPoint: AccessPoint? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.hotspot_password_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(view, Observer<WifiData> {});
    }

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = resources.getString(R.string.hotspot_pwd)

        passwordEdit = view.findViewById<View>(R.id.edit_password) as EditText
        // Starts from the password stored in wifiLiveData's WifiData, the same value the name
        // screen reads.
        passwordEdit?.setText(settingViewModel.wifiLiveData.getWifiData().hotspotPwd)
        // 把键盘拉起来
        Handler().postDelayed(Runnable {
            // Delay and flag are the same as on the name screen: the showSoftInputDelay resource
            // and 0.
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(passwordEdit, 0)
        }, resources.getInteger(R.integer.showSoftInputDelay).toLong())

        connectBtn = view.findViewById<View>(R.id.wifi_connect_btn) as Button
        connectBtn?.setOnClickListener(View.OnClickListener {
            // Length decides the case. "" is saved as open, "abc12" (5) only shows the tip, and
            // "abcd1234" (8) is saved as WPA.
            if (passwordEdit?.text.toString().length == 0) {
                Log.i("passwordEdit length==" + passwordEdit?.text.toString().length)
                // Stored before the call, so HotspotNameCfg later reads an empty hotspotPwd and
                // picks WIFICIPHER_NOPASS for it.
                settingViewModel.wifiLiveData.getWifiData().hotspotPwd = passwordEdit?.text.toString()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The name comes from WifiData, so this screen changes only the password. An
                    // empty password goes with WIFICIPHER_NOPASS.
                    WifiAPUtil.getInstance(mContext).turnOnWifiAp(settingViewModel.wifiLiveData.getWifiData().hotspotName,passwordEdit?.text.toString(),WifiAPUtil.WifiSecurityType.WIFICIPHER_NOPASS, false)
                } else {
                    WifiAPUtilAndroid80.getInstance(mContext).setWifiApConfiguration(settingViewModel.wifiLiveData.getWifiData().hotspotName, passwordEdit?.text.toString())
                }
                // Refreshes here, before onBack, in both saving branches. The name screen instead
                // refreshes in onPause.
                settingViewModel.wifiLiveData.refreshNetState()
                onBack()
            } else if (passwordEdit?.text.toString().length < 8) {
                Toast.makeText(mContext, mContext!!.getString(R.string.hotspot_pwd_tip1), Toast.LENGTH_SHORT).show()
            } else {
                Log.i("passwordEdit length==" + passwordEdit?.text.toString().length)
                // Same order as the empty case: store, call, refresh, leave. Below API 26 only the
                // security type differs.
                settingViewModel.wifiLiveData.getWifiData().hotspotPwd = passwordEdit?.text.toString()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    WifiAPUtil.getInstance(mContext).turnOnWifiAp(settingViewModel.wifiLiveData.getWifiData().hotspotName,passwordEdit?.text.toString(),WifiAPUtil.WifiSecurityType.WIFICIPHER_WPA, false)
                } else {
                    // On API 26 and above this call matches the empty-password branch exactly, and
                    // no security type is passed.
                    WifiAPUtilAndroid80.getInstance(mContext).setWifiApConfiguration(settingViewModel.wifiLiveData.getWifiData().hotspotName, passwordEdit?.text.toString())
                }
                settingViewModel.wifiLiveData.refreshNetState()
                onBack()
            }
        })
    }
}
