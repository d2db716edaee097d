/*
 * Edits the trapezoid zoom with a seek bar that runs inverted: progress equals the value from
 * getTrapezoidYMax minus the stored trapezoid value. When the user moves the bar, minZoom -
 * progress is sent to changeZoomTrapezoid. The observer sets the progress back the same way and
 * displays 100 minus the value. The views and minZoom are assigned in onViewCreated, so the
 * observer relies on that having run first.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.x.R

class DigitalZoomTrapezoidCfg(context: Context) : ModuleView(context) {

    private lateinit var zoomText: TextView
    private lateinit var zoomSeek: SeekBar
    /**
     * Holds the getTrapezoidYMax result and serves as both the bar's max and the offset for
     * inverting.
     */
    private var minZoom = 0

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.projection_zoom_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.projectionLiveData.observe(view, Observer<ProjectionData>{ data ->
            data?.apply {
                // For example, with minZoom 20 and digitalZoomTrapezoid 5, progress is 15 and the
                // text shows 95; a value of 0 puts the bar at its end, 20.
                zoomSeek.progress = minZoom - data.digitalZoomTrapezoid
                zoomText.text = (100-data.digitalZoomTrapezoid).toString()
            }
        })
    }

    override fun onViewCreated(view: View) {
        minZoom = settingViewModel.projectionLiveData.getTrapezoidYMax()
        zoomText = view.findViewById(R.id.projection_zoom_value)
        zoomSeek = view.findViewById(R.id.projection_zoom_seek)
        zoomSeek.requestFocus()
        // Seek progress runs inverted against the trapezoid value
        zoomSeek.max = minZoom
        zoomSeek.keyProgressIncrement = 1
        zoomSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user moves are forwarded, so progress 0 sends minZoom and a full bar sends
                // 0.
                if (fromUser){
                    settingViewModel.projectionLiveData.changeZoomTrapezoid(minZoom - progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
    }
}
