/*
 * Shows a two-row SeekBarWheel for bass and treble. onViewCreated copies audioBass and audioTreble
 * from settingViewModel.audioLiveData.audioData into the rows and tags them TYPE_AUDIO_LOW and
 * TYPE_AUDIO_HIGHT. A listener then writes each wheel change back into the field named by the
 * row's tag. onPause calls initData on the audio live data.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.solreren.setting.ModuleView
import com.solreren.setting.utils.Log
import com.solreren.setting.widget.SeekBarWheel
import com.solreren.setting.module.audio.AudioData
import com.solreren.setting.x.R

class AudioModeAdjustCfg(context: Context) : ModuleView(context) {

    /**
     * Each SeekBarItem carries one of these tags, and the change listener switches on it, so the
     * tag given to a row decides which audioData field it writes.
     */
    companion object {
        const val TYPE_AUDIO_LOW = "TYPE_AUDIO_LOW"
        const val TYPE_AUDIO_HIGHT = "TYPE_AUDIO_HIGHT"
    }

    private var wheelView: SeekBarWheel? = null
    /**
     * This is lateinit and is filled only in onViewCreated.
     */
    private lateinit var seekbars: MutableList<SeekBarWheel.SeekBarItem>

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.rgb_adjust_cfg, null, false)
    }

    override fun onViewCreated(view: View) {
        // The as cast throws if R.id.wheel is missing from rgb_adjust_cfg or is not a
        // SeekBarWheel.
        wheelView = view.findViewById(R.id.wheel) as SeekBarWheel
        seekbars = ArrayList()

        var item = SeekBarWheel.SeekBarItem()
        item.title = mContext.getString(R.string.audio_mode_user_low)
        // Each row starts at the stored value, so an audioBass of 5 puts the first row at 5.
        item.index = settingViewModel.audioLiveData.audioData.audioBass
        item.type = TYPE_AUDIO_LOW
        seekbars.add(item)

        item = SeekBarWheel.SeekBarItem()
        item.title = mContext.getString(R.string.audio_mode_user_hight)
        item.index = settingViewModel.audioLiveData.audioData.audioTreble
        item.type = TYPE_AUDIO_HIGHT
        seekbars.add(item)


        wheelView?.run {
            setItems(seekbars)
        }


        wheelView?.run {
            setOnSeekBarWheelListener(object : SeekBarWheel.OnSeekBarWheelListener {

                // The index is stored unchanged, and a type matching neither tag changes nothing
                // because the when has no else.
                override fun onSeekChange(item: SeekBarWheel.SeekBarItem, index: Int) {
                    Log.d("SeekBarWheel", "index:" + index)
                    when (item.type) {
                        TYPE_AUDIO_LOW -> {
                            settingViewModel.audioLiveData.audioData.audioBass = index
                        }
                        TYPE_AUDIO_HIGHT -> {
                            settingViewModel.audioLiveData.audioData.audioTreble = index
                        }

                    }
                }

            })
        }

    }


    override fun onPause() {
        super.onPause()
        settingViewModel.audioLiveData.initData()
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.audioLiveData.observe(view, Observer<AudioData> { audioData ->

        })
    }

}
