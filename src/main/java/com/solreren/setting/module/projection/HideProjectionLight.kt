/*
 * hide collapses item_projection_light and item_projection_light_line on the module.
 */
package com.solreren.setting.module.projection

import android.view.View

internal class HideProjectionLight(private val module: ProjectionModule) {

	fun hide() {
		module.item_projection_light?.visibility = View.GONE
		// Each ?. acts alone, so one null view doesn't block the other.
		module.item_projection_light_line?.visibility = View.GONE
	}
}
