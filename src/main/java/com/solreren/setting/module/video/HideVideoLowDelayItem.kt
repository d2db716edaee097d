/*
 * Removes the module's low-delay item from layout; a null item is skipped.
 */
package com.solreren.setting.module.video

import android.view.View

internal class HideVideoLowDelayItem(private val module: VideoModule) {
    fun execute() {
        module.item_video_low_delay?.visibility = View.GONE
    }
}
