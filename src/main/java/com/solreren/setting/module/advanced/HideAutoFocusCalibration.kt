/*
 * Hides the auto-focus calibration view on AdvancedModule by setting it to GONE, and does nothing
 * if that view is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 自动对焦校准 功能
 */
fun AdvancedModule.hideAutoFocusCalibration() {
        item_advanced_autoFocusCalibration?.visibility = View.GONE
}
