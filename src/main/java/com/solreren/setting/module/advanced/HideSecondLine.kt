/*
 * Sets the view held in item_advanced_2_line to GONE if it is present.
 */
package com.solreren.setting.module.advanced

import android.view.View

fun AdvancedModule.hideSecondLine() {
        item_advanced_2_line?.visibility = View.GONE
}
