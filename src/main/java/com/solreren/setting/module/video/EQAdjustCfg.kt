/*
 * Edits three audio equaliser levels, held as the bgr array in audioLiveData.audioData, through a
 * SeekBarWheel. The wheel is filled once from bgr, and each seek writes the new index back into
 * bgr. A self-rescheduling task redraws the wheel from the stored bgr every second. It is held off
 * for three seconds after resume and after each seek, so a refresh does not overwrite a value the
 * user is still changing. Pause cancels it.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.x.R
import java.util.concurrent.TimeUnit

class EQAdjustCfg(context: Context) : ModuleView(context) {

    private var wheelView :SeekBarWheel? = null

    private lateinit var seekbars: MutableList<SeekBarWheel.SeekBarItem>

    private val handler = Handler()
    /**
     * Reschedules itself after each run, so it keeps firing once a second until removeCallbacks is
     * called.
     */
    private val task = object : Runnable {
        override fun run() {
            wheelView?.refreshSeekBar(settingViewModel.audioLiveData.audioData.bgr)

            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
        }
    }

    override fun onCreateView(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.eq_adjust_cfg, null, false)

    override fun onViewCreated(view: View) {
        wheelView = view.findViewById<View>(R.id.wheel) as SeekBarWheel

        seekbars = mutableListOf()
        val bgr = settingViewModel.audioLiveData.audioData.bgr
        // With fewer than three values no items or listener are set, so the wheel stays empty and
        // nothing is written.
        if (bgr.size >= 3) {
            seekbars.add(SeekBarWheel.SeekBarItem().apply {
                title = resources.getString(R.string.audio_level_low)
                index = bgr[0]
                type = TYPE_EQ_B
            })

            seekbars.add(SeekBarWheel.SeekBarItem().apply {
                title = resources.getString(R.string.audio_level_middle)
                index = bgr[1]
                type = TYPE_EQ_G
            })

            seekbars.add(SeekBarWheel.SeekBarItem().apply {
                title = resources.getString(R.string.audio_level_high)
                index = bgr[2]
                type = TYPE_EQ_R
            })

            wheelView?.setItems(seekbars)

            wheelView?.setOnSeekBarWheelListener(object :
                    SeekBarWheel.OnSeekBarWheelListener {
                override fun onSeekChange(item: SeekBarWheel.SeekBarItem, index: Int) {
                    Log.d("SeekBarWheel", "index:$index")
                    // Removing before posting keeps at most one pending run, so repeated seeks
                    // keep pushing the next refresh three seconds out.
                    handler.removeCallbacks(task)
                    handler.postDelayed(task, TimeUnit.SECONDS.toMillis(3))
                    when (item.type) {
                        // Item types map to positions in reverse order of their letters: R writes
                        // bgr[2] for high, G writes bgr[1] for middle and B writes bgr[0] for low.
                        // Dragging high to 5 sets bgr[2] to 5.
                        TYPE_EQ_R -> {
                            bgr[2] = index
                        }
                        TYPE_EQ_G -> {
                            bgr[1] = index
                        }
                        TYPE_EQ_B -> {
                            bgr[0] = index
                        }
                    }

                    settingViewModel.audioLiveData.audioData.bgr = bgr
                }
            })
        }
    }


    override fun onResume() {
        super.onResume()
        handler.removeCallbacks(task)
        handler.postDelayed(task, TimeUnit.SECONDS.toMillis(3))
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(task)
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.projectionLiveData.observe(view, ProjectionDataObserver)
    }

    companion object {
        const val TYPE_EQ_R = "TYPE_EQ_R"
        const val TYPE_EQ_G = "TYPE_EQ_G"
        const val TYPE_EQ_B = "TYPE_EQ_B"
    }


}
