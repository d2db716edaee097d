/*
 * Hides audio settings entries whose keys are missing from the parsed audio option list. Each view
 * change switches to the main dispatcher, so a caller may run this suspending check off the main
 * thread.
 */
package com.solreren.setting.module.audio

import android.os.Build
import android.view.View
import com.solreren.setting.parseAudioOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each check is independent: a missing key hides only its own entry, so an option list with no
 * known keys hides every entry except the ones an "H710" device keeps.
 */
internal suspend fun AudioModule.checkOptionSupport() {
    val audioCfg = parseAudioOption()

    if (!audioCfg.contains("souEff")){
        withContext(Dispatchers.Main) {
            soundEffects.visibility = View.GONE
        }
    }

    if (!audioCfg.contains("spOut")){
        withContext(Dispatchers.Main) {
            hideSpdifOutMode()
        }
    }

    if (!audioCfg.contains("btSpeaker")){
        withContext(Dispatchers.Main) {
            hideBluetoothSpeaker()
        }
    }

    // When Build.DEVICE is "H710", balance, AVC, surround and audio mode stay visible even if
    // their keys are absent.
    if (!audioCfg.contains("bl") && Build.DEVICE != "H710"){
        withContext(Dispatchers.Main) {
            hideBalance()
        }
    }

    if (!audioCfg.contains("mic")) {
        withContext(Dispatchers.Main) {
            hideMic()
        }
    }

    if (!audioCfg.contains("avc") && Build.DEVICE != "H710") {
        withContext(Dispatchers.Main) {
            hideAvc()
        }
    }

    if (!audioCfg.contains("surround") && Build.DEVICE != "H710") {
        withContext(Dispatchers.Main) {
            hideSurround()
        }
    }

    if (!audioCfg.contains("eq")) {
        withContext(Dispatchers.Main) {
            hideEq()
        }
    }

    if (!audioCfg.contains("audioMode") && Build.DEVICE != "H710") {
        withContext(Dispatchers.Main) {
            hideItemAudioMode()
        }
    }
}
