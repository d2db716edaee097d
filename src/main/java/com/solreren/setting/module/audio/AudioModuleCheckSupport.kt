package com.solreren.setting.module.audio

import android.os.Build
import com.solreren.setting.parseAudioOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each step runs only when its key is absent from the parsed audio option. Parsing stays on the
 * caller's dispatcher, and each step switches to Main.
 */
internal suspend fun AudioModule.checkSupport() {
    val audioCfg = parseAudioOption()

    if (!audioCfg.contains("souEff")){
        withContext(Dispatchers.Main) {
            checkSupportStep1()
        }
    }

    if (!audioCfg.contains("spOut")){
        withContext(Dispatchers.Main) {
            checkSupportStep2()
        }
    }

    if (!audioCfg.contains("btSpeaker")){
        withContext(Dispatchers.Main) {
            checkSupportStep3()
        }
    }

    // On device H710 this step is skipped even when "bl" is absent. The avc, surround and
    // audioMode steps follow the same rule.
    if (!audioCfg.contains("bl") && Build.DEVICE != "H710"){
        withContext(Dispatchers.Main) {
            checkSupportStep4()
        }
    }

    if (!audioCfg.contains("mic")) {
        withContext(Dispatchers.Main) {
            checkSupportStep5()
        }
    }

    if (!audioCfg.contains("avc") && Build.DEVICE != "H710") {
        withContext(Dispatchers.Main) {
            checkSupportStep6()
        }
    }

    if (!audioCfg.contains("surround") && Build.DEVICE != "H710") {
        withContext(Dispatchers.Main) {
            checkSupportStep7()
        }
    }

    if (!audioCfg.contains("eq")) {
        withContext(Dispatchers.Main) {
            checkSupportStep8()
        }
    }

    if (!audioCfg.contains("audioMode") && Build.DEVICE != "H710") {
        withContext(Dispatchers.Main) {
            checkSupportStep9()
        }
    }
}
