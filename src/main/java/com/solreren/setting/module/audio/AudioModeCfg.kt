/*
 * Shows five audio-mode radio items and keeps their checked state in step with the shared view
 * model's audio data. onViewCreated binds the items, hides unsupported modes and turns each radio
 * pick into an audioMode number written into audioLiveData. registerObserve maps audioMode back to
 * a radio id to check.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View

import com.solreren.setting.ModuleView
import com.solreren.setting.module.video.AudioModeAdjustCfg
import com.solreren.setting.parseAudioMode
import com.solreren.setting.widget.ConfigItem
import com.solreren.setting.widget.ConfigLinearLayout
import com.solreren.setting.x.R

class AudioModeCfg(context: Context) : ModuleView(context) {

    private lateinit var standard: ConfigItem
    private lateinit var music: ConfigItem
    private lateinit var cinema: ConfigItem
    private lateinit var sports: ConfigItem
    private lateinit var user: ConfigItem
    private lateinit var audioModeGroup: ConfigLinearLayout

    override fun onCreateView(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.audio_mode_cfg, null, false)

    // Hides the modes the device config does not list; H710 always shows all of them.
    private fun checkSupport() {
        val mode = parseAudioMode()
        if (Build.DEVICE == "H710")
            return
        if (!mode.contains("stand"))
            standard.visibility = View.GONE
        if (!mode.contains("music"))
            music.visibility = View.GONE
        if (!mode.contains("cinema"))
            cinema.visibility = View.GONE
        if (!mode.contains("sports"))
            sports.visibility = View.GONE
        if (!mode.contains("user"))
            user.visibility = View.GONE
    }

    /**
     * The lateinit fields are assigned here, and the observer in registerObserve also reads
     * audioModeGroup, so this must run before that observer fires.
     */
    override fun onViewCreated(view: View) {
        standard = view.findViewById(R.id.item_audio_mode_standard) as ConfigItem
        music = view.findViewById(R.id.item_audio_mode_music) as ConfigItem
        cinema = view.findViewById(R.id.item_audio_mode_cinema) as ConfigItem
        sports = view.findViewById(R.id.item_audio_mode_sports) as ConfigItem
        user = view.findViewById(R.id.item_audio_mode_user) as ConfigItem
        audioModeGroup = view.findViewById(R.id.item_audio_mode_group) as ConfigLinearLayout
        checkSupport()
        audioModeGroup.setOnRadioCheckListener { group, checkedId, _ ->

            if (group == GROUP) {
                when (checkedId) {
                    R.id.item_audio_mode_cinema -> {
                        // Mode numbers are standard 0, music 1, cinema 2, sports 3 and user 4;
                        // registerObserve reverses this same table, so both places must change
                        // together.
                        settingViewModel.audioLiveData.audioData.audioMode = 2
                    }
                    R.id.item_audio_mode_music -> {
                        settingViewModel.audioLiveData.audioData.audioMode = 1
                    }
                    R.id.item_audio_mode_sports -> {
                        settingViewModel.audioLiveData.audioData.audioMode = 3
                    }
                    R.id.item_audio_mode_standard -> {
                        settingViewModel.audioLiveData.audioData.audioMode = 0
                    }
                    R.id.item_audio_mode_user -> {
                        settingViewModel.audioLiveData.audioData.audioMode = 4
                        // Picking user also pushes an AudioModeAdjustCfg view through
                        // mainLiveData, after the mode number is set.
                        settingViewModel.mainLiveData.setOperation(AudioModeAdjustCfg(mContext))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun registerObserve(view: LifecycleOwner) {
        settingViewModel.audioLiveData.observe(view, Observer {
            // When the owner is a ConfigLinearLayout that is not visible, the update is skipped
            // and the checked item stays as it was.
            if (view is ConfigLinearLayout && view.visibility != View.VISIBLE) return@Observer
            it?.run {
                // For example, audioMode 3 checks the sports item, while 0 or any value outside 1
                // to 4 checks standard.
                audioModeGroup.setGroupChecked(GROUP, when (audioMode) {
                    1 -> R.id.item_audio_mode_music
                    2 -> R.id.item_audio_mode_cinema
                    3 -> R.id.item_audio_mode_sports
                    4 -> R.id.item_audio_mode_user
                    else -> R.id.item_audio_mode_standard
                })
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // initData is called on the audio live data each time the view pauses, after the base
        // class's onPause.
        settingViewModel.audioLiveData.initData()
    }

    companion object {
        /**
         * The radio listener compares against this key and setGroupChecked is passed the same key,
         * so both must stay equal.
         */
        const val GROUP = "audio_mode"
    }
}
