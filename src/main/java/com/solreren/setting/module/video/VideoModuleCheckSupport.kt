package com.solreren.setting.module.video

import android.os.SystemProperties
import android.view.View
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
        item_video_hdmi_four_kty_to_thrd?.visibility = View.GONE
    }
    if (!videoOption.contains("lrS")) withContext(Dispatchers.Main) { item_video_low_latency_switch?.visibility = View.GONE }
    if (!videoOption.contains("compatible")) withContext(Dispatchers.Main) { item_video_compatible_sequence_mode?.visibility = View.GONE }
    // The optimize item stays while either thrD or lrS is supported.
    if (!videoOption.contains("thrD") && !videoOption.contains("lrS")) withContext(Dispatchers.Main) { item_video_hdmi_optimize_mode?.visibility = View.GONE }
    // This group is also re-shown when picM is supported.
    if (!videoOption.contains("picM")) withContext(Dispatchers.Main) { item_video_picture_mode_group?.visibility = View.GONE }
    else withContext(Dispatchers.Main) { item_video_picture_mode_group?.visibility = View.VISIBLE }
    if (!videoOption.contains("dnlp")) withContext(Dispatchers.Main) { item_video_dnlp?.visibility = View.GONE }
    if (!videoOption.contains("mcdi")) withContext(Dispatchers.Main) { item_video_dynamic_contrast?.visibility = View.GONE }
    if (!videoOption.contains("hdr")) withContext(Dispatchers.Main) { item_video_hdr?.visibility = View.GONE }
    if (!videoOption.contains("inr")) withContext(Dispatchers.Main) { item_video_micro_mode?.visibility = View.GONE }
    if (!videoOption.contains("colorTemp")) withContext(Dispatchers.Main) { item_video_color_temperature?.visibility = View.GONE }
    if (!videoOption.contains("delay")) withContext(Dispatchers.Main) { item_video_hdmi_output_style?.visibility = View.GONE }
    // The colour group is hidden only when "user" is a listed picture mode but picM is
    // unsupported.
    if (parsePictureMode().contains("user") && !videoOption.contains("picM")) withContext(Dispatchers.Main) { item_video_color_item_group?.visibility = View.GONE }

    // Lowercasing both sides with Locale.US makes the match case-insensitive and
    // locale-independent.
    val platform = SystemProperties.get("jmgo.pf.platform", "jmgo").toLowerCase(Locale.US)
    if (platform.contains("AML_T968".toLowerCase(Locale.US)) || JgUtils.isContains("S920")) {
        val jg = JgUtils.getJgUtilsInstances(mContext)
        // On these platforms exactly one contrast item remains: deep level when isSignalTop holds,
        // visible light otherwise.
        if (!jg.isSignalTop) withContext(Dispatchers.Main) { item_video_contrast_deep_level?.visibility = View.GONE }
        else withContext(Dispatchers.Main) { item_video_contrast_visible_light_level?.visibility = View.GONE }
    } else {
        withContext(Dispatchers.Main) {
            item_video_contrast_visible_light_level?.visibility = View.GONE
            item_video_contrast_deep_level?.visibility = View.GONE
        }
    }
}
