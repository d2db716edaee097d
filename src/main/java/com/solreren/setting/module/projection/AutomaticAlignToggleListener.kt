/*
 * Reacts to the automatic-align switch by writing automatic trapezoid mode 2 when it is on and 0
 * when it is off, on a background thread.
 */
package com.solreren.setting.module.projection

import com.solreren.setting.widget.ConfigItem
import kotlin.concurrent.thread

internal class AutomaticAlignToggleListener(private val module: ProjectionModule) : (ConfigItem, Boolean) -> Unit {

    override fun invoke(item: ConfigItem, b: Boolean) {
        if (b) module.item_projection_automatic_align?.disableTime = 1000
        thread(start = true) {
            // Locking the module keeps this write in order with the trapezoid listener's write of
            // the same setting.
            synchronized(module){
                module.settingViewModel.projectionLiveData.changeAutomaticTrapezoid(if (b) 2 else 0)
                if (b) module.settingViewModel.projectionLiveData.resetAutoKeystone()
            }
        }
    }
}
