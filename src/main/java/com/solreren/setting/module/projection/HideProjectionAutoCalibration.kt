/*
 * hide collapses item_projection_auto_calibration on the given module.
 */
package com.solreren.setting.module.projection

import android.view.View

internal class HideProjectionAutoCalibration(private val module: ProjectionModule) {

	fun hide() {
		// GONE frees its layout space, unlike INVISIBLE.
		module.item_projection_auto_calibration?.visibility = View.GONE
	}
}
