/*
 * Sets the module's hdmi view to GONE; hdmi1 is left unchanged.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideHdmi(module: SignalModule) {
    module.hdmi.visibility = View.GONE
}
