/*
 * Reacts to each non-null AudioData change by launching a main-thread coroutine that refreshes the
 * module's items through an AudioDataUpdater; null values are ignored.
 */
package com.solreren.setting.module.audio

import android.arch.lifecycle.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class AudioDataObserver(private val module: AudioModule): Observer<AudioData> {
    override fun onChanged(audioData: AudioData?) {
        audioData?.run {
            MainScope().launch {
                with(AudioDataUpdater(this@run, module)) { updateItems() }
            }
        }
    }
}
