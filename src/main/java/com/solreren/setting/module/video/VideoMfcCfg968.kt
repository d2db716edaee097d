/*
 * Shows a radio group for the MFC level and keeps it in step with the shared video LiveData:
 * checking a button passes its level to changeMfc, and each emitted value checks the matching
 * button again. Pausing calls initData on that LiveData, and destroying removes the video floating
 * window.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class VideoMfcCfg968 constructor(context: Context) : ModuleView(context) {
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advanced_mfc_cfg968, null, false)
    }

    private lateinit var mfcGroup: ConfigLinearLayout

    override fun onViewCreated(view: View) {
        mfcGroup = view.findViewById<View>(R.id.mfc_group) as ConfigLinearLayout
        mfcGroup.setOnRadioCheckListener { _, _, levelProgress ->
            settingViewModel.videoLiveData.changeMfc(levelProgress)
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

    override fun registerObserve(view: LifecycleOwner) {
        super.registerObserve(view)
        settingViewModel.videoLiveData.observe(view, Observer {
            // A null value, or any mcdi other than 0 or 1, falls back to the off button.
            mfcGroup.setGroupChecked(GROUP, when (it?.mcdi) {
                0 -> R.id.mfc_off
                1 -> R.id.mfc_auto
                else -> R.id.mfc_off
            })
        })
    }

    companion object {
        /**
         * Key of the radio group that setGroupChecked updates.
         */
        const val GROUP = "mfcLevel"
    }
}
