/*
 * Fills the advanced settings screen from an AdvancedData snapshot and from the setting view
 * model's live data. The observe extension runs in the caller's CoroutineScope and starts one
 * async job on Dispatchers.Default for each item value, either a resource string or a boolean. It
 * then awaits each job in turn and writes the result into the module's item fields. Items are
 * nullable, so a missing item is skipped. The HDMI auto item comes next, and the focus limit item
 * is set last, only when the parsed advance option contains "fLi".
 */
package com.solreren.setting.module.advanced

import android.os.Build
import com.solreren.setting.parseAdvanceOption
import com.solreren.setting.utils.JgUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * The observer's module supplies the items, the resources and the settingViewModel. The advanced
 * snapshot may be null, but the `!!` steps below throw on null, so observe only completes with
 * non-null data.
 */
class AdvancedRegisterObserveCoroutine(private val observer: AdvancedDataObserver<*>,private val advanced: AdvancedData?) {

    // 协程注册观察者
    suspend fun CoroutineScope.observe() {
        // A null advanced makes the equals call yield null, so the `!!` on the next line throws
        // before any item is set.
        var countDownString = advanced?.countDownString
        if (countDownString?.equals("")!!) {
            // An empty countdown is shown as the closed label.
            countDownString = observer.module.resources.getString(com.solreren.setting.x.R.string.closed)
        }
        observer.module.item_advanced_shutdown_delay?.valueString = countDownString
        val fan = async(Dispatchers.Default) {
            // fanLevel 0 is auto, 2 and 3 map directly, and any other value (or null advanced)
            // gives an empty string. Level 1 is device dependent: "J6", "1895", "H72H" and "JmGO_Q6"
            // devices show level1, all others show full.
            if (advanced?.fanLevel == 0) {
                observer.module.resources.getString(com.solreren.setting.x.R.string.advanced_fan_auto)
            } else if (advanced?.fanLevel == 1) {
                // J6 is a substring match, while H72H on the next line must equal the whole device
                // name.
                if (Build.DEVICE.contains("J6")) {
                    observer.module.resources.getString(com.solreren.setting.x.R.string.fan_level1)
                } else {
                    if (Build.DEVICE.contains("1895")||Build.DEVICE == "H72H"||JgUtils.isContains("JmGO_Q6")){
                        observer.module.resources.getString(com.solreren.setting.x.R.string.fan_level1)
                    }else{
                        observer.module.resources.getString(com.solreren.setting.x.R.string.advanced_fan_full)
                    }

                }
            } else if (advanced?.fanLevel == 2) {
                observer.module.resources.getString(com.solreren.setting.x.R.string.fan_level2)
            } else if (advanced?.fanLevel == 3) {
                observer.module.resources.getString(com.solreren.setting.x.R.string.fan_level3)
            } else {
                ""
            }
        }

        val proximitySensor = async(Dispatchers.Default) {
            // Only 1 shows the open label; 0, any other value or a null advanced shows close.
            if (advanced?.proximitySensor == 1) {
                observer.module.resources.getString(com.solreren.setting.x.R.string.open)
            } else {
                observer.module.resources.getString(com.solreren.setting.x.R.string.close)
            }
        }

        val led = async(Dispatchers.Default) {
            advanced?.ledEnable == 1
        }
        // runner and aiVoice are read with `!!`, so a null advanced makes the later awaits throw.
        val runner = async(Dispatchers.Default) {
            advanced!!.runner
        }
        val aiVoice = async(Dispatchers.Default) {
            advanced!!.aiVoice
        }
        val proximitySensorSort = async(Dispatchers.Default) {
            advanced?.proximitySensor == 1
        }
        // True only when the projection model is 0 or 1; it decides below whether the lens switch
        // item can take focus.
        val continue_focus = async(Dispatchers.Default) {
            (observer.module.settingViewModel.projectionLiveData.projectionData.model == 0
                    || observer.module.settingViewModel.projectionLiveData.projectionData.model == 1)
        }

        // Lens, old movie, suspension and camera read the view model's advancedData, not the
        // advanced parameter.
        val lens = async(Dispatchers.Default) {
            observer.module.settingViewModel.advancedLiveData.advancedData.lensSwitch == 3
        }
        val oldMovie = async(Dispatchers.Default) {
            observer.module.settingViewModel.advancedLiveData.getOldMovie()
        }
        val suspension = async(Dispatchers.Default) {
            observer.module.settingViewModel.advancedLiveData.advancedData.suspension == 1
        }
        val camera = async(Dispatchers.Default) {
            // Only 1 maps to open; 0 and every other value show close.
            when (observer.module.settingViewModel.advancedLiveData.advancedData.camera) {
                0 -> {
                    observer.module.resources.getString(com.solreren.setting.x.R.string.close)
                }
                1 -> {
                    observer.module.resources.getString(com.solreren.setting.x.R.string.open)
                }
                else -> {
                    observer.module.resources.getString(com.solreren.setting.x.R.string.close)
                }
            }
        }

        // The jobs already run concurrently, so the awaits wait about as long as the slowest job,
        // and all writes happen in the calling coroutine.
        observer.module.item_advanced_fan?.valueString = fan.await()
        observer.module.item_advanced_proximitySensor?.valueString = proximitySensor.await()
        observer.module.item_advanced_led?.checked = led.await()
        observer.module.item_video_runner?.checked = runner.await()
        observer.module.item_advanced_ai_voice?.checked = aiVoice.await()
        // Focusability is set before the checked state of the same item.
        observer.module.item_advanced_lensSwitch?.isFocusable = continue_focus.await()
        observer.module.item_advanced_lensSwitch?.checked = lens.await()
        observer.module.item_video_old_movie?.checked = oldMovie.await()
        observer.module.item_advanced_suspension?.checked = suspension.await()
        observer.module.item_advanced_ai_eye?.valueString = camera.await()
        observer.module.item_advanced_proximitySensorT?.checked =
                proximitySensorSort.await()

        // The signal data is read once, before the HDMI job starts.
        val signalData = observer.module.settingViewModel.signalLiveData.signalData

        observer.module.item_advanced_hdmiAuto?.apply {
            val hdmiAuto = async(Dispatchers.Default) {
                // Inside async, `this` is the job's CoroutineScope, not the item taken from apply.
                hdmiAutoBlock(signalData)(this)
            }
            checked = hdmiAuto.await()
        }

        // Returning here leaves every item above already set and skips only the focus limit.
        if (!parseAdvanceOption().contains("fLi")) return
        observer.module.item_advanced_focusLimit?.apply {
            val focusLimit = async(Dispatchers.Default) {
                // Checked only when focusLimit is exactly 6.
                observer.module.settingViewModel.advancedLiveData.advancedData.focusLimit==6
            }
            checked = focusLimit.await()
        }

    }

}
