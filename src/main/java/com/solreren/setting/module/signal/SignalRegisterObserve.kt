/*
 * Turns the stored signal settings into resource ids and switch states, then shows them on the
 * signal module's views. Each lookup runs as its own async job on Dispatchers.Default while the
 * EDID rows' visibility is set. The function then awaits the jobs in turn and writes each result
 * to a view. These view writes run in the caller's coroutine context, so the scope must be on the
 * main thread.
 */
package com.solreren.setting.module.signal

import android.view.View
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.isEdidEnable
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.x.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.registerObserveSignal(module: SignalModule, data: SignalData, signal: SignalData) {

    val startup = async(Dispatchers.Default) {
        when (signal.signalStartup) {
            JmGOTVManager.TV_SOURCE.HDMI -> {
                // With two HDMI inputs the first one gets the numbered HDMI 1 label; any other
                // count uses the plain HDMI label.
                if (module.hdmiCount == 2) {
                    R.string.signal_hdmi1
                } else {
                    R.string.signal_hdmi
                }
            }
            JmGOTVManager.TV_SOURCE.HDMI2 -> R.string.signal_hdmi2
            JmGOTVManager.TV_SOURCE.AV -> R.string.signal_av
            JmGOTVManager.TV_SOURCE.ATV -> R.string.signal_vga
            else -> R.string.signal_none
        }
    }

    val iSignal = async(Dispatchers.Default) {
        when (signal.currentSignal) {
            JmGOTVManager.TV_SOURCE.HDMI -> R.id.item_signal_hdmi
            JmGOTVManager.TV_SOURCE.HDMI2 -> R.id.item_signal_hdmi1
            JmGOTVManager.TV_SOURCE.AV -> R.id.item_signal_av
            JmGOTVManager.TV_SOURCE.ATV -> R.id.item_signal_vga
            else -> R.id.item_signal_local
        }
    }

    val iEdid = async(Dispatchers.Default) {
        // Values other than 1 or 2, such as 0, select the auto EDID option.
        when (signal.edid) {
            1 -> R.id.edid_14
            2 -> R.id.edid_20
            else -> R.id.edid_auto
        }
    }

    val iColorRange = async(Dispatchers.Default) {
        // Any value outside 0 and 1 falls back to the auto label.
        when (signal.colorRange) {
            0 -> R.string.color_range_level1
            1 -> R.string.color_range_level2
            else -> R.string.mfc_level_auto
        }
    }

    // CEC and ARC are read from data, while every other value here comes from signal.
    val iCec = async(Dispatchers.Default) {
        data.cec
    }

    val iArc = async(Dispatchers.Default){
        data.arc
    }

    // EDID options are hidden for the local storage source
    if (signal?.currentSignal == JmGOTVManager.TV_SOURCE.STORAGE) {
        module.edid14?.visibility = View.GONE
        module.edid20?.visibility = View.GONE
        module.edidauto?.visibility = View.GONE
        module.edidLine?.visibility = View.GONE
    } else {
        // With EDID disabled these rows keep the visibility they already had, and so does the auto
        // row when the H760 check matches.
        if (isEdidEnable()) {
            module.edid14?.visibility = View.VISIBLE
            module.edid20?.visibility = View.VISIBLE
            module.edidLine?.visibility = View.VISIBLE
            if (!JgUtils.isContains("H760")) {
                module.edidauto?.visibility = View.VISIBLE
            }
        }
    }

    // Each await suspends until its job finishes, so the views update in this fixed order.
    module.signal_root_layout?.setGroupChecked("signal", iSignal.await())

    module.signal_root_layout?.setGroupChecked("edid", iEdid.await())

    module.item_signal_startup?.valueString =
        module.resources.getString(
            startup.await()
        )
    
    module.colorRange?.valueString =
        module.resources.getString(
            iColorRange.await()
        )

    module.cec.checked = iCec.await()

    module.arc.checked = iArc.await()
}
