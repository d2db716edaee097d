/*
 * Removes the module's item_video_nr view from layout; null is skipped.
 */
package com.solreren.setting.module.video

import android.view.View

internal class HideVideoNrItem(private val module: VideoModule) {
    fun execute() {
        module.item_video_nr?.visibility = View.GONE
    }
}
