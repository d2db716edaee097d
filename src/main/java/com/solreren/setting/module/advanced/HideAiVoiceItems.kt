/*
 * Hides both AI voice rows, plain and tmall, and skips whichever view is null.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideAiVoiceItems() {
    item_advanced_ai_voice?.visibility = View.GONE
    item_advanced_ai_voice_tmall?.visibility = View.GONE
}
