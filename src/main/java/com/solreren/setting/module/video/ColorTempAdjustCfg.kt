/*
 * Shows a six-row SeekBarWheel for the red, green and blue gain and offset values in
 * settingViewModel.videoLiveData.videoData. onViewCreated clears userColorTempChange and builds
 * one tagged SeekBarItem per value. The wheel listener writes each change back into the field that
 * the tag names. Releasing MENU calls resetWbGainOffset and then refreshes the wheel from
 * videoData. onResume scrolls to the row whose type equals selectedType, and onPause calls
 * initData on the video live data.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.x.R

class ColorTempAdjustCfg(context: Context) : ModuleView(context) {

    companion object {

        /**
         * onSeekChange switches on these tags, so each must stay distinct and match the tag set on
         * its row.
         */
        const val TYPE_WbRedGain = "WbRedGain"
        const val TYPE_WbRedOffset = "WbRedOffset"
        const val TYPE_WbGreenGain = "WbGreenGain"
        const val TYPE_WbGreenOffset = "WbGreenOffset"
        const val TYPE_WbBlueGain = "WbBlueGain"
        const val TYPE_WbBlueOffset = "WbBlueOffset"
    }


    private var wheelView: SeekBarWheel? = null
    /**
     * This is lateinit and filled in onViewCreated, so onResume throws if it runs before the view
     * is created.
     */
    private lateinit var seekbars: MutableList<SeekBarWheel.SeekBarItem>
    private var rg: SeekBarWheel.SeekBarItem? = null
    private var ro: SeekBarWheel.SeekBarItem? = null
    private var gg: SeekBarWheel.SeekBarItem? = null
    private var go: SeekBarWheel.SeekBarItem? = null
    private var bg: SeekBarWheel.SeekBarItem? = null
    private var bo: SeekBarWheel.SeekBarItem? = null
    /**
     * The default, TYPE_WbRedOffset, is the second row added, so onResume calls
     * scrollSelection(1).
     */
    public var selectedType = TYPE_WbRedOffset

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.color_temp_adjust_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        // This flag is cleared every time the view is built, before any row is filled.
        settingViewModel.videoLiveData.videoData.userColorTempChange = false

        wheelView = view.findViewById(R.id.wheel) as SeekBarWheel

        // When Build.DEVICE contains H760, the range becomes -20 to 20; otherwise the wheel keeps
        // its own range.
        if (Build.DEVICE.contains("H760")) {
            wheelView?.maxValue = 20
            wheelView?.minValue = -20
        }

        // Rows are added in the same order that resetView passes values to refreshSeekBar, so the
        // two lists must change together.
        seekbars = ArrayList()
        rg = SeekBarWheel.SeekBarItem()
        rg?.title = resources.getString(R.string.red_gain)
        rg?.index = settingViewModel.videoLiveData.videoData.redGain

        rg?.type = TYPE_WbRedGain

        seekbars.add(rg!!)

        ro = SeekBarWheel.SeekBarItem()
        ro?.title = resources.getString(R.string.red_offset)
        ro?.index = settingViewModel.videoLiveData.videoData.redOffset

        ro?.type = TYPE_WbRedOffset

        seekbars.add(ro!!)

        gg = SeekBarWheel.SeekBarItem()
        gg?.title = resources.getString(R.string.green_gain)
        gg?.index = settingViewModel.videoLiveData.videoData.greenGain

        gg?.type = TYPE_WbGreenGain

        seekbars.add(gg!!)

        go = SeekBarWheel.SeekBarItem()
        go?.title = resources.getString(R.string.green_offset)
        go?.index = settingViewModel.videoLiveData.videoData.greenOffset

        go?.type = TYPE_WbGreenOffset

        seekbars.add(go!!)

        bg = SeekBarWheel.SeekBarItem()
        bg?.title = resources.getString(R.string.blue_gain)
        bg?.index = settingViewModel.videoLiveData.videoData.blueGain
        bg?.type = TYPE_WbBlueGain
        seekbars.add(bg!!)

        bo = SeekBarWheel.SeekBarItem()
        bo?.title = resources.getString(R.string.blue_offset)
        bo?.index = settingViewModel.videoLiveData.videoData.blueOffset
        bo?.type = TYPE_WbBlueOffset
        seekbars.add(bo!!)



        wheelView?.run {
            setItems(seekbars)
        }

        wheelView?.run {
            setOnSeekBarWheelListener(object : SeekBarWheel.OnSeekBarWheelListener {
                // An unknown type writes nothing, and the index is stored unscaled, so moving the
                // red gain row to 7 sets redGain to 7.
                override fun onSeekChange(item: SeekBarWheel.SeekBarItem, index: Int) {
                    Log.d("SeekBarWheel", "${item.type}+ index: $index")
                    when (item.type) {
                        TYPE_WbRedGain -> {
                            settingViewModel.videoLiveData.videoData.redGain = index
                        }
                        TYPE_WbRedOffset -> {
                            settingViewModel.videoLiveData.videoData.redOffset = index
                        }

                        TYPE_WbGreenGain -> {
                            settingViewModel.videoLiveData.videoData.greenGain = index

                        }

                        TYPE_WbGreenOffset -> {
                            settingViewModel.videoLiveData.videoData.greenOffset = index

                        }

                        TYPE_WbBlueGain -> {
                            settingViewModel.videoLiveData.videoData.blueGain = index

                        }

                        TYPE_WbBlueOffset -> {
                            settingViewModel.videoLiveData.videoData.blueOffset = index

                        }
                    }
                }
            })
        }


        setOnKeyCodeListener {
            // Only an ACTION_UP of KEYCODE_MENU acts, so one press resets once; all other keys and
            // actions fall through.
            when (it.action) {
                KeyEvent.ACTION_UP -> {
                    when (it.keyCode) {
                        KeyEvent.KEYCODE_MENU -> {
                            settingViewModel.videoLiveData.resetWbGainOffset()
                            resetView()
                        }
                    }
                }
            }
        }

    }

    private fun resetView() {
        // Handler() binds to the calling thread's Looper. The refresh runs 100 ms later and reads
        // videoData then, so it shows the values resetWbGainOffset left.
        Handler().postDelayed(Runnable {
            wheelView?.refreshSeekBar(
                intArrayOf(
                    settingViewModel.videoLiveData.videoData.redGain,
                    settingViewModel.videoLiveData.videoData.redOffset,
                    settingViewModel.videoLiveData.videoData.greenGain,
                    settingViewModel.videoLiveData.videoData.greenOffset,
                    settingViewModel.videoLiveData.videoData.blueGain,
                    settingViewModel.videoLiveData.videoData.blueOffset
                )
            )
        }, 100)

    }

    override fun onResume() {
        super.onResume()
        // The loop stops at the first row whose type equals selectedType, and if no row matches,
        // the wheel is not scrolled.
        val size = seekbars.size
        for (i in 0 until size) {
            if (seekbars[i].type == selectedType) {
                wheelView?.scrollSelection(i)
                break
            }
        }
    }

    override fun onPause() {
        super.onPause()
        settingViewModel.videoLiveData.initData()
    }

    override fun registerObserve(view: LifecycleOwner) {
    }

}
