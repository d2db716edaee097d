/*
 * Shows a 0–20 slider for the proximity sensor sensitivity of eye protection, with its number in a
 * label beside it. When the view is built, the slider and label are filled from the advanced data
 * held in the view model. After that, only changes the user makes are written back through the
 * advanced live data and echoed into the label.
 */
package com.solreren.setting.module.advanced

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.solreren.setting.ModuleView
import com.solreren.setting.x.R

@SuppressLint("SetTextI18n")
class EyeProtectSensitivityCfg(context: Context) : ModuleView(context) {

    private lateinit var sensitivityText: TextView
    private lateinit var sensitivitySeek: SeekBar

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.advance_eye_protect_sensitivity_cfg, null)
    }

    override fun onViewCreated(view: View) {

        sensitivityText = view.findViewById(R.id.eye_protect_value)
        sensitivitySeek = view.findViewById(R.id.eye_protect_seek)

        // Focus lets key presses move the slider at once; with the increment of 1 below, each
        // press moves one step, e.g. from 7 to 8.
        sensitivitySeek.requestFocus()

        sensitivitySeek.max = 20

        sensitivitySeek.keyProgressIncrement = 1

        val proximitySensorSensitivity =
            settingViewModel.advancedLiveData.advancedData.proximitySensorSensitivity
        // This is set before the listener is attached, so the initial value is not written back.
        sensitivitySeek.progress = proximitySensorSensitivity
        sensitivityText.text = "$proximitySensorSensitivity"

        sensitivitySeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress changes made in code report fromUser as false, so they are not saved.
                if (fromUser) {
                    settingViewModel.advancedLiveData.setProximitySensorSensitivity(progress)
                    sensitivityText.text = "$progress"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }
}
