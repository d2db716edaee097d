/*
 * Sets item_projection_digital_zoom to GONE so it takes no layout space, and does nothing when it
 * is null.
 */
package com.solreren.setting.module.projection

import android.view.View

suspend fun ProjectionModule.hideProjectionDigitalZoom(){
    item_projection_digital_zoom?.apply { visibility = View.GONE }
}
