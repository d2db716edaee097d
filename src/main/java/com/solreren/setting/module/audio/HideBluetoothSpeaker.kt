/*
 * Removes the bluetoothSpeaker view from the layout; GONE, unlike INVISIBLE, frees its space.
 */
package com.solreren.setting.module.audio

import android.view.View

internal fun AudioModule.hideBluetoothSpeaker() {
    bluetoothSpeaker.visibility = View.GONE
}
