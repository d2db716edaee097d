/*
 * Sets item_projection_automatic_adjust to GONE so it takes no layout space, and does nothing when
 * it is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionAutomaticAdjust(){
    item_projection_automatic_adjust?.apply { visibility = View.GONE }
}
