/*
 * Sets the module's cec view to GONE, removing it from layout.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideCec(module: SignalModule) {
    module.cec.visibility = View.GONE
}
