/*
 * Collapses the fan row so it takes no layout space, and does nothing if the view is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideFan() {
    item_advanced_fan?.visibility = View.GONE
}
