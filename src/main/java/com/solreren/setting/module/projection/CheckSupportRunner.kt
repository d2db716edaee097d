package com.solreren.setting.module.projection

import com.solreren.setting.parseProjectionOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each handler receives this runner rather than the module, so handlers reach the projection state
 * only through what the runner exposes.
 */
class CheckSupportRunner(private val module: ProjectionModule) {
    // Each feature key missing from the projection option runs its handler on the main thread, in order.
    suspend fun run() {
        // Parsed once, so keys added while the handlers run are not seen by later checks in this
        // pass.
        val option = parseProjectionOption()
        if (!option.contains("light")) {
            // withContext suspends until the handler returns, so handlers never overlap and keep
            // this order.
            withContext(Dispatchers.Main) { CheckSupportLight(this@CheckSupportRunner)() }
        }
        if (!option.contains("glare")) {
            withContext(Dispatchers.Main) { CheckSupportGlare(this@CheckSupportRunner)() }
        }
        if (!option.contains("lowBlueLight")) {
            withContext(Dispatchers.Main) { CheckSupportLowBlueLight(this@CheckSupportRunner)() }
        }
        if (!option.contains("autoTra")) {
            withContext(Dispatchers.Main) { CheckSupportAutoTra(this@CheckSupportRunner)() }
        }
        if (!option.contains("autoA")) {
            withContext(Dispatchers.Main) { CheckSupportAutoA(this@CheckSupportRunner)() }
        }
        if (!option.contains("autoAdapt")) {
            withContext(Dispatchers.Main) { CheckSupportAutoAdapt(this@CheckSupportRunner)() }
        }
        if (!option.contains("tra")) {
            withContext(Dispatchers.Main) { CheckSupportTra(this@CheckSupportRunner)() }
        }
        // Runs only when both "autoTra" and "tra" are absent, after both of their own handlers
        // have finished.
        if (!option.contains("autoTra") && !option.contains("tra")) {
            withContext(Dispatchers.Main) { CheckSupportAutoTraOrTra(this@CheckSupportRunner)() }
        }
        if (!option.contains("diZ")) {
            withContext(Dispatchers.Main) { CheckSupportDiZ(this@CheckSupportRunner)() }
        }
        if (!option.contains("autoF")) {
            withContext(Dispatchers.Main) { CheckSupportAutoF(this@CheckSupportRunner)() }
        }
        if (!option.contains("afCali")) {
            withContext(Dispatchers.Main) { CheckSupportAfCali(this@CheckSupportRunner)() }
        }
        if (!option.contains("autoFRecovery")) {
            withContext(Dispatchers.Main) { CheckSupportAutoFRecovery(this@CheckSupportRunner)() }
        }
        if (!option.contains("correctFocus")) {
            withContext(Dispatchers.Main) { CheckSupportCorrectFocus(this@CheckSupportRunner)() }
        }
        if (!option.contains("aspect")) {
            withContext(Dispatchers.Main) { CheckSupportAspect(this@CheckSupportRunner)() }
        }
        if (!option.contains("prjMode")) {
            withContext(Dispatchers.Main) { CheckSupportPrjMode(this@CheckSupportRunner)() }
        }
        if (!option.contains("graCal")) {
            withContext(Dispatchers.Main) { CheckSupportGraCal(this@CheckSupportRunner)() }
        }
        if (!option.contains("autoCal")) {
            withContext(Dispatchers.Main) { CheckSupportAutoCal(this@CheckSupportRunner)() }
        }
    }
}
