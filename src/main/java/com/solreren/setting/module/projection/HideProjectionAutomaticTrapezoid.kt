/*
 * Sets item_projection_automatic_trapezoid to GONE so it takes no layout space, and does nothing
 * when it is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionAutomaticTrapezoid(){
    item_projection_automatic_trapezoid?.apply { visibility = View.GONE }
}
