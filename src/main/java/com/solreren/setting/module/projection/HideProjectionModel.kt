/*
 * hide collapses item_projection_model on the module, ignoring a null view.
 */
package com.solreren.setting.module.projection

import android.view.View

internal class HideProjectionModel(private val module: ProjectionModule) {

	fun hide() {
		module.item_projection_model?.visibility = View.GONE
	}
}
