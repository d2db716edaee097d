/*
 * Edits the digital zoom level with a seek bar whose progress is the zoom minus a minimum read
 * from parseMinDigitalZoom. When the user moves the bar, progress + minZoom is sent to changeZoom.
 * The observer applies the reverse to set the bar and shows the raw zoom as text. The views and
 * minZoom are assigned in onViewCreated, so the observer relies on that having run first.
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
import com.solreren.setting.parseMinDigitalZoom
import com.solreren.setting.x.R

class DigitalZoomCfg(context: Context) : ModuleView(context) {

    private lateinit var zoomSeek: SeekBar
    private lateinit var zoomText: TextView
    /**
     * Stays 0 until onViewCreated reads it, and is added back to progress for every change that is
     * sent.
     */
    private var minZoom = 0
    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.projection_zoom_cfg, null)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.projectionLiveData.observe(view, Observer<ProjectionData>{ data ->
            data?.apply {
                // For example, with minZoom 50 and digitalZoom 80, the bar sits at 30 out of a max
                // of 50.
                zoomSeek.progress = data.digitalZoom - minZoom
                zoomText.text = data.digitalZoom.toString()
            }
        })
    }

    override fun onViewCreated(view: View) {
        minZoom = parseMinDigitalZoom()
        zoomText = view.findViewById(R.id.projection_zoom_value)
        zoomSeek = view.findViewById(R.id.projection_zoom_seek)
        zoomSeek.requestFocus()
        // Seek progress is offset by the minimum zoom value
        zoomSeek.max = 100 - minZoom
        // The range 0..(100 - minZoom) maps onto zoom minZoom..100, and each key press moves one
        // zoom step.
        zoomSeek.keyProgressIncrement = 1
        zoomSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user moves are forwarded, so the observer setting the progress does not
                // echo back into changeZoom.
                if (fromUser){
                    settingViewModel.projectionLiveData.changeZoom(progress + minZoom)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }
}
