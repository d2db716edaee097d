/*
 * Sets item_video_dnlp to GONE so it takes no layout space, and does nothing if the view is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideoDnlp() {
    item_video_dnlp?.visibility = View.GONE
}
