/*
 * Shows the audio output choice of device, PCM or raw as a radio group and keeps that group in
 * step with the audio data in settingViewModel in both directions. onViewCreated hides options
 * that the SPDIF mode list does not name. It also turns each user pick in the "audioOut" group
 * into an integer resource value for changeAudioOut. registerObserve maps the stored audioOut
 * integer back to a radio id whenever the live data changes. Both mappings fall back to the device
 * option for an unknown value.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.solreren.setting.ModuleView
import com.solreren.setting.parseSpdifOutMode
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class AudioOutCfg(context: Context): ModuleView(context) {

    companion object {
        /**
         * This is the group name that the radio listener filters on and that the observer checks
         * under, so both sides must use this one string.
         */
        const val GROUP = "audioOut"
    }

    private lateinit var device: ConfigItem

    private lateinit var pcm: ConfigItem

    private lateinit var raw: ConfigItem


    override fun registerObserve(owner: LifecycleOwner) {
        settingViewModel.audioLiveData.observe(owner, Observer {
            it?.run {
                resources.getInteger(R.integer.audio_out_device)
                // The view must already exist when data arrives, because a null lookup result
                // fails the non-null cast.
                val group = view?.findViewById<View>(R.id.audio_out_group) as ConfigLinearLayout
                // For example, if audioOut equals the audio_out_pcm integer, the pcm item is
                // checked, and a value matching none of the three checks the device item.
                group.setGroupChecked(GROUP, when(audioOut) {
                    resources.getInteger(R.integer.audio_out_device) -> R.id.audio_out_device
                    resources.getInteger(R.integer.audio_out_pcm) -> R.id.audio_out_pcm
                    resources.getInteger(R.integer.audio_out_raw) -> R.id.audio_out_raw

                    else -> R.id.audio_out_device
                })
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater): View = inflater.inflate(R.layout.audio_out_cfg,null)

    override fun onViewCreated(view: View) {
        (view.findViewById<View>(R.id.third_item_title) as TextView).text = resources.getString(R.string.audio_out_device)
        device = view.findViewById<View>(R.id.audio_out_device) as ConfigItem
        pcm = view.findViewById<View>(R.id.audio_out_pcm) as ConfigItem
        raw = view.findViewById<View>(R.id.audio_out_raw) as ConfigItem
        // An option stays visible only if its key (dev, pcm or raw) appears in the parsed SPDIF
        // mode list.
        val spdifCfg = parseSpdifOutMode()

        if (!spdifCfg.contains("dev")){
            device.visibility = View.GONE
        }

        if (!spdifCfg.contains("pcm")){
            pcm.visibility = View.GONE
        }

        if (!spdifCfg.contains("raw")){
            raw.visibility = View.GONE
        }

        val group = view.findViewById<View>(R.id.audio_out_group) as ConfigLinearLayout
        // The listener ignores the checked argument and sends the picked id's value on each
        // callback for this group.
        group.setOnRadioCheckListener { group: String, checkedId:Int, checked:Int ->
            if (group == GROUP) {
                settingViewModel.audioLiveData.changeAudioOut(when(checkedId){
                    R.id.audio_out_device -> resources.getInteger(R.integer.audio_out_device)

                    R.id.audio_out_pcm -> resources.getInteger(R.integer.audio_out_pcm)

                    R.id.audio_out_raw -> resources.getInteger(R.integer.audio_out_raw)

                    else -> resources.getInteger(R.integer.audio_out_device)
                })
            }
        }
    }

}
