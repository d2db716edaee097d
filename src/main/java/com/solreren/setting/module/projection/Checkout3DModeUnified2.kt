/*
 * This operator invoke yields true only if automaticTrapezoidUnified in the current projection
 * data equals zero.
 */
package com.solreren.setting.module.projection

class Checkout3DModeUnified2(private val module: ProjectionModule) {
    operator fun invoke(): Boolean {
        return module.settingViewModel.projectionLiveData.projectionData.automaticTrapezoidUnified == 0
    }
}
