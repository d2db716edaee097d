/*
 * Turns the integer codes in a ProjectionData into display labels and check states and writes them
 * to the items of a ProjectionModule. Each value is worked out in its own async child of the
 * caller's scope, on the Default or IO dispatcher. The results are then awaited one after another
 * and assigned on the caller's context, so item writes happen there. Light-mode labels depend on
 * lowBLMode, parseNewLightMode(), a JgUtils model check and Build.DEVICE. Every exit path ends by
 * calling module.checkout3DMode().
 */
package com.solreren.setting.module.projection

import android.os.Build
import com.solreren.setting.parseNewLightMode
import com.solreren.setting.parseTrapezoidDigitalZoom
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.x.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Being a CoroutineScope extension, every async below is a child of the receiver scope, and this
 * suspends until the awaited values are applied.
 */
suspend fun CoroutineScope.applyProjectionData(
    module: ProjectionModule,
    data: ProjectionData
) {
    // When lowBLMode and parseNewLightMode() are both false, codes 1 to 3 map to low, normal and
    // highlight; otherwise H760 models get five-mode labels. For example, light=2 with both flags
    // false gives projection_light_normal. Codes 4, 11 and 12 ignore the flags, and unknown codes
    // give an empty string.
    val lampModeJob = async(Dispatchers.Default) {
        when (data.light) {
            1 -> {
                if (!module.lowBLMode && !parseNewLightMode()) {
                    module.resources.getString(R.string.projection_light_low)
                } else {
                    if (JgUtils.isContains("H760")) {
                        module.resources.getString(R.string.projection_light_five_mode_3)
                    } else {
                        module.resources.getString(R.string.projection_light_night)
                    }
                }
            }

            2 -> {
                if (!module.lowBLMode && !parseNewLightMode()) {
                    module.resources.getString(R.string.projection_light_normal)
                } else {
                    if (JgUtils.isContains("H760")) {
                        module.resources.getString(R.string.projection_light_five_mode_4)
                    } else {
                        module.resources.getString(R.string.projection_light_mode_2)
                    }
                }
            }

            3 -> {
                if (!module.lowBLMode && !parseNewLightMode()) {
                    module.resources.getString(R.string.projection_light_highlight)
                } else {
                    if (JgUtils.isContains("H760")) {
                        module.resources.getString(R.string.projection_light_five_mode_5)
                    } else {
                        module.resources.getString(R.string.projection_light_day)
                    }
                }
            }

            4 -> module.resources.getString(R.string.projection_light_user)
            10 -> if (!module.lowBLMode && !parseNewLightMode()) {
                module.resources.getString(R.string.projection_light_eyecare)
            } else {
                module.resources.getString(R.string.projection_light_eyecare2)
            }
            11 -> module.resources.getString(R.string.projection_light_five_mode_2)
            12 -> module.resources.getString(R.string.projection_light_five_mode_1)
            else -> ""
        }
    }
    // On S920 the light label comes from newLight, and any value but 1 falls back to the AI label;
    // lampModeJob is still started but its label is not shown.
    val lampModeStringJob = if (Build.DEVICE == "S920") {
        async(Dispatchers.Default) {
            when (data.newLight) {
                0 -> module.resources.getString(R.string.projection_light_ai)
                1 -> module.resources.getString(R.string.projection_light_custom)
                else -> module.resources.getString(R.string.projection_light_ai)
            }
        }
    } else lampModeJob

    val glareJob = async(Dispatchers.Default) { data.glare }

    val lowBlueLightJob = async(Dispatchers.Default) {
        when (data.lowBlueLight) {
            0 -> module.resources.getString(R.string.projection_low_blue_light_off)
            1 -> module.resources.getString(R.string.projection_low_blue_light_on)
            2 -> module.resources.getString(R.string.projection_low_blue_light_auto)
            else -> ""
        }
    }

    val autoJob = async(Dispatchers.Default) { data.automaticTrapezoidUnified }

    val autoFocusJob = async(Dispatchers.IO) { data.autoFocus }

    val ratioJob = async(Dispatchers.IO) {
        when (data.ratio) {
            0 -> module.resources.getString(R.string.projection_ratio_16_10)
            1 -> module.resources.getString(R.string.projection_ratio_16_9)
            2 -> module.resources.getString(R.string.projection_ratio_4_3)
            else -> ""
        }
    }

    val modelJob = async(Dispatchers.IO) {
        when (data.model) {
            0 -> module.resources.getString(R.string.projection_model_front)
            1 -> module.resources.getString(R.string.projection_model_rear)
            2 -> module.resources.getString(R.string.projection_model_front_ceiling)
            3 -> module.resources.getString(R.string.projection_model_rear_ceiling)
            else -> ""
        }
    }

    // Items are nullable, so an absent item is skipped while its job's result is still awaited.
    module.item_projection_light?.valueString = lampModeStringJob.await()
    module.item_projection_glare?.checked = glareJob.await()
    module.item_projection_low_blue_light?.valueString = lowBlueLightJob.await()
    // autoJob holds one code, so at most one of trapezoid (1), align (2) and adjust (3) is
    // checked; awaiting the same Deferred again returns the stored value.
    module.item_projection_automatic_trapezoid?.checked = autoJob.await() == 1
    module.item_projection_automatic_align?.checked = autoJob.await() == 2
    module.item_projection_automatic_adjust?.checked = autoJob.await() == 3
    module.item_projection_automatic_focus?.checked = autoFocusJob.await()
    module.item_projection_aspect_ratio?.valueString = ratioJob.await()
    module.item_projection_model?.valueString = modelJob.await()

    if (parseTrapezoidDigitalZoom()) {
        // The trapezoid value is shown inverted, e.g. digitalZoomTrapezoid 20 displays "80".
        module.item_projection_digital_zoom?.valueString = "${100 - data.digitalZoomTrapezoid}"
    } else {
        module.item_projection_digital_zoom?.valueString = "${data.digitalZoom}"
    }

    // Focusability of the light item is only adjusted in low-blue-light mode.
    if (!module.lowBLMode) {
        module.checkout3DMode()
        return
    }

    val lightItem = module.item_projection_light ?: run {
        module.checkout3DMode()
        return
    }

    // The light item is focusable only when neither lowBlueAuto nor lowBlueLight equals 1;
    // lowBlueLight=1 makes it unfocusable.
    val focusableJob = async(Dispatchers.Default) {
        data.lowBlueAuto != 1 && data.lowBlueLight != 1
    }
    lightItem.setFocusable(focusableJob.await())
    module.checkout3DMode()
}
