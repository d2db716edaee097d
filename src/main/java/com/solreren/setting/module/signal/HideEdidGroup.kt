/*
 * Sets edidauto, edid14, edid20 and edidLine all to GONE together, so the whole group leaves
 * layout.
 */
package com.solreren.setting.module.signal

import android.view.View

internal fun hideEdidGroup(module: SignalModule) {
    module.edidauto.visibility = View.GONE
    module.edid14.visibility = View.GONE
    module.edid20.visibility = View.GONE
    module.edidLine.visibility = View.GONE
}
