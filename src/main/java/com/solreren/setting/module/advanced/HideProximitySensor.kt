/*
 * Sets the proximity sensor view to GONE if it exists, and otherwise does nothing.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 接近传感器 功能
 */
fun AdvancedModule.hideProximitySensor() {
        item_advanced_proximitySensor?.visibility = View.GONE
}
