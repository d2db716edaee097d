/*
 * Hides the HDMI auto row, and does nothing when that view is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideHdmiAuto() {
    item_advanced_hdmiAuto?.visibility = View.GONE
}
