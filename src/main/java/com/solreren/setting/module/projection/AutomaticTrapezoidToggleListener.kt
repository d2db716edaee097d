/*
 * Reacts to the automatic-trapezoid switch. When it is on, it sets a 1000 disable time on the
 * item, then writes mode 1 (0 when off) and resets auto keystone while holding the module lock.
 */
package com.solreren.setting.module.projection

import com.solreren.setting.widget.ConfigItem
import kotlin.concurrent.thread

internal class AutomaticTrapezoidToggleListener(private val module: ProjectionModule) : (ConfigItem, Boolean) -> Unit {

    override fun invoke(item: ConfigItem, b: Boolean) {
        if (b)module. item_projection_automatic_trapezoid?.disableTime = 1000
        thread {
            synchronized(module){
                module.settingViewModel.projectionLiveData.changeAutomaticTrapezoid(if (b) 1 else 0)
                if (b)module.settingViewModel.projectionLiveData.resetAutoKeystone()
            }
        }
    }
}
