/*
 * Hides the suspension row, and the safe call skips it when the view is absent.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideSuspension() {
    item_advanced_suspension?.visibility = View.GONE
}
