/*
 * Switches between the two AI voice rows so that one stays visible, unlike hideAiVoiceItems, which
 * hides both.
 */
package com.solreren.setting.module.advanced

import android.view.View

/**
 * [tmall] 为 true 时显示 item_advanced_ai_voice_tmall，否则显示 item_advanced_ai_voice。
 */
internal fun AdvancedModule.updateAiVoiceItems(tmall: Boolean) {
    // Each view is set on its own, so a null one is skipped without affecting the other.
    item_advanced_ai_voice?.visibility = if (tmall) View.GONE else View.VISIBLE
    item_advanced_ai_voice_tmall?.visibility = if (tmall) View.VISIBLE else View.GONE
}
