/*
 * Toggle handler for automatic adjustment. Switching on sets the item's disableTime to 1000, then
 * writes mode 3 and resets auto keystone on a new thread. Switching off writes 0 there.
 */
package com.solreren.setting.module.projection

import com.solreren.setting.widget.ConfigItem
import kotlin.concurrent.thread

internal class AutomaticAdjustToggleListener(private val module: ProjectionModule) : (ConfigItem, Boolean) -> Unit {

    /**
     * Switching on writes automatic trapezoid mode 3 and resets auto keystone. Switching off
     * writes 0.
     */
    override fun invoke(item: ConfigItem, b: Boolean) {
        if (b) module.item_projection_automatic_adjust?.disableTime = 1000
        thread {
            // Locks the module, the same lock the other mode handlers take.
            synchronized(module){
                module.settingViewModel.projectionLiveData.changeAutomaticTrapezoid(if (b) 3 else 0)
                if (b) module.settingViewModel.projectionLiveData.resetAutoKeystone()
            }
        }
    }
}
