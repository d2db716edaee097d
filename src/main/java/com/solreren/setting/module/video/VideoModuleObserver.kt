/*
 * Passes each non-null VideoData update to module.handleVideoData on a new main-dispatcher
 * coroutine scope.
 */
package com.solreren.setting.module.video

import android.arch.lifecycle.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class VideoModuleObserver(val module: VideoModule) : Observer<VideoData> {
    override fun onChanged(data: VideoData?) {
        // Null updates are ignored.
        data?.let {
            MainScope().launch { module.handleVideoData(data, this@VideoModuleObserver, it) }
        }
    }
}
