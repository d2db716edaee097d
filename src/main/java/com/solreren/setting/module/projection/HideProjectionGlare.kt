/*
 * Sets item_projection_glare to GONE so it takes no layout space, and does nothing when it is
 * null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionGlare() {
    item_projection_glare?.apply { visibility = View.GONE }
}
