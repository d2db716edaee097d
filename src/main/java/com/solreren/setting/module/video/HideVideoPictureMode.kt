/*
 * Sets item_video_picture_mode to GONE so it takes no layout space, and does nothing if the view
 * is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideoPictureMode() {
    item_video_picture_mode?.visibility = View.GONE
}
