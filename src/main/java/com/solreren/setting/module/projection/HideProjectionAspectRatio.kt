/*
 * hide collapses item_projection_aspect_ratio on the given module.
 */
package com.solreren.setting.module.projection

import android.view.View

internal class HideProjectionAspectRatio(private val module: ProjectionModule) {

	fun hide() {
		// A null view is skipped.
		module.item_projection_aspect_ratio?.visibility = View.GONE
	}
}
