package com.solreren.setting.module.video

import android.os.SystemProperties
import com.solreren.setting.parsePictureMode
import com.solreren.setting.parseVideoOption
import com.solreren.setting.utils.JgUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 隐藏不支持设置项
 */
internal suspend fun VideoModule.checkSupport() {
    val videoOption = parseVideoOption()
    // Views change only on the main dispatcher; a missing view is skipped.
    if (!videoOption.contains("thrD")) withContext(Dispatchers.Main) {
        HideVideo3dItem(this@checkSupport).execute()
    }
    if (!videoOption.contains("lrS")) withContext(Dispatchers.Main) { hideVideo3dLeftRightSwitch() }
    if (!videoOption.contains("compatible")) withContext(Dispatchers.Main) { hideVideo3dCompatible() }
    // line1 stays while either thrD or lrS is supported.
    if (!videoOption.contains("thrD") && !videoOption.contains("lrS")) withContext(Dispatchers.Main) { hideVideoLine1() }
    // The picture adjust item is shown when picM is supported.
    if (!videoOption.contains("picM")) withContext(Dispatchers.Main) { hideVideoPictureMode() }
    else withContext(Dispatchers.Main) { ShowVideoPictureAdjustItem(this@checkSupport).execute() }
    if (!videoOption.contains("dnlp")) withContext(Dispatchers.Main) { hideVideoDnlp() }
    if (!videoOption.contains("mcdi")) withContext(Dispatchers.Main) { hideVideoMcdi() }
    if (!videoOption.contains("hdr")) withContext(Dispatchers.Main) { hideVideoHdr() }
    if (!videoOption.contains("inr")) withContext(Dispatchers.Main) { HideVideoNrItem(this@checkSupport).execute() }
    if (!videoOption.contains("colorTemp")) withContext(Dispatchers.Main) { HideVideoColorTempItem(this@checkSupport).execute() }
    if (!videoOption.contains("delay")) withContext(Dispatchers.Main) { HideVideoLowDelayItem(this@checkSupport).execute() }
    // The picture adjust item is hidden only when "user" is a listed picture mode but picM is
    // unsupported.
    if (parsePictureMode().contains("user") && !videoOption.contains("picM")) withContext(Dispatchers.Main) { hideVideoPictureAdjust() }

    // Lowercasing both sides with Locale.US makes the match case-insensitive and
    // locale-independent.
    val platform = SystemProperties.get("jmgo.pf.platform", "jmgo").lowercase(Locale.US)
    if (platform.contains("AML_T968".lowercase(Locale.US)) || JgUtils.isContains("S920")) {
        val jg = JgUtils.getJgUtilsInstances(mContext)
        // On these platforms the PC mode item is shown while isSignalTop holds and hidden
        // otherwise; elsewhere it is always hidden.
        if (!jg.isSignalTop) withContext(Dispatchers.Main) { HideVideoPcModeItem(this@checkSupport).execute() }
        else withContext(Dispatchers.Main) { ShowVideoPcModeItem(this@checkSupport).execute() }
    } else {
        withContext(Dispatchers.Main) {
            HideVideoPcModeItemAgain(this@checkSupport).execute()
        }
    }
}
