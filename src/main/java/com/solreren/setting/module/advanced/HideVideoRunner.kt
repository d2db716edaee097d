/*
 * Hides item_video_runner, the one view here whose name lacks the item_advanced_ prefix, and does
 * nothing when it is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * 隐藏 视频 功能
 */
fun AdvancedModule.hideVideoRunner() {
        item_video_runner?.visibility = View.GONE
}
