/*
 * Reads six audio values concurrently on the default dispatcher, turning the output device and
 * mode numbers into display strings, then awaits each result in a fixed order and writes it to the
 * matching AudioModule item. As an extension on CoroutineScope, updateItems runs its reads as
 * children of the caller's scope.
 */
package com.solreren.setting.module.audio

import com.solreren.setting.x.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// Resolves the observed audio data on the default dispatcher and applies it to the module's items in order.
class AudioDataUpdater(private val data: AudioData, private val module: AudioModule) {

    suspend fun CoroutineScope.updateItems() {
        val deviceStringDefer = async(Dispatchers.Default) {
            val resources = module.resources
            val out = data.audioOut
            // Each arm is an integer resource read at runtime, so arms are checked top to bottom
            // and the first equal value wins; unmatched values show the device string.
            val strId = when (out) {
                module.resources.getInteger(R.integer.audio_out_device) -> R.string.audio_out_device
                module.resources.getInteger(R.integer.audio_out_pcm) -> R.string.audio_out_pcm
                module.resources.getInteger(R.integer.audio_out_raw) -> R.string.audio_out_raw
                else -> R.string.audio_out_device
            }
            resources.getString(strId)
        }

        val fxDefer = async(Dispatchers.Default) {
            data.systemSound
        }

        val btDefer = async(Dispatchers.Default) {
            data.bluetoothSpeaker
        }

        val avcDefer = async(Dispatchers.Default) {
            data.avc
        }

        val surroundDefer = async(Dispatchers.Default) {
            data.surround
        }

        val modeDefer = async(Dispatchers.Default) {
            val resources = module.resources
            val mode = data.audioMode
            // Modes 0 to 4 have their own names; any other value, such as 5, shows standard.
            val strId = when (mode) {
                0 -> R.string.audio_mode_standard
                1 -> R.string.audio_mode_music
                2 -> R.string.audio_mode_cinema
                3 -> R.string.audio_mode_sports
                4 -> R.string.audio_mode_user
                else -> R.string.audio_mode_standard
            }
            resources.getString(strId)
        }

        // Awaiting in order means a slow read delays every assignment after it, and if a read
        // throws, await rethrows and the later items keep their old values.
        module.spdifOutMode.valueString = deviceStringDefer.await()
        module.soundEffects.checked = fxDefer.await()
        module.bluetoothSpeaker.checked = btDefer.await()
        module.avc.checked = avcDefer.await()
        module.surround.checked = surroundDefer.await()
        module.item_audio_mode.valueString = modeDefer.await()
    }
}
