/*
 * Sets line1 to GONE so it takes no layout space, and does nothing if the view is null.
 */
package com.solreren.setting.module.video

import android.view.View

internal fun VideoModule.hideVideoLine1() {
    line1?.visibility = View.GONE
}
