/*
 * Removes the module's color-temperature item from layout; a null item is skipped.
 */
package com.solreren.setting.module.video

import android.view.View

internal class HideVideoColorTempItem(private val module: VideoModule) {
    fun execute() {
        module.item_video_color_temp?.visibility = View.GONE
    }
}
