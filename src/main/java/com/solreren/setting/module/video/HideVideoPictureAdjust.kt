/*
 * Sets item_video_picture_adjust to GONE so it takes no layout space, and does nothing if the view
 * is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideoPictureAdjust() {
    item_video_picture_adjust?.visibility = View.GONE
}
