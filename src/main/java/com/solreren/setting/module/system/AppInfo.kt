/*
 * Holds an app's label, icon, package and boot receiver class names for display and toggling.
 */
package com.solreren.setting.module.system

import android.content.ComponentName
import android.graphics.drawable.Drawable

class AppInfo @JvmOverloads constructor(var label: CharSequence,
                       var icon: Drawable,
                       var packageName: String,
                       var receivers: ArrayList<String>? = null) {

    var componentReceiver: ComponentName? = null

    init {
        // Only the first receiver becomes componentReceiver; null or empty receivers leave it
        // null.
        if (receivers != null && receivers!!.size > 0) {
            componentReceiver = ComponentName(packageName, receivers!![0])
        }
    }
}
