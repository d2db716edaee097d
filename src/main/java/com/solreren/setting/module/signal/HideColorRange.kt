/*
 * Sets the module's colorRange view to GONE, removing it from layout.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideColorRange(module: SignalModule) {
    module.colorRange.visibility = View.GONE
}
