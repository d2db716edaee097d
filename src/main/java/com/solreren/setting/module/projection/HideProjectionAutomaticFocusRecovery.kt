/*
 * hide collapses item_projection_automatic_focus_recovery on the module, skipping it when null.
 */
package com.solreren.setting.module.projection

import android.view.View

internal class HideProjectionAutomaticFocusRecovery(private val module: ProjectionModule) {

	fun hide() {
		module.item_projection_automatic_focus_recovery?.visibility = View.GONE
	}
}
