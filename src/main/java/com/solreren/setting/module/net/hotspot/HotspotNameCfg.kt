/*
 * Edits the hotspot name. The field is prefilled from the shared WifiData and the soft keyboard is
 * raised after a delay set in resources. The button checks the text and passes it, with the stored
 * password, to the access point utility for the running API level, then leaves the screen.
 * Separately, onPause asks wifiLiveData to refresh the network state.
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

class HotspotNameCfg(context: Context) : ModuleView(context) {

    private var title: TextView? = null

    private var nameEdit: EditText? = null
    private var connectBtn: Button? = null
    private var security = 0
    private var accessPoint: AccessPoint? = null

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.hotspot_name_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(view, Observer<WifiData> {

        })
    }

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = resources.getString(R.string.hotspot_name)

        nameEdit = view.findViewById<View>(R.id.edit_name) as EditText
        // Prefills with the name currently held in wifiLiveData's WifiData, so the user edits it
        // rather than retyping it.
        nameEdit?.setText(settingViewModel.wifiLiveData.getWifiData().hotspotName)

        // 把键盘拉起来
        Handler().postDelayed(Runnable {
            // Runs later on the handler's looper. The delay comes from the showSoftInputDelay
            // integer resource, and flag 0 requests the keyboard with no extra options.
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(nameEdit, 0)
        }, resources.getInteger(R.integer.showSoftInputDelay).toLong())

        connectBtn = view.findViewById<View>(R.id.wifi_connect_btn) as Button
        connectBtn?.setOnClickListener(View.OnClickListener {
            // Only an empty name is rejected. Whitespace such as "  " has length 2, so it is
            // accepted and sent as the name.
            if (nameEdit?.text.toString().length == 0) {
                Toast.makeText(mContext, mContext!!.getString(R.string.hotspot_name_tip1), Toast.LENGTH_SHORT).show()
            } else {
                Log.i("hotspotName==" + nameEdit?.text.toString())
                // Below API 26, WifiAPUtil is given WPA security, or none for an empty password.
                // API 26 and above only takes the name and the password.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The name comes from the edit box and the password from WifiData, so only the
                    // name changes here. isNullOrEmpty also treats a null stored password as an
                    // open hotspot.
                    WifiAPUtil.getInstance(mContext).turnOnWifiAp(nameEdit?.text.toString(), settingViewModel.wifiLiveData.getWifiData().hotspotPwd, if (settingViewModel.wifiLiveData.getWifiData().hotspotPwd.isNullOrEmpty()) WifiAPUtil.WifiSecurityType.WIFICIPHER_NOPASS else WifiAPUtil.WifiSecurityType.WIFICIPHER_WPA, false)
                } else {
                    // This screen does not write the typed name back into WifiData.
                    WifiAPUtilAndroid80.getInstance(mContext).setWifiApConfiguration(nameEdit?.text.toString(), settingViewModel.wifiLiveData.getWifiData().hotspotPwd)
                }
                // Leaves only after the utility call returns. The empty-name branch shows the tip
                // and keeps the user on this screen.
                onBack()
            }
        })


    }
    override fun onPause() {
        super.onPause()
        // Every pause of this screen requests the refresh, whether or not the button was pressed.
        Log.i("hotspot onPause........");
        settingViewModel.wifiLiveData.refreshNetState()
    }
}
