package com.solreren.setting.module.video

import android.arch.lifecycle.Observer
import com.solreren.setting.module.projection.ProjectionData

/**
 * Observes projection changes without reacting to them.
 */
internal object ProjectionDataObserver : Observer<ProjectionData> {
    /**
     * Any change, including null, is ignored, so registering has no effect.
     */
    override fun onChanged(t: ProjectionData?) {
    }
}
