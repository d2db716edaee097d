/*
 * Shows the office label on the picture-mode item when office is a listed picture mode and the
 * data's mode is OFFICE, on the main dispatcher.
 */
package com.solreren.setting.module.video

import com.solreren.middleware.tv.JmGOPictureManager
import com.solreren.setting.parsePictureMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 应用 office 模式 */
internal suspend fun VideoModule.applyOfficeMode(data: VideoData) {
    if (parsePictureMode().contains("office")) {
        // Other modes leave it unchanged.
        when (data.pictureMode) {
            JmGOPictureManager.PICTURE_MODE.OFFICE -> withContext(Dispatchers.Main) {
                item_video_picture_mode?.valueString = resources.getString(com.solreren.setting.x.R.string.picture_mode_office)
            }
            else -> {}
        }
    }
}
