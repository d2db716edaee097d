/*
 * Hides the item_video_old_movie view in the advanced module, and skips it when null.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideOldMovie() {
    item_video_old_movie?.visibility = View.GONE
}
