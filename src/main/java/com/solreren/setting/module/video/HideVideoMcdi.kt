/*
 * Sets item_video_mcdi to GONE so it takes no layout space, and does nothing if the view is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideoMcdi() {
    item_video_mcdi?.visibility = View.GONE
}
