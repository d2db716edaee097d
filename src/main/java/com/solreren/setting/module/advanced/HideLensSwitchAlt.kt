package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 镜头切换 功能，和 hideLensSwitch 效果一样
 * @see hideLensSwitch
 */
fun AdvancedModule.hideLensSwitchAlt() {
        // Targets the same view as hideLensSwitch, so calling both adds nothing.
        item_advanced_lensSwitch?.visibility = View.GONE
}
