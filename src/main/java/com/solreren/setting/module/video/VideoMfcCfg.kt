/*
 * Shows a radio group of motion-compensation levels bound to the mcdi field of the shared video
 * data. A check passes the listener's level argument straight to changeMfc. Unless the current
 * signal source is STORAGE, the level is also stored as "last_mcdi_mode" in the "mcdi_mode"
 * preferences. The observer maps mcdi 0 to 3 back to an item, falling back to off. Pausing reposts
 * the data, and destroying removes the video floating window.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class VideoMfcCfg(context: Context) : ModuleView(context) {
    private lateinit var mfcGroup: ConfigLinearLayout
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advanced_mfc_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        mfcGroup = view.findViewById<View>(R.id.mfc_group) as ConfigLinearLayout
        // Unlike the HDR screen, neither the group name nor the id is checked; the level comes
        // from the listener's third argument. changeMfc does not post, so observers see the new
        // value only at the next initData.
        mfcGroup.setOnRadioCheckListener { group, id, level ->
            settingViewModel.videoLiveData.changeMfc(level)
            val signalData = settingViewModel.signalLiveData.signalData
            // A null signalData makes currentSignal null, which differs from STORAGE, so the level
            // is stored in that case too.
            if(signalData?.currentSignal != JmGOTVManager.TV_SOURCE.STORAGE)
                storeMcdiMode(level)
        }

        setOnKeyCodeListener {
            // 608: device-specific key code that closes the settings
            if (it.action == KeyEvent.ACTION_DOWN && it.keyCode == 608) {
                settingViewModel.mainLiveData.exit(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        settingViewModel.videoLiveData.initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        VideoFloatingWindow.getInstance(mContext).removeFloatingWindow()
    }

    override fun registerObserve(owner: LifecycleOwner) {
        super.registerObserve(owner)
        settingViewModel.videoLiveData.observe(owner, Observer {
            mfcGroup.setGroupChecked(
                GROUP, when (it?.mcdi) {
                    0 -> R.id.mfc_off
                    1 -> R.id.mfc_low
                    2 -> R.id.mfc_middle
                    3 -> R.id.mfc_high
                    else -> R.id.mfc_off
                }
            )
        })
    }

    private fun storeMcdiMode(level: Int) {
        // commit writes synchronously on the listener's thread.
        val sp = mContext.getSharedPreferences("mcdi_mode", android.content.Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt("last_mcdi_mode", level)
        editor.commit()
    }

    companion object {
        const val GROUP = "mfcLevel"
    }
}
