/*
 * Removes the module's 3D item from layout; a null item is skipped.
 */
package com.solreren.setting.module.video

import android.view.View

internal class HideVideo3dItem(private val module: VideoModule) {
    fun execute() {
        module.item_video_3d?.visibility = View.GONE
    }
}
