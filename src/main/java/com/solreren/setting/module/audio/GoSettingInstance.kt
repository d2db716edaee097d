package com.solreren.setting.module.audio

import com.solreren.middleware.tv.JmGOSoundManager

/**
 * The device's audio service, asked whether it supports Spark DTS or normal DTS sound.
 */
object GoSettingInstance {
    val audioService: JmGOSoundManager
        get() = JmGOSoundManager.getInstance()
}
