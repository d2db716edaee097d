/*
 * Sets item_projection_trapezoid_line to GONE so it takes no layout space, and does nothing when
 * it is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionTrapezoidLine(){
    item_projection_trapezoid_line?.apply { visibility = View.GONE }
}
