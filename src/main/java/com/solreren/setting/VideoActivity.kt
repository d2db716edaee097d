package com.solreren.setting

import android.app.Activity

/**
 * Full-screen video page started by JgUtils.showVideo.
 */
class VideoActivity : Activity()
