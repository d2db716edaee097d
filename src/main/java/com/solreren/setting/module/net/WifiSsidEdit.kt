/*
 * Shows one text field for entering a new network name and pops up the soft keyboard on it after a
 * delay. The submit button hands a non-empty name to a WifiSecurity screen through MainLiveData.
 */
package com.solreren.setting.module.net

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.vm.MainLiveData
import com.solreren.setting.x.R

class WifiSsidEdit(context: Context) : ModuleView(context) {
    private lateinit var ssidEditText: EditText
    private lateinit var ssidNextButton: Button

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.wifi_add_netword_edit, null)
    }

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = mContext.getString(R.string.wifi_add_new_ssid)
        ssidEditText = view.findViewById<View>(R.id.edit_password) as EditText
        // The keyboard is requested after a delay read from the showSoftInputDelay integer
        // resource rather than at once. By then the inflated field is more likely to be attached
        // and able to take input.
        Handler().postDelayed(Runnable {
            val imm: InputMethodManager =
                    mContext.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(ssidEditText, 0)
        }, resources.getInteger(R.integer.showSoftInputDelay).toLong())
        ssidEditText.hint = mContext.getString(R.string.wifi_add_new_ssid_hint)
        ssidNextButton = view.findViewById<View>(R.id.wifi_add_ssid_submit) as Button
        ssidNextButton.setOnClickListener(View.OnClickListener {
            // An empty field does nothing, so the flow only advances once at least one character
            // is typed. The typed text is passed as-is, without trimming, as the name argument of
            // WifiSecurity.
            if (ssidEditText.length() > 0) {
                MainLiveData.instance.setOperation(WifiSecurity(mContext, ssidEditText.text.toString()))
            }
        })
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.wifiLiveData.observe(view, Observer { wifiData ->

        })
    }
}
