/*
 * Collapses the LED row so no gap is left, and skips a null view.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideLed() {
    item_advanced_led?.visibility = View.GONE
}
