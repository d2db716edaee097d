/*
 * Sets item_video_3d_compatible to GONE so it takes no layout space, and does nothing if the view
 * is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideo3dCompatible() {
    item_video_3d_compatible?.visibility = View.GONE
}
