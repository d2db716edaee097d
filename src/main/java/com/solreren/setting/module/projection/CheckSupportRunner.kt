/*
 * Reads the projection option once, then checks it for each projection feature key and hides each
 * feature whose key is absent through the shared ProjectionModule. Some features are hidden by
 * module methods and others by Hide objects built fresh around the module. The trapezoid line
 * depends on two keys. run must be called from a coroutine, and the parsing happens on the
 * caller's dispatcher, not on Main.
 */
package com.solreren.setting.module.projection

import com.solreren.setting.parseProjectionOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each handler is the Hide piece of one projection item and receives the module.
 */
class CheckSupportRunner(private val module: ProjectionModule) {
    // Each feature key missing from the projection option runs its handler on the main thread, in order.
    suspend fun run() {
        // Parsed a single time, so every check below sees the same snapshot even if the stored
        // option changes during the run.
        val option = parseProjectionOption()
        if (!option.contains("light")) {
            // Each branch enters Main on its own, so the caller's dispatcher resumes between hides
            // instead of holding Main for the whole run.
            withContext(Dispatchers.Main) { HideProjectionLight(module).hide() }
        }
        if (!option.contains("glare")) {
            withContext(Dispatchers.Main) { module.hideProjectionGlare() }
        }
        if (!option.contains("lowBlueLight")) {
            withContext(Dispatchers.Main) { module.hideProjectionLowBlueLight() }
        }
        if (!option.contains("autoTra")) {
            withContext(Dispatchers.Main) { module.hideProjectionAutomaticTrapezoid() }
        }
        if (!option.contains("autoA")) {
            withContext(Dispatchers.Main) { module.hideProjectionAutomaticAlign() }
        }
        if (!option.contains("autoAdapt")) {
            withContext(Dispatchers.Main) { module.hideProjectionAutomaticAdjust() }
        }
        if (!option.contains("tra")) {
            withContext(Dispatchers.Main) { module.hideProjectionManualTrapezoid() }
        }
        // The trapezoid line stays visible while either trapezoid key is present. For example, an
        // option containing "tra" but not "autoTra" hides the automatic trapezoid and keeps the
        // line.
        if (!option.contains("autoTra") && !option.contains("tra")) {
            withContext(Dispatchers.Main) { module.hideProjectionTrapezoidLine() }
        }
        if (!option.contains("diZ")) {
            withContext(Dispatchers.Main) { module.hideProjectionDigitalZoom() }
        }
        if (!option.contains("autoF")) {
            // Each Hide object here is created for a single call and discarded after hide returns.
            withContext(Dispatchers.Main) { HideProjectionAutomaticFocus(module).hide() }
        }
        if (!option.contains("afCali")) {
            withContext(Dispatchers.Main) { HideProjectionAutomaticFocusCalibration(module).hide() }
        }
        if (!option.contains("autoFRecovery")) {
            withContext(Dispatchers.Main) { HideProjectionAutomaticFocusRecovery(module).hide() }
        }
        if (!option.contains("correctFocus")) {
            withContext(Dispatchers.Main) { HideProjectionCorrectionFocus(module).hide() }
        }
        if (!option.contains("aspect")) {
            withContext(Dispatchers.Main) { HideProjectionAspectRatio(module).hide() }
        }
        if (!option.contains("prjMode")) {
            withContext(Dispatchers.Main) { HideProjectionModel(module).hide() }
        }
        if (!option.contains("graCal")) {
            withContext(Dispatchers.Main) { HideProjectionGradienterCalibration(module).hide() }
        }
        if (!option.contains("autoCal")) {
            withContext(Dispatchers.Main) { HideProjectionAutoCalibration(module).hide() }
        }
    }
}
