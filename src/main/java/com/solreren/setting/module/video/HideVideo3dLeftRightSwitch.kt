/*
 * Sets item_video_3d_leftRight_switch to GONE so it takes no layout space, and does nothing if the
 * view is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideo3dLeftRightSwitch() {
    item_video_3d_leftRight_switch?.visibility = View.GONE
}
