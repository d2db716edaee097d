/*
 * Hides only the edidauto view; edid14, edid20 and edidLine stay visible.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideEdidAuto(module: SignalModule) {
    module.edidauto.visibility = View.GONE
}
