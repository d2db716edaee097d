/*
 * Shows a seek bar and value text for the vertical keystone offset. It reads the range and the
 * current value from settingViewModel.projectionLiveData and writes user changes back through
 * changeTrapezoidY. The bar has no negative positions, so the signed offset is shifted by yMax in
 * both directions.
 */
package com.solreren.setting.module.projection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.x.R

class KeystoneUpDownCfg : ModuleView {

    constructor(context: Context) : super(context)

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.keystone_un_down_cfg, null)
    }

    private var yMax: Int = 0

    private lateinit var offsetSeek: SeekBar
    private lateinit var offsetText: TextView


    override fun onViewCreated(view: View) {
        offsetText = view.findViewById(R.id.keystone_up_down_value)
        offsetSeek = view.findViewById(R.id.keystone_up_down_seek)
        offsetSeek.requestFocus()
        yMax = settingViewModel.projectionLiveData.getTrapezoidYMax()

        // Offsets run from -yMax to yMax, so the bar spans 2*yMax steps; with yMax 20 the max is
        // 40.
        offsetSeek.max = yMax * 2
        offsetSeek.keyProgressIncrement = 1

        val offset = settingViewModel.projectionLiveData
            .projectionData.manualTrapezoidY
        // With yMax 20, an offset of -5 sets progress 15.
        offsetSeek.progress = yMax + offset
        offsetText.text = "$offset"

        offsetSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user moves are written, so setting progress above does not echo back to the
                // model.
                if (fromUser) {
                    settingViewModel.projectionLiveData.changeTrapezoidY(progress - yMax)
                    offsetText.text = "${progress - yMax}"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }
}
