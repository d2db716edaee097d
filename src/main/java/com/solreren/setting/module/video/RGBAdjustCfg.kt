/*
 * Builds a settings page whose wheel holds red, green and blue sliders bound to the projection
 * data's rgb values. Setup runs 100 ms after the view is created. It reads rgb and adds one slider
 * per channel when the light mode contains "user". It then attaches a listener that writes each
 * moved slider's index back into rgb. onPause calls updateUI on the projection live data.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.parseLightMode
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.x.R

class RGBAdjustCfg(context: Context) : ModuleView(context) {

    companion object {
        /**
         * These tags mark which channel a SeekBarItem controls; the listener matches item.type
         * against them.
         */
        const val TYPE_DLP_R = "TYPE_DLP_R"
        const val TYPE_DLP_G = "TYPE_DLP_G"
        const val TYPE_DLP_B = "TYPE_DLP_B"
    }

    private var wheelView: SeekBarWheel? = null

    private lateinit var seekbars: MutableList<SeekBarWheel.SeekBarItem>

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.rgb_adjust_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        wheelView = view.findViewById<View>(R.id.wheel) as SeekBarWheel

        seekbars = mutableListOf()

        // Handler() uses the calling thread's looper, so the block runs on that thread once the
        // 100 ms delay has passed.
        Handler().postDelayed(
            {

                var rgb = settingViewModel.projectionLiveData.projectionData.rgb
                // With fewer than three values no items are set and no listener is attached, since
                // indices 0 to 2 are read and written below.
                if (rgb.size >= 3) {
                    // RGB sliders are only offered in the user light mode
                    if (parseLightMode().contains("user")) {
                        val r = SeekBarWheel.SeekBarItem()
                        r.title = resources.getString(R.string.user_rgb_r)
                        r.index = rgb[0]
                        r.type = TYPE_DLP_R
                        seekbars.add(r)

                        val g = SeekBarWheel.SeekBarItem()
                        g.title = resources.getString(R.string.user_rgb_g)
                        g.index = rgb[1]
                        g.type = TYPE_DLP_G
                        seekbars.add(g)

                        val b = SeekBarWheel.SeekBarItem()
                        b.title = resources.getString(R.string.user_rgb_b)
                        b.index = rgb[2]
                        b.type = TYPE_DLP_B
                        seekbars.add(b)
                    }

                    // Outside user mode the list is empty, yet it is still set and the listener
                    // still attached.
                    wheelView?.setItems(seekbars)
                    wheelView?.requestFocus()

                    wheelView?.setOnSeekBarWheelListener(object : SeekBarWheel.OnSeekBarWheelListener {
                        override fun onSeekChange(item: SeekBarWheel.SeekBarItem, index: Int) {
                            Log.d("SeekBarWheel", "index:$index")
                            // Example: moving the green slider to 7 sets rgb[1] = 7; any other
                            // type leaves rgb unchanged but still reaches the assignment below.
                            when (item.type) {

                                TYPE_DLP_R -> {
                                    rgb[0] = index
                                }
                                TYPE_DLP_G -> {
                                    rgb[1] = index
                                }
                                TYPE_DLP_B -> {
                                    rgb[2] = index
                                }
                            }

                            // rgb is the reference read at setup, and it is assigned back to
                            // projectionData after every change.
                            settingViewModel.projectionLiveData.projectionData.rgb = rgb
                        }
                    })
                }
            },
            100
        )


    }


    override fun onPause() {
        super.onPause()

        settingViewModel.projectionLiveData.updateUI()
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.projectionLiveData.observe(view, Observer { _ ->
        })
    }
}
