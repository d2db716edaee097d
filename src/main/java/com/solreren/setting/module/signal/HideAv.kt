/*
 * Sets the module's av view to GONE, so it takes no layout space.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideAv(module: SignalModule) {
    module.av.visibility = View.GONE
}
