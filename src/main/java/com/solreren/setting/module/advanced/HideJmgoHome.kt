/*
 * Sets item_advanced_jmgoHome to GONE, so it also gives up its layout space, and does nothing when
 * it is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 主页 功能
 */
fun AdvancedModule.hideJmgoHome() {
        item_advanced_jmgoHome?.visibility = View.GONE
}
