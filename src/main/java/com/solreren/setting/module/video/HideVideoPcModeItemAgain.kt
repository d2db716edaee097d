/*
 * Removes the module's PC-mode item from layout; a null item is skipped.
 */
package com.solreren.setting.module.video

import android.view.View

internal class HideVideoPcModeItemAgain(private val module: VideoModule) {
    fun execute() {
        module.item_video_pc_mode?.visibility = View.GONE
    }
}
