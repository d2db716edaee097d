/*
 * Sets the module's vga view to GONE, removing it from layout.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideVga(module: SignalModule) {
    module.vga.visibility = View.GONE
}
