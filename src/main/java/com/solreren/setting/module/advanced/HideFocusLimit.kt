/*
 * Takes the focus limit view out of the layout with GONE, and skips silently when it is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

fun AdvancedModule.hideFocusLimit() {
        item_advanced_focusLimit?.visibility = View.GONE
}
