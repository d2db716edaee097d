/*
 * Hides item_advanced_proximitySensorT, a separate view from item_advanced_proximitySensor, so
 * each one must be hidden on its own.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 接近传感器T 功能
 */
fun AdvancedModule.hideProximitySensorT() {
        item_advanced_proximitySensorT?.visibility = View.GONE
}
