/*
 * Sets item_video_hdr to GONE so it takes no layout space, and does nothing if the view is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideoHdr() {
    item_video_hdr?.visibility = View.GONE
}
