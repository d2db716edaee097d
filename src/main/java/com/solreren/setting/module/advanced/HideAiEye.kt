/*
 * Removes the AI eye row from the layout with GONE, so it leaves no gap; a null view is skipped.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal fun AdvancedModule.hideAiEye() {
    item_advanced_ai_eye?.visibility = View.GONE
}
