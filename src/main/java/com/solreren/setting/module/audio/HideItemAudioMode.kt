/*
 * Removes the item_audio_mode view from the layout; GONE frees its space.
 */
package com.solreren.setting.module.audio

import android.view.View

internal fun AudioModule.hideItemAudioMode() {
    item_audio_mode.visibility = View.GONE
}
