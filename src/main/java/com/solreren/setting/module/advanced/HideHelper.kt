/*
 * Hides the helper row through a safe call, so a null view is ignored.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideHelper() {
    item_advanced_helper?.visibility = View.GONE
}
