/*
 * Sets a view to View.GONE so it takes no layout space; a null view is skipped.
 */
package com.solreren.setting.module.advanced

import android.view.View

internal suspend fun hideThreeLine(view: View?){
    view?.visibility = View.GONE
}
