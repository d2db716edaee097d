/*
 * Recomputes which projection setting items may take focus. The rules run in sequence, and later
 * ones overwrite earlier ones. The 3D state sets every item first, then a device rule and a
 * launcher-only rule can lock or unlock the trapezoid items again. Blocking checks run on
 * Dispatchers.Default and are awaited before each assignment.
 */
package com.solreren.setting.module.projection

import android.os.Build
import com.solreren.middleware.tv.JmGOTVManager
import com.solreren.setting.parseAutoWithManual
import com.solreren.setting.parseTrapezoidOnlyLauncher
import com.solreren.setting.parseVideoTrapezoid
import com.solreren.setting.utils.JgUtils
import com.solreren.setting.utils.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.checkout3DMode(module: ProjectionModule){
    // true when no 3D mode is active, i.e. the projection items may be focused
    val no3DMode = async(context = Dispatchers.Default){
        module.settingViewModel.videoLiveData.videoData.threeDimensionType == JmGOTVManager.ENUM_3D_MODE.NONE
    }.await()
    Log.i("ProjectionModule", "3d status=$no3DMode")
    if (no3DMode) {
        // When parseAutoWithManual() is true, manual trapezoid is focusable outright; otherwise
        // the result of Checkout3DModeUnified1 decides.
        if (parseAutoWithManual()) {
            module.item_projection_manual_trapezoid?.isFocusable = true
        } else {
            module.item_projection_manual_trapezoid?.isFocusable = async(Dispatchers.Default) {
                Checkout3DModeUnified1(module)()
            }.await()
        }
    } else {
        // An active 3D mode locks manual trapezoid here, though the rules below can still unlock
        // it.
        module.item_projection_manual_trapezoid?.isFocusable = false
    }
    module.item_projection_digital_zoom?.isFocusable = no3DMode
    module.item_projection_aspect_ratio?.isFocusable = no3DMode
    module.item_projection_model?.isFocusable = no3DMode
    module.item_projection_automatic_trapezoid?.isFocusable = no3DMode
    module.item_projection_automatic_align?.isFocusable = no3DMode
    module.item_projection_automatic_adjust?.isFocusable = no3DMode
    module.item_projection_gradienter_calibration?.isFocusable = no3DMode
    module.item_projection_auto_calibration?.isFocusable = no3DMode
    module.item_projection_automatic_focus?.isFocusable = no3DMode
    module.item_projection_automatic_focus_calibration?.isFocusable = no3DMode
    // When JgUtils.isEquals accepts these names and parseVideoTrapezoid() returns 1, both
    // trapezoid items start locked and are unlocked only while the launcher is on top.
    if (JgUtils.isEquals(
            "H90",
            "H700",
            "S6"
        ) && (parseVideoTrapezoid() == 1)
    ) {
        module.item_projection_manual_trapezoid?.isFocusable = false
        module.item_projection_automatic_trapezoid?.isFocusable = false
        if (JgUtils.getJgUtilsInstances(module.mContext).isLauncherTop()){
            if (parseAutoWithManual()) {
                module.item_projection_manual_trapezoid?.isFocusable = true
                module.item_projection_automatic_trapezoid?.isFocusable = true
            } else {
                module.item_projection_manual_trapezoid?.isFocusable = async(Dispatchers.Default) {
                    Checkout3DModeUnified2(module)()
                }.await()
                module.item_projection_automatic_trapezoid?.isFocusable = true
            }
        }
    }
    // This rule runs last, so when parseTrapezoidOnlyLauncher() is true it overrides everything
    // above: both trapezoid items are locked away from the launcher and unlocked on it. The else
    // belongs to the inner if, so a false flag skips this whole block.
    if ((parseTrapezoidOnlyLauncher())) if (!JgUtils.getJgUtilsInstances(module.mContext).isLauncherTop()) {
        module.item_projection_manual_trapezoid?.isFocusable = false
        module.item_projection_automatic_trapezoid?.isFocusable = false
        // On H770, digital zoom also follows the launcher, which overrides the value set from the
        // 3D state.
        if (Build.DEVICE == "H770") {
            module.item_projection_digital_zoom?.isFocusable = false
        }
    } else {
        if (parseAutoWithManual()) {
            module.item_projection_manual_trapezoid?.isFocusable = true
            module.item_projection_automatic_trapezoid?.isFocusable = true
        } else {
            module.item_projection_manual_trapezoid?.isFocusable = async(Dispatchers.Default) {
                Checkout3DModeUnified3(module)()
            }.await()
            module.item_projection_automatic_trapezoid?.isFocusable = true
        }
        if (Build.DEVICE == "H770") {
            module.item_projection_digital_zoom?.isFocusable = true
        }
    }
}
