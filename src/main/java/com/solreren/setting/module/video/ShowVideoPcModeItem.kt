/*
 * Makes the module's PC-mode item visible again; a null item is skipped.
 */
package com.solreren.setting.module.video

import android.view.View

internal class ShowVideoPcModeItem(private val module: VideoModule) {
    fun execute() {
        module.item_video_pc_mode?.visibility = View.VISIBLE
    }
}
