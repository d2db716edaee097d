/*
 * Forwards each non-null ProjectionData emission to applyProjectionData in a coroutine on a fresh
 * MainScope, so the data is applied on the main dispatcher; null emissions are dropped.
 */
package com.solreren.setting.module.projection

import android.arch.lifecycle.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class ProjectionModuleObserver(private val module: ProjectionModule) : Observer<ProjectionData>{
    override fun onChanged(data: ProjectionData?) {
        data?.apply {
            MainScope().launch {
                applyProjectionData(module, this@apply)
            }}
    }
}
