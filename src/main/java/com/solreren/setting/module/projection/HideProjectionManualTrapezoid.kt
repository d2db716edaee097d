/*
 * Sets item_projection_manual_trapezoid to GONE so it takes no layout space, and does nothing when
 * it is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionManualTrapezoid(){
    item_projection_manual_trapezoid?.apply { visibility = View.GONE }
}
