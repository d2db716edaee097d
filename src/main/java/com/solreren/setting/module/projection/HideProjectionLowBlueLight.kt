/*
 * Sets item_projection_low_blue_light to GONE so it takes no layout space, and does nothing when
 * it is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionLowBlueLight(){
    item_projection_low_blue_light?.apply { visibility = View.GONE }
}
