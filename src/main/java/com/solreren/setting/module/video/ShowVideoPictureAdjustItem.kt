/*
 * Makes the module's picture-adjust item visible; nothing happens when the item is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal class ShowVideoPictureAdjustItem(private val module: VideoModule) {
    fun execute() {
        module.item_video_picture_adjust?.visibility = View.VISIBLE
    }
}
