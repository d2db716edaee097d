/*
 * Sets item_signal_startup to GONE; if that view is null, nothing happens.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideStartupItem(module: SignalModule) {
    module.item_signal_startup?.visibility = View.GONE
}
