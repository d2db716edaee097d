/*
 * Sets item_projection_automatic_align to GONE so it takes no layout space, and does nothing when
 * it is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionAutomaticAlign(){
    item_projection_automatic_align?.apply { visibility = View.GONE }
}
