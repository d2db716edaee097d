package com.solreren.setting.module.signal

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.isEdidEnable
import com.solreren.setting.parseARCEnable
import com.solreren.setting.parseAvCount
import com.solreren.setting.parseCECEnable
import com.solreren.setting.parseColorRangeEnable
import com.solreren.setting.parseHdmiCount
import com.solreren.setting.parseSignalStartupEnable
import com.solreren.setting.parseVgaCount
import com.solreren.setting.utils.JgUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignalModule(context: Context) : ModuleView(context) {

    override fun registerObserve(owner: LifecycleOwner) {
        // Null emissions are skipped. Each non-null value starts a fresh MainScope coroutine, so
        // applySignal runs on the main thread.
        settingViewModel.signalLiveData.observe(owner, Observer<SignalData> { data ->
            data?.let {
                MainScope().launch {
                    applySignal(it, this@SignalModule, data)
                }
            }
        })
    }

    // Reads the device config off the main thread and hides unsupported items on the main thread.
    private fun checkSupport() {
        GlobalScope.launch(Dispatchers.IO) {
            hdmiCount = parseHdmiCount()
            // Zero ports hides every HDMI entry, and exactly one hides only the second entry, so
            // at most one of these two branches runs.
            if (hdmiCount == 0) {
                withContext(Dispatchers.Main) {
                    hideHdmi(this@SignalModule)
                }
            }
            if (hdmiCount == 1) {
                withContext(Dispatchers.Main) {
                    hideHdmi1(this@SignalModule)
                }
            }
            if (parseAvCount() == 0) withContext(Dispatchers.Main) {
                hideAv(this@SignalModule)
            }
            if (parseVgaCount() == 0) withContext(Dispatchers.Main) {
                hideVga(this@SignalModule)
            }
            // With EDID disabled, H710 keeps its EDID items. With it enabled, checkEdidEnabled
            // runs only when JgUtils matches H760 or S920.
            if (!isEdidEnable()) {
                if (Build.DEVICE != "H710") {
                    withContext(Dispatchers.Main) {
                        checkEdidDisabled(this@SignalModule)
                    }
                }
            } else if (JgUtils.isContains("H760") || JgUtils.isContains("S920")) {
                withContext(Dispatchers.Main) {
                    checkEdidEnabled(this@SignalModule)
                }
            }
            if (!parseSignalStartupEnable()) {
                withContext(Dispatchers.Main) {
                    disableSignalStartup(this@SignalModule)
                }
            }
            // H710 keeps CEC, ARC and color range visible even when the config disables them.
            if (!parseCECEnable() && Build.DEVICE != "H710") {
                withContext(Dispatchers.Main) {
                    checkCec(this@SignalModule)
                }
            }
            if (!parseARCEnable() && Build.DEVICE != "H710") {
                withContext(Dispatchers.Main) {
                    arc.visibility = View.GONE
                }
            }
            if (!parseColorRangeEnable() && Build.DEVICE != "H710") {
                withContext(Dispatchers.Main) {
                    checkColorRange(this@SignalModule)
                }
            }
        }
    }

}
