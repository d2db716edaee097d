/*
 * Hides the lens switch view with GONE, and a null view is left alone.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 镜头切换 功能
 */
fun AdvancedModule.hideLensSwitch() {
        item_advanced_lensSwitch?.visibility = View.GONE
}
